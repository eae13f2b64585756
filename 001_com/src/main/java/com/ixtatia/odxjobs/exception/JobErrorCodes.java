/*
 * Holds numeric job codes as public int constants named after job classes, and resolves a code
 * from a simple class name by reflection. JobException calls getCode with each class name on the
 * call stack. A constant therefore takes effect only when its name matches a job class name,
 * ignoring case.
 */
package com.ixtatia.odxjobs.exception;

import java.lang.reflect.Field;

public class JobErrorCodes
{
    // Abstract job classes
    public static final int AbstractSingleEcuJob = 51712;

    // Security jobs
    public static final int StartSecureDiagSession = 52912;
    public static final int ChangeAuthenticatedState = 52913;
    public static final int SecureVariantCoding = 52914;
    public static final int GetCeBasContext = 52915;
    public static final int GetSecOcIsCert = 52916;
    public static final int DoSecOcIs = 52917;
    public static final int ReplaceEcuCertificates = 52918;
    public static final int SendEnhDiagCert = 52919;
    public static final int SetTime = 52920;
    public static final int StartDefaultSession = 52921;
    public static final int CentralAuthentication = 52922;
    public static final int VsmChangeAuthenticatedState = 52923;
    
    // Flashjobs
    public static final int HardReset = 51713;
    public static final int SoftReset = 51714;
    public static final int StartProgrammingSession = 51715;
    public static final int StartUpdateSession = 51716;
    public static final int MCD3_GenericUdsFlashjob = 51717;
 
    public static int getCode(String className)
    {
        // Scans the declared fields and returns the value of the first int field whose name equals
        // className, ignoring case; "hardreset" yields 51713. Returns 0 when no field matches,
        // which JobException treats as no entry.
        Field[] flds = JobErrorCodes.class.getDeclaredFields();

        for (int i = 0; i < flds.length; i++)
        {
            Field fld = flds[i];
            if (fld.getType().getName().equalsIgnoreCase("int"))
            {
                try
                {
                    String name = fld.getName();
                    if (name.equalsIgnoreCase(className))
                    {
                        // The field is static, so the object passed to getInt is ignored.
                        return fld.getInt(fld);
                    }

                }
                catch (IllegalArgumentException | IllegalAccessException e)
                {
                    // nothing to do here - regular behavior
                }
            }
        }

        return 0;
    }
}
