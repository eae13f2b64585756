/*
 * Stand-in D-server (the host is not available here): a code information of a job in the database, its code file
 * and entry point, and the file of the description that the host places into its storage folder as the code file.
 */
package dserver;

import asam.d.MCDDbCodeInformation;

final class CodeInformation implements MCDDbCodeInformation {

    final String codeFile;
    final String entryPoint;
    /** The file to place, relative to the description; null when there is none (a class on the class path). */
    final String file;

    CodeInformation(String codeFile, String entryPoint, String file) {
        this.codeFile = codeFile;
        this.entryPoint = entryPoint;
        this.file = file;
    }

    @Override
    public String getCodeFile() {
        return codeFile;
    }

    @Override
    public String getEntryPoint() {
        return entryPoint;
    }
}
