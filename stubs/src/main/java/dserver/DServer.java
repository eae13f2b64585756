/*
 * Stand-in D-server (the host is not available here): the links of one ECU description file (the project), and the
 * one way in for the runner and the tests: run a job by its short name with its inputs, as the host would.
 */
package dserver;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogManager;

import asam.d.MCDException;

public final class DServer {

    /** The JVM property that names the host's storage folder. */
    static final String STORAGE_PATH = "com.softing.StoragePath";

    final List<SimLink> links = new ArrayList<>();
    /** The project of a multiple-ECU job: all links of the description. */
    final SimProject project = new SimProject(links);
    private final PrintStream out;

    public DServer(Path description, PrintStream out) throws IOException {
        this.out = out;
        // The jobs' messages reach the output through the job API; the console handler would repeat them.
        LogManager.getLogManager().reset();
        for (EcuDescription d : EcuDescription.load(description)) {
            links.add(new SimLink(this, d));
            placeCodeFiles(description, d);
        }
    }

    /**
     * Places the code files of the description's jobs into the host's storage folder, the JVM property
     * com.softing.StoragePath (set to target/storage when unset), as "<base variant>_<code file>", as the host does
     * with the files of its database.
     */
    private static void placeCodeFiles(Path description, EcuDescription d) throws IOException {
        for (EcuDescription.JobDef job : d.jobs.values()) {
            for (CodeInformation code : job.code) {
                if (code.file == null) {
                    continue;
                }
                if (System.getProperty(STORAGE_PATH) == null) {
                    System.setProperty(STORAGE_PATH, Path.of("target", "storage").toAbsolutePath().toString());
                }
                Path storage = Files.createDirectories(Path.of(System.getProperty(STORAGE_PATH).trim()));
                Files.copy(description.resolveSibling(code.file), storage.resolve(d.baseVariant + "_" + code.codeFile),
                        StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    void print(String jobName, String text) {
        out.println("[" + jobName + "] " + text);
    }

    /**
     * Runs a job of the first link with the given inputs (short name to value as text). A multiple-ECU job starts
     * on the first link too and gets the project with all links of the description.
     */
    public Result run(String jobShortName, Map<String, String> inputs) throws MCDException {
        SimLink link = links.get(0);
        if (!link.d.jobs.containsKey(jobShortName)) {
            throw SimError.exception(1051, 57362, "no job " + jobShortName + " on " + link.d.link);
        }
        SimJob job = (SimJob) link.createDiagComPrimitiveByName(jobShortName);
        for (Map.Entry<String, String> input : inputs.entrySet()) {
            Param p = job.getRequest().getRequestParameters().getItemByName(input.getKey());
            p.setText(input.getValue());
        }
        return job.executeSync();
    }
}
