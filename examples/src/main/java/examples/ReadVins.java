package examples;

import asam.d.MCDDbLogicalLink;
import asam.d.MCDException;

import com.ixtatia.odxjobs.common.AbstractMultiJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

/**
 * Example of a multiple-ECU job: reads the VIN of every ECU whose logical link starts with "LL_" and sets it as the
 * output named after the link. The output of an ECU that does not answer gets a warning instead.
 */
public class ReadVins extends AbstractMultiJob {

	public ReadVins() {
		setLinkPrefix("LL_");
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.DiagJob;
	}

	@Override
	public void executeJobTask() throws JobException {
		try {
			for (MCDDbLogicalLink link : getLinks()) {
				String name = link.getShortName();
				if (setActiveLink(link)) {
					String vin = getSymbolicServiceExecute("ReadVIN").getParameterAsString("VIN");
					addJobResponse(name, createValue(1, vin));
				} else {
					responseParameters.getItemByName(name).setError(createWarning(name + " does not answer"));
				}
			}
		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		}
	}
}
