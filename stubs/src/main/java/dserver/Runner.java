/*
 * Stand-in D-server (the host is not available here): the runner. It loads an ECU description and runs the named
 * jobs one after the other in this JVM, as the host runs them, and prints their info and progress messages, their
 * results and their errors. It exits with 1 when a job failed.
 *
 * Usage: Runner <description> <JobShortName> [Input=value ...] [<JobShortName> [Input=value ...] ...]
 */
package dserver;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import asam.d.MCDException;

public final class Runner {

    private Runner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: Runner <description> <JobShortName> [Input=value ...] ...");
            System.exit(2);
        }
        DServer server = new DServer(Path.of(args[0]), System.out);
        boolean failed = false;
        for (int i = 1; i < args.length;) {
            String job = args[i++];
            Map<String, String> inputs = new LinkedHashMap<>();
            while (i < args.length && args[i].contains("=")) {
                String[] kv = args[i++].split("=", 2);
                inputs.put(kv[0], kv[1]);
            }
            System.out.println("== " + job + " " + inputs);
            try {
                Result result = server.run(job, inputs);
                print(result);
                failed |= result.hasError();
            } catch (MCDException e) {
                System.out.println("error: " + e.getError());
                failed = true;
            }
        }
        System.exit(failed ? 1 : 0);
    }

    private static void print(Result result) throws MCDException {
        for (Response response : result.getResponses().list) {
            for (Param p : response.getResponseParameters().list) {
                System.out.println("  " + p);
            }
        }
        System.out.println(result.hasError() ? "error: " + result.getError() : "ok");
    }
}
