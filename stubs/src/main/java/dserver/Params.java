/*
 * Stand-in D-server (the host is not available here): the parameters of a request, a response or a job, the elements
 * of a list parameter or the fields of a structure.
 */
package dserver;

import java.util.ArrayList;
import java.util.List;

import asam.d.MCDDbRequestParameters;
import asam.d.MCDDbResponseParameters;
import asam.d.MCDException;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameters;

public final class Params implements MCDRequestParameters, MCDResponseParameters, MCDDbRequestParameters,
        MCDDbResponseParameters {

    final List<Param> list = new ArrayList<>();
    /** The list parameter whose elements these are; null for the parameters of anything else. */
    private final ParamDef listDef;

    Params() {
        this(null);
    }

    Params(ParamDef listDef) {
        this.listDef = listDef;
    }

    static Params of(List<ParamDef> defs) {
        Params params = new Params();
        defs.forEach(d -> params.list.add(new Param(d)));
        return params;
    }

    /** A new element of the list: a structure of the list's fields, unset. */
    @Override
    public Param addElement() throws MCDException {
        if (listDef == null) {
            throw SimError.exception(0, "no list: no element can be added");
        }
        Param element = new Param(listDef.element());
        list.add(element);
        return element;
    }

    @Override
    public long getCount() {
        return list.size();
    }

    @Override
    public Param getItemByIndex(long index) throws MCDException {
        return SimError.item(list, index, "parameter");
    }

    @Override
    public Param getItemByName(String name) throws MCDException {
        for (Param p : list) {
            if (p.getShortName().equals(name)) {
                return p;
            }
        }
        throw SimError.exception(0, "no parameter " + name);
    }

    @Override
    public String[] getNames() {
        return list.stream().map(Param::getShortName).toArray(String[]::new);
    }
}
