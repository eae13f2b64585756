package com.ixtatia.odxjobs.flash.uds;

import asam.d.MCDDbEcu;
import asam.d.MCDDbEcuBaseVariant;
import asam.d.MCDDbEcuVariant;
import asam.d.MCDException;
import asam.d.MCDJobApi;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResult;
import asam.d.MCDSingleEcuJob;
import asam.d.MCDValue;
import asam.job.SingleEcuJobTemplate;

import com.ixtatia.odxjobs.common.Department;

import java.util.Properties;

public class MCD3_SetLocation implements SingleEcuJobTemplate {
    /**
     * Property name suffix of the location stored in the system properties.
     */
    private static final String LOCATION_PROPERTY = "LOCATION";

    /**
     * Input parameters for the {@link #execute(MCDRequestParameters, MCDJobApi, MCDLogicalLink, MCDSingleEcuJob)}
     * method.
     */
    private MCDRequestParameters _inputParams;

    @Override
    public final void execute(MCDRequestParameters inputParams, MCDJobApi jobAPI, MCDLogicalLink logicalLink, MCDSingleEcuJob thisObject)
            throws MCDException {
        _inputParams = inputParams;
        MCDResult result;
        try {
            // Check if location parameter is set
            String location = getLocation();
            // An empty location, or one Department does not know, is rejected.
            if (location.isEmpty() || !Department.exists(location))
                throw new RuntimeException("Invalid parameter value for location: '" + location + "'!");

            // Save location
            setLocation(location, logicalLink);

            // Return success
            result = thisObject.createResult(1794, 0, "", 0, "", 0);
        }
        catch (Exception ex) {
            // Return error
            result = thisObject.createResult(1794, 0xC01F, "Set Location failed!", 0, ex.getMessage(), 1);
        }

        jobAPI.sendFinalResult(result);
    }
	
    public static final String getLocationPropertyName(MCDLogicalLink link) {
        // The ECU short name is used as is, for example "ABC_LOCATION". The separator "_" is added
        // here.
        return getEcuShortName(link) + "_" + LOCATION_PROPERTY;
    }
    
	private void setLocation(String location, MCDLogicalLink link) {
	    /*
	     * The value is stored in the properties of the running JVM instance.
	     */
	    Properties props = System.getProperties();
	    props.setProperty(getLocationPropertyName(link), location);
	    System.setProperties(props);
    }

	/**
	 * Returns the location input parameter.
	 * 
	 * @return location
	 * @throws Exception
	 *             if parameter is not found
	 */
	protected String getLocation() throws Exception {
	    String inputParam = "Location";
	    MCDRequestParameter jobParam = _inputParams.getItemByName(inputParam);
	    MCDValue paramValue = jobParam.getValue();
	    return paramValue.getValueAsString();
	}

	private static String getEcuShortName(MCDLogicalLink mcdLink) {
		String baseVariant = "";
		try {
			MCDDbEcu dbEcu = mcdLink.getDbObject().getDbLocation().getDbECU();
			// When the object type equals 1156 the ECU is cast to a base variant and its own name
			// is used. Otherwise the name of its base variant is used.
			if (dbEcu.getObjectType() == 1156) {
				baseVariant = ((MCDDbEcuBaseVariant) dbEcu).getShortName();
			} else {
				baseVariant = ((MCDDbEcuVariant) dbEcu).getDbEcuBaseVariant().getShortName();
			}
		} catch (MCDException e) {
		}
		// After an MCDException this stays empty, so the property name becomes "_LOCATION".
		return baseVariant;
	}
}
