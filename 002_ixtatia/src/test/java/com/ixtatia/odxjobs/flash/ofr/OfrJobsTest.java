package com.ixtatia.odxjobs.flash.ofr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import asam.d.MCDResult;

import com.ixtatia.odxjobs.flash.SentRequests;

import dserver.DServer;

/**
 * The OFR jobs with 002_ixtatia's res/config.xml (OFR variant 0x20 0x01), through the stand-in D-server as the runner
 * runs them. What the jobs send is read from their log ("<service> [<hex bytes>]" for each request). The surefire
 * configuration sets the environment variable ignoreworkaround, so the jobs skip their wait after Update_Start.
 */
class OfrJobsTest {

    private static final Logger ROOT = Logger.getLogger("");
    /** The signature of the test ECUs' flash data: the bytes 00 to 3F. */
    private static final String SIGNATURE = IntStream.range(0, 64).mapToObj(b -> String.format("%02X", b))
            .collect(Collectors.joining(" "));

    /** The request PDUs in the jobs' log, in order, as hex. */
    private final List<String> sent = new ArrayList<>();
    private final Handler requests = new SentRequests(sent);

    @AfterEach
    void clear() {
        ROOT.removeHandler(requests);
        ROOT.setLevel(Level.INFO);
        // the CeBAS context that StartSecureDiagSession leaves
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("CEBAS_"));
    }

    private DServer server(String description) throws Exception {
        DServer server = new DServer(Path.of("src/test/resources", description),
                new PrintStream(new ByteArrayOutputStream()));
        // after the server's reset of the logging: every record of the jobs, the transfer requests too
        ROOT.setLevel(Level.ALL);
        ROOT.addHandler(requests);
        return server;
    }

    private static String ofrState(MCDResult result) throws Exception {
        return result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName("OfrState").getValue()
                .getValueAsString();
    }

    /** The requests sent so far that start with one of the prefixes. */
    private List<String> sent(String... prefixes) {
        return sent.stream().filter(s -> Arrays.stream(prefixes).anyMatch(s::startsWith)).toList();
    }

    @Test
    void masterFlashesTheBlockOfEachFlashKeyThroughItsFlashJobAndOnlyInitiatesTheOtherBlocks() throws Exception {
        MCDResult result = server("ofr.txt").run("MasterOfrFlashJob", Map.of("flashKeys", "KEY_1"));

        assertNull(result.getError());
        assertEquals("readyForActivation", ofrState(result));
        // block 1 by its flash job on the OFR path: initiated with its version and size, downloaded segment by
        // segment, installed with its signature and CRC; then block 0, which has no session, only initiated
        assertEquals(List.of("31 01 02 72 01 01 00 19 03 01 40 00 00 00 07", "34 00 44 00 00 10 00 00 00 00 04",
                "37", "34 00 44 00 00 20 00 00 00 00 03", "37", "31 01 02 70 01 " + SIGNATURE + " 04 11 22 33 44",
                "31 01 02 72 00 00"), sent("31 01 02 7", "34", "37"));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String t : sent("36")) {
            assertEquals("36 01", t.substring(0, 5));
            data.writeBytes(HexFormat.ofDelimiter(" ").parseHex(t.substring(6)));
        }
        assertArrayEquals(Arrays.copyOf(Files.readAllBytes(Path.of("src/test/resources/flash-test.bin")), 7),
                data.toByteArray());
    }

    @Test
    void aBlockThatTheEcuRefusesLeavesARecoverableInterruptAfterTheCleanupOfAnotherUpdate() throws Exception {
        MCDResult result = server("ofr.txt").run("MasterOfrFlashJob", Map.of("flashKeys", "KEY_2"));

        assertEquals("recoverableInterrupt", ofrState(result));
        assertTrue(result.getError().getVendorCodeDescription().contains("A general failure occured"),
                result.getError().getVendorCodeDescription());
        // the shadow holds another software version of block 1: cleaned up first; the ECU refuses 24.12.01
        assertEquals(List.of("31 01 02 71", "31 03 02 71", "31 01 02 72 01 01 00 18 0C 01 40 00 00 00 04"),
                sent("31"));
    }

    @Test
    void anUnknownFlashKeyEndsInTheJobsOwnErrorWithARecoverableInterrupt() throws Exception {
        MCDResult result = server("ofr.txt").run("MasterOfrFlashJob", Map.of("flashKeys", "NO_SUCH_KEY"));

        assertEquals("recoverableInterrupt", ofrState(result));
        assertTrue(result.getError().getVendorCodeDescription()
                .contains("The Session with name NO_SUCH_KEY was not found"), result.getError().getVendorCodeDescription());
    }

    @Test
    void withoutTheDebugStringTheMasterTakesTheDefaults() throws Exception {
        MCDResult result = server("ofr-defaults.txt").run("MasterOfrFlashJob", Map.of("flashKeys", "KEY_1"));

        assertNull(result.getError());
        assertEquals("readyForActivation", ofrState(result));
        // resume enabled: the shadow holds the container's version, no cleanup
        assertEquals(List.of(), sent("31 01 02 71"));
    }

    @Test
    void aContainerWithoutSoftwareVersionCountsAsAnotherUpdate() throws Exception {
        MCDResult result = server("ofr-defaults.txt").run("MasterOfrFlashJob", Map.of("flashKeys", "KEY_3"));

        // cleaned up; the block's flash job, which needs the version, fails then
        assertEquals(List.of("31 01 02 71"), sent("31 01 02 71"));
        assertEquals("recoverableInterrupt", ofrState(result));
        assertTrue(result.getError().getVendorCodeDescription().contains("A general failure occured"),
                result.getError().getVendorCodeDescription());
    }

    @Test
    void theFlashJobResumesAtTheStepAndAddressTheEcuGives() throws Exception {
        MCDResult result = server("ofr-resume.txt").run("MCD3_GenericUdsFlashjob", Map.of("useOfr", "Yes"));

        assertNull(result.getError());
        // ReadyForReprogram: no initiate; the resume address is the last byte of the last segment, which a DDS2016
        // boot loader has written: nothing is downloaded; ReadyForInstall: installed
        assertEquals(List.of("22 F1 63", "31 01 02 70 01 " + SIGNATURE + " 04 11 22 33 44", "31 03 02 70"),
                sent("22 F1 63", "31", "34", "36"));
    }

    @Test
    void postOfrActivatesCleansUpOrRollsBackAsItsStepSays() throws Exception {
        DServer server = server("ofr-post.txt");
        // not every block ready for activation: no activation
        MCDResult refused = server.run("PostOfr", Map.of("step", "activateSoftware"));
        assertTrue(refused.getError().getVendorCodeDescription().contains("not ready to activate"),
                refused.getError().getVendorCodeDescription());
        assertEquals(List.of(), sent("31 01 02 73"));

        String[][] steps = { { "activateSoftware", "31 01 02 73 01", "31 03 02 73" },
                { "activateAndUpdateCleanup", "31 01 02 73 01", "31 03 02 73", "31 01 02 71", "31 03 02 71" },
                { "rollbackSoftware", "31 01 02 73 02", "31 03 02 73" },
                { "updateCleanup", "31 01 02 71", "31 03 02 71" } };
        for (String[] step : steps) {
            sent.clear();
            assertFalse(server.run("PostOfr", Map.of("step", step[0])).hasError(), step[0]);
            assertEquals(List.of(step).subList(1, step.length), sent("31 01 02 7", "31 03"), step[0]);
            // the activation is done in the update session after the communication and DTC setting are switched
            // off; the secure session follows it
            if (step[1].startsWith("31 01 02 73")) {
                int activation = sent.indexOf(step[1]);
                assertEquals(List.of("10 42", "28 01 01", "85 02", "31 01 02 04 00"),
                        sent.subList(activation - 4, activation), step[0]);
                assertEquals(step[0].startsWith("activate"), sent.contains("10 03"), step[0]);
                // after the activation the fail-safe routine is stopped and the transmission switched on again
                assertEquals(step[0].startsWith("activate") ? List.of("28 01 01", "28 00 01") : List.of("28 01 01"),
                        sent("28"), step[0]);
                assertEquals(step[0].startsWith("activate") ? List.of("31 02 02 04 00") : List.of(), sent("31 02"),
                        step[0]);
            }
        }
    }
}
