/*
 * Stand-in D-server (the host is not available here): the parameters of a request, a response or a job.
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

    static Params of(List<ParamDef> defs) {
        Params params = new Params();
        defs.forEach(d -> params.list.add(new Param(d)));
        return params;
    }

    @Override
    public long getCount() {
        return list.size();
    }

    @Override
    public Param getItemByIndex(long index) throws MCDException {
        if (index < 0 || index >= list.size()) {
            throw SimError.exception(0, "no parameter at index " + index);
        }
        return list.get((int) index);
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
