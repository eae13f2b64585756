/*
 * Holds one of three department names, starting as Development, and reports which one is set.
 * setDepartment and exists both match names ignoring case.
 */
package com.ixtatia.odxjobs.common;

import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;

public final class Department {

	public static final String DEVELOPMENT = "Development";
	public static final String PRODUCTION = "Production";
	public static final String AFTER_SALES = "AfterSales";

	/**
	 * Until setDepartment succeeds, isDev is true and the other two checks are false.
	 */
	private String value = DEVELOPMENT;

	public boolean isAs() {
		return AFTER_SALES.equals(value);
	}

	public boolean isProd() {
		return PRODUCTION.equals(value);
	}

	public boolean isDev() {
		return DEVELOPMENT.equals(value);
	}

	/**
	 * Stores the matching constant rather than the argument, so "production" is kept as
	 * "Production". Any other name throws and leaves the old value in place.
	 */
	public void setDepartment(String st) throws InternalJobException {
		if (st.equalsIgnoreCase(DEVELOPMENT)) {
			value = DEVELOPMENT;
		} else if (st.equalsIgnoreCase(PRODUCTION)) {
			value = PRODUCTION;
		} else if (st.equalsIgnoreCase(AFTER_SALES)) {
			value = AFTER_SALES;
		} else {
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, "Unknown Department " + st);
		}

	}

	@Override
	public String toString() {
		return getDepartment();
	}

	public String getDepartment() {
		return value;
	}

	public static boolean exists(String departmentToCheck) {
		return departmentToCheck.equalsIgnoreCase(DEVELOPMENT) || departmentToCheck.equalsIgnoreCase(PRODUCTION) || departmentToCheck.equalsIgnoreCase(AFTER_SALES);
	}
}
