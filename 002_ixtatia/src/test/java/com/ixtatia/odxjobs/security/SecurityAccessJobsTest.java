/*
 * Runs the level security jobs (LevelN_Dll and LevelN_Jar) and the ZKB jobs against two
 * descriptions and checks only their Status and NRC outputs. The output types differ by family.
 * The level jobs and the ZKB Dll job report Status as text. The ZKB Jar job reports a number, 0 on
 * success and 1 for a wrong key. NRC is an empty string for Dll and 0 for Jar when no negative
 * response came. Every read goes through output(), which first asserts that the result carries no
 * error, so each check also confirms that a failure was reported only in the outputs. The last
 * concurrency test starts a second job from a line that the first job prints to its console.
 */
package com.ixtatia.odxjobs.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import asam.d.MCDResult;
import asam.d.MCDValue;

import dserver.DServer;

/**
 * The four families of security access jobs, through the stand-in D-server as the runner runs them, with the
 * stand-in seed-and-key algorithm: the native library for the dll families, the ISeedKey class for the others. The
 * jobs report failures only in their outputs (status, and NRC for the level families), never as the result's error.
 */
class SecurityAccessJobsTest {

    @AfterEach
    void clearStoragePath() {
        // set by the stand-in D-server when it places the native library
        System.clearProperty("com.softing.StoragePath");
    }

    static DServer server(String description) throws Exception {
        return new DServer(Path.of("src/test/resources", description), new PrintStream(new ByteArrayOutputStream()));
    }

    /**
     * The no-error assertion comes before the lookup, so even tests that expect a failed Status
     * prove that the result's error stayed empty.
     */
    static MCDValue output(MCDResult result, String name) throws Exception {
        assertFalse(result.hasError());
        return result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName(name).getValue();
    }

    @Test
    void dllLevelJobUnlocksWithTheKeyOfTheNativeLibrary() throws Exception {
        MCDResult result = server("security.txt").run("Level1_Dll", Map.of());
        assertEquals("success", output(result, "Status").getValueAsString());
        // On success a Dll level job leaves NRC as an empty string, while the Jar job at 344 gives
        // the number 0.
        assertEquals("", output(result, "NRC").getValueAsString());
    }

    @Test
    void pluginLevelJobUnlocksWithTheKeyOfTheSeedKeyClass() throws Exception {
        MCDResult result = server("security.txt").run("Level11_Jar", Map.of());
        assertEquals("success", output(result, "Status").getValueAsString());
        assertEquals(0, output(result, "NRC").getUint32());
    }

    @Test
    void zkbPluginJobUnlocksThroughTheServicesOfTheDatabase() throws Exception {
        MCDResult result = server("security.txt").run("ZkbReprogramming_Jar", Map.of());
        // The Jar ZKB job reports success as the number 0, not as the text "success".
        assertEquals(0, output(result, "Status").getUint32());
    }

    @Test
    void zkbDllJobUnlocksThroughTheServicesOfTheDatabase() throws Exception {
        MCDResult result = server("security.txt").run("ZkbVariantcoding_Dll", Map.of());
        assertEquals("success", output(result, "Status").getValueAsString());
    }

    @Test
    void aKeyThatTheEcuRefusesWithNrc35GivesTheWrongKeyStatus() throws Exception {
        DServer server = server("security-branches.txt");
        // The same server runs both families, and each assertion message names the job so that a
        // failure shows which family broke.
        for (String job : new String[] { "Level61_Dll", "Level61_Jar" }) {
            MCDResult result = server.run(job, Map.of());
            assertEquals("failed (wrong key)", output(result, "Status").getValueAsString(), job);
            assertEquals(0x35, output(result, "NRC").getUint32(), job);
        }
        // A refused key gives Status 1 in the Jar ZKB job and text in the Dll job.
        assertEquals(1, output(server.run("ZkbVariantcoding_Jar", Map.of()), "Status").getUint32());
        assertEquals("failed (wrong key)",
                output(server.run("ZkbVariantcoding_Dll", Map.of()), "Status").getValueAsString());
    }

    @Test
    void anAllZeroSeedMeansUnlockedAndNoKeyIsSent() throws Exception {
        // the ECU refuses any key at this level, so success shows that none was sent
        DServer server = server("security-branches.txt");
        for (String job : new String[] { "Level11_Dll", "Level11_Jar" }) {
            assertEquals("success", output(server.run(job, Map.of()), "Status").getValueAsString(), job);
        }
        assertEquals(0, output(server.run("ZkbReprogramming_Jar", Map.of()), "Status").getUint32());
        assertEquals("success", output(server.run("ZkbReprogramming_Dll", Map.of()), "Status").getValueAsString());
    }

    @Test
    void zkbJobsOnTwoEcusAtOnceKeepTheirOwnLevel() throws Exception {
        // the second job, of the other level, runs on another ECU in its own thread while the first reads its seed
        String[][] jobs = { { "ZkbReprogramming_Jar", "ZkbVariantcoding_Jar", "0" },
                { "ZkbVariantcoding_Dll", "ZkbReprogramming_Dll", "success" } };
        // Each row holds the job under test, the job of the other level that runs on the second
        // ECU, and the Status expected from the first job.
        for (String[] job : jobs) {
            // A separate DServer stands for the second ECU; it is built before the first job
            // starts, so the callback only has to run a job on it.
            DServer other = server("security-branches.txt");
            PrintStream out = new PrintStream(new ByteArrayOutputStream()) {
                @Override
                public void println(String line) {
                    // Only this exact console line of the first job, printed when it starts
                    // reading the seed, triggers the second job.
                    if (line.equals("[" + job[0] + "] Security Access - Start Read Seed Bytes")) {
                        FutureTask<MCDResult> run = new FutureTask<>(() -> other.run(job[1], Map.of()));
                        new Thread(run).start();
                        try {
                            // Blocks the first job at that point until the second job has finished
                            // completely, so the second job runs entirely inside the first one's
                            // seed exchange. Its exception is wrapped because println cannot throw
                            // checked exceptions.
                            run.get();
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
            };
            MCDResult result = new DServer(Path.of("src/test/resources/security.txt"), out).run(job[0], Map.of());
            // Status is compared as a string, so the Jar job's numeric 0 becomes "0", matching the
            // first row.
            assertEquals(job[2], output(result, "Status").getValueAsString(), job[0]);
        }
    }

    @Test
    void aLevelThatTheAlgorithmDoesNotConfigureFailsBeforeAnyRequest() throws Exception {
        DServer server = server("security.txt");
        MCDResult dll = server.run("Level3_Dll", Map.of());
        // Level 3 is not among the levels the algorithm configures. The job gives up with a
        // communication error, and the empty NRC shows that no negative response was ever
        // received.
        assertEquals("failed (communication error)", output(dll, "Status").getValueAsString());
        assertEquals("", output(dll, "NRC").getValueAsString());
        MCDResult plugin = server.run("Level3_Jar", Map.of());
        assertEquals("failed (communication error)", output(plugin, "Status").getValueAsString());
        assertEquals(0, output(plugin, "NRC").getUint32());
    }
}
