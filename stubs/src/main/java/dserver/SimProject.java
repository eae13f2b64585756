/*
 * Stand-in D-server (the host is not available here): the project that a multiple-ECU job gets. Its vehicle
 * information lists the logical links of the description, in the order of the file.
 */
package dserver;

import java.util.List;

import asam.d.MCDDbLogicalLink;
import asam.d.MCDDbLogicalLinks;
import asam.d.MCDDbVehicleInformation;
import asam.d.MCDException;
import asam.d.MCDProject;

final class SimProject implements MCDProject, MCDDbVehicleInformation, MCDDbLogicalLinks {

    private final List<SimLink> links;

    SimProject(List<SimLink> links) {
        this.links = links;
    }

    /** A stand-in link is database and runtime link in one, so the link created for a database link is itself. */
    @Override
    public SimLink createLogicalLink(MCDDbLogicalLink dbLink) {
        return (SimLink) dbLink;
    }

    @Override
    public SimProject getActiveDbVehicleInformation() {
        return this;
    }

    @Override
    public SimProject getDbLogicalLinks() {
        return this;
    }

    @Override
    public long getCount() {
        return links.size();
    }

    @Override
    public SimLink getItemByIndex(long index) throws MCDException {
        return SimError.item(links, index, "logical link");
    }
}
