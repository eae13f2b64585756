/*
 * Wraps one communication primitive, created by service name on a logical link, that is filled and
 * executed through a ComObject. Request parameters are set by dotted path before execution, and
 * response parameters are read by path from the first response afterwards. Each add call also
 * appends "TYPE name, " to annotationString, which getAnnotationString closes into text such as
 * "Svc(T a, T b)". result stays null until execute runs, so reading parameters first fails. The
 * link-only constructor leaves comObject and logger null, so execute(), getResponseAsString and
 * the response-path fallback need the ComObject constructor.
 */
package com.ixtatia.odxjobs.common;

import asam.d.MCDDataType;
import asam.d.MCDDiagComPrimitive;
import asam.d.MCDException;
import asam.d.MCDLogicalLink;
import asam.d.MCDParameter;
import asam.d.MCDRequest;
import asam.d.MCDRequestParameter;
import asam.d.MCDRequestParameters;
import asam.d.MCDResponseParameter;
import asam.d.MCDResponseParameters;
import asam.d.MCDResult;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import java.lang.reflect.Field;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SymbolicService {
	public MCDDiagComPrimitive primitive = null;
	MCDLogicalLink link;
	Logger logger;

	public MCDResult getResult() {
		return result;
	}

	MCDResult result = null;
	String annotationString=null;
	String serviceName="unknown";
	ComObject comObject=null;
	/**
	 * Leaves comObject and logger null; execute(ComObject) is the execute form that works with
	 * this constructor.
	 */
	public SymbolicService(String serviceName, MCDLogicalLink link)
			throws MCDException {
		this.link = link;
		primitive = link.createDiagComPrimitiveByName(serviceName);
		annotationString=serviceName+"(";
		this.serviceName=serviceName;
	}

	public SymbolicService(String serviceName, ComObject comObject)
			throws MCDException {
		this.comObject = comObject;
		// Building a service also sets the ComObject's PDU log level to INFO as a side effect.
		comObject.setPduLogLevel(Level.INFO);
		this.link = comObject.getLink();

		primitive = link.createDiagComPrimitiveByName(serviceName);
		annotationString=serviceName+"(";
		this.serviceName=serviceName;
		logger = Logger.getLogger("symboliclink");
	}

	public String getParameterAsString(String parName) throws JobException, MCDException {
		MCDParameter param = getParameterByString(parName);
		return param.getValue().getValueAsString();
	}

	/**
	 * Reads from the first response only; an MCDException is rewrapped with its MCD error and the
	 * original stack trace.
	 */
	public MCDParameter getParameterByString(String par) throws JobException {
		try {
			return getParameterByString(result.getResponses().getItemByIndex(0)
					.getResponseParameters(), par);
		} catch (MCDException e) {
			InternalJobException je=new InternalJobException(e.getError(),"unable to get response parameters");
			je.setStackTrace(e.getStackTrace());
			throw je;
		}
	}

	public MCDParameter getParameterByString(MCDResponseParameters pars,
			String par) throws JobException  {
		try {
			return getParameterByStringWrap(pars, par);
		} catch (JobException e1) {
			//fall back to the parameters below the third response parameter
			try{
			// Fallback: the path is looked up again among the children of the third response
			// parameter (index 2). Without a third parameter the first lookup's exception is
			// thrown.
			logger.info("serviceName:"+pars.getItemByIndex(2).getShortName());
			return getParameterByStringWrap(pars.getItemByIndex(2).getParameters(), par);
			}catch(MCDException e){
				e.printStackTrace();
			}
			throw e1;
		}
	}

	private MCDParameter getParameterByStringWrap(MCDResponseParameters pars,
			String par) throws JobException {
		// Path syntax: names separated by '.', each optionally ending in "[n]". For "A.B[2].C", A
		// is looked up, then B among A's children, then B's child at index 2, then C among that
		// element's children.
		StringTokenizer pathToken = new StringTokenizer(par, ".");
		MCDResponseParameter p = null;
		try {
			while (pathToken.hasMoreElements()) {
				String name = pathToken.nextToken();
				int index = -1;
				if (name.endsWith("]")) {
					int bracket = name.indexOf('[');
					// A non-numeric index throws NumberFormatException, which the MCDException
					// catch below does not handle.
					index = Integer
							.parseInt(name.substring(bracket + 1, name.length() - 1));
					name = name.substring(0, bracket);
				}
				p = pars.getItemByName(name);
				pars = p.getParameters();
				if (index != -1) {
					p = pars.getItemByIndex(index);
					pars = p.getParameters();
				}
				
			}
			// An empty path returns null.
			return p;
		} catch (MCDException e) {
			try{
				// pars still holds the level where lookup stopped, so its short names are printed
				// to help find the misspelled segment; errors while listing are ignored.
				long x=pars.getCount();
				for(long idx=0;idx<x;idx++){
					System.out.println(pars.getItemByIndex(idx).getShortName());
				}
			}catch(Exception ee){}
			InternalJobException ex=new InternalJobException(e.getError(),"unable to find Parameter "+par+" error:"+e.getMessage());
			
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}
	/**
	 * Request-side twin of the response path lookup; it reports failures as a plain Exception and
	 * prints no sibling names.
	 */
	public MCDRequestParameter getParameterByString(MCDRequestParameters pars,
			String par) throws Exception  {
		StringTokenizer pathToken = new StringTokenizer(par, ".");
		MCDRequestParameter p = null;
		try {
			while (pathToken.hasMoreElements()) {
				String name = pathToken.nextToken();
				int index = -1;
				if (name.endsWith("]")) {
					int bracket = name.indexOf('[');
					index = Integer
							.parseInt(name.substring(bracket + 1, name.length() - 1));
					name = name.substring(0, bracket);
				}
				p = pars.getItemByName(name);
				pars = p.getParameters();
				if (index != -1) {
					p = pars.getItemByIndex(index);
					pars = p.getParameters();
				}
				
			}
			return p;
		} catch (MCDException e) {
			Exception ee= new Exception("unable to find Parameter "+par+" error:"+e.getMessage());
			ee.setStackTrace(e.getStackTrace());
			throw ee;
		}
	}

	/**
	 * Takes only a top-level name, not a path; the annotation text is appended before the value is
	 * set, so it remains even if setting fails.
	 */
	public SymbolicService addParamterAsString(String pname, String valueText)
			throws MCDException {
		MCDRequest request = primitive.getRequest();
		MCDValue value = request.getRequestParameters().getItemByName(pname)
				.createValue();
		annotationString+=getNameOfDataType(request.getRequestParameters().getItemByName(pname))+" "+ pname+ ", ";
		value.setValueAsString(valueText);
		request.getRequestParameters().getItemByName(pname).setValue(value);
		return this;
	}

	/**
	 * Matches the int data type against the public fields of MCDDataType read from an anonymous
	 * instance and returns the first field name with that value. It returns null, which then
	 * appears as "null" in the annotation, if nothing matches or if reading any field throws,
	 * since the exception ends the whole loop.
	 */
	String getNameOfDataType(MCDParameter param) {
		try {
			int dataType = param.getDataType();
			Field[] fields = MCDDataType.class.getFields();
			MCDDataType dataTypeInstance = new MCDDataType() {
			};
			for (Field f : fields) {
				if (f.getInt(dataTypeInstance) == dataType)
					return f.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	public SymbolicService addParamterR(String pname, Object valueObject)
		throws JobException {
		try {
			MCDRequest request = primitive.getRequest();
			MCDRequestParameter par=getParameterByString(request.getRequestParameters(),pname);
			MCDValue value = par.createValue();
			annotationString+=getNameOfDataType(par)+" "+ pname+ ", ";
			// The value object must match the data type code: case 5 needs a Float, which is
			// widened for setFloat64. Case 11 accepts a Long or an Integer. For any other code, or
			// another object type in case 11, nothing is written and the created value is still
			// set on the parameter.
			switch (value.getDataType()){
			case 3: value.setBytefield((byte[])valueObject);break;
			case 4: value.setFloat32((Float)valueObject);break;//Float
			case 5: value.setFloat64(((Float)valueObject).floatValue());break;//Double		
			case 11: 
				if(valueObject instanceof Long)
					value.setUint32(((Long)valueObject).longValue());
				if(valueObject instanceof Integer)
					value.setUint32(((Integer)valueObject).intValue());
				break; 
			}
			par.setValue(value);
			return this;
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(),"Unable to find paramter with name "+ pname+ " in service "+serviceName);
		}catch(Exception e){
			InternalJobException ee=new InternalJobException(e);
			ee.addVendorCodeDesc("Unable to find paramter with name "+ pname+ " in service "+serviceName);
			throw ee;
		}
	}

	public SymbolicService addParamter(String pname, String valueText)
			throws JobException {
		try {
			MCDRequest request = primitive.getRequest();
			MCDRequestParameter par=getParameterByString(request.getRequestParameters(),pname);
			MCDValue value = par.createValue();
			annotationString+=getNameOfDataType(par)+" "+ pname+ ", ";
			value.setValueAsString(valueText);
			par.setValue(value);
			return this;
		} catch (MCDException e) {
			throw new InternalJobException(e.getError(),"Unable to find paramter with name "+ pname+ " in service "+serviceName);
		}catch(Exception e){
			InternalJobException ee=new InternalJobException(e);
			ee.addVendorCodeDesc("Unable to find paramter with name "+ pname+ " in service "+serviceName);
			throw ee;
		}
	}

	/**
	 * Stores the result from the given ComObject, replacing any earlier result.
	 */
	public void execute(ComObject c) throws JobException {
		result = c.executeService(primitive);
	}
	public String getResponseAsString(){
		return comObject.getLoggingHelper().getResponseParameterAsString(result);
	}

	public void execute() throws JobException {
		result = comObject.executeService(primitive);
	}

	/**
	 * Exact, case-sensitive string comparison against the first response's value.
	 */
	public boolean checkParamter(String paName, String value)
			throws JobException, MCDException {
		String actual = getParameterAsString(paName);
		return actual.equals(value);
	}
	public String getAnnotationString(){
		// "Svc(T x, T y, " loses its trailing ", " and gains ')' to give "Svc(T x, T y)"; with no
		// parameters "Svc(" becomes "Svc()".
		int last=annotationString.lastIndexOf(',');
		if(last!=-1 && last==annotationString.length()-2)
			annotationString=annotationString.substring(0,annotationString.length()-2);
		// The field is changed in place, so each further call appends another ')'; call this once,
		// after all parameters are added.
		annotationString+=')';
		int first=annotationString.indexOf(',');
		// A comma at position 0 occurs only if the service name itself begins with one.
		if(first!=-1 && first==0)
			annotationString=annotationString.substring(1,annotationString.length());
		return annotationString;
	}
}
