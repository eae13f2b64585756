/*
 * Runs CallJob and MCD3_DebugOptions through DServer, mostly on common.txt, and checks outputs,
 * vendor codes and error descriptions. Debug options are stored as system properties under
 * MCD3_DebugOptions.DEBUG_OPTION_PREFIX, so a setting made by one job is seen by later jobs in the
 * same JVM. clearDebugOptions removes those properties after each test, and load builds a new
 * server before each test. Vendor codes are checked as job class ordinal times 10000 plus an
 * internal code.
 */
package com.ixtatia.odxjobs.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import asam.d.MCDError;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.errorcodes.NegativeResponseCodesUds;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.JobErrorCodes;

import dserver.DServer;

/** MCD3_DebugOptions and CallJob, run through the stand-in D-server as the runner runs them. */
class CommonJobsTest {

    /**
     * This is rebuilt before each test, so no state in the server carries across tests.
     */
    private DServer server;

    @BeforeEach
    void load() throws Exception {
        server = new DServer(Path.of("src/test/resources/common.txt"), new PrintStream(new ByteArrayOutputStream()));
    }

    @AfterEach
    void clearDebugOptions() {
        // A strict mode left by one test would otherwise change the results of later tests.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith(MCD3_DebugOptions.DEBUG_OPTION_PREFIX));
    }

    /**
     * This reads a named parameter of the first response as a string; it is package-visible so
     * that AbstractMultiJobTest uses it too.
     */
    static String output(MCDResult result, String name) throws Exception {
        return result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName(name).getValue()
                .getValueAsString();
    }

    @Test
    void callJobRunsTheNamedServiceWithTheCallersInputs() throws Exception {
        // CallJob runs the service named by Execute_Job and passes on the other inputs, here
        // Identifier.
        MCDResult result = server.run("CallJob", Map.of("Execute_Job", "ReadDataByIdentifier", "Identifier", "0xF18C"));

        assertFalse(result.hasError());
        assertEquals("53 4E 37", output(result, "Data"));
    }

    @Test
    void debugOptionsHandStrictModeToALaterJob() throws Exception {
        // ReadVIN has no Data: outside strict mode that is only logged
        assertFalse(server.run("CallJob", Map.of("Execute_Job", "ReadVIN")).hasError());

        assertFalse(server.run("MCD3_DebugOptions", Map.of("STRICT_MODE", "true")).hasError());
        // Strict mode is saved as the JOB_DEBUG_OPTION_STRICT_MODE property; this is how the next
        // CallJob picks it up.
        assertEquals("true", System.getProperty("JOB_DEBUG_OPTION_STRICT_MODE"));

        MCDResult strict = server.run("CallJob", Map.of("Execute_Job", "ReadVIN"));
        // In strict mode the missing Data is an error, but the VIN output is still filled.
        assertTrue(strict.hasError());
        assertEquals("VIN1", output(strict, "VIN"));
    }

    @Test
    void unknownPrimitiveEndsInTheFramesErrorResult() throws Exception {
        MCDError error = server.run("CallJob", Map.of("Execute_Job", "Nothing")).getError();

        // The error carries AbstractSingleEcuJob's code and severity 2051 rather than a code of
        // CallJob.
        assertEquals(JobErrorCodes.AbstractSingleEcuJob, error.getCode());
        assertEquals(2051, error.getSeverity());
        // job class * 10000 + position * 100 + internal code
        assertEquals(JobClass.DiagJob.ordinal() * 10000 + OdxJobErrorCodes.ErrorSERVICE_NOT_FOUND.getCode(),
                error.getVendorCode());
        // The description names the position and the MCD error text of the unknown name.
        assertTrue(error.getVendorCodeDescription().contains("Position: job started > MCDError: no service or job Nothing"));
    }

    @Test
    void negativeResponseIsMappedToItsUdsNrc() throws Exception {
        // 22 12 34 is not listed: 7F 22 11
        MCDError error = server.run("CallJob", Map.of("Execute_Job", "ReadDataByIdentifier", "Identifier", "0x1234"))
                .getError();
        // NRC 0x11 gives internal code 0x01, so the vendor code is the DiagJob ordinal times 10000
        // plus 1.
        assertEquals(JobClass.DiagJob.ordinal() * 10000 + 0x01, error.getVendorCode());
        assertTrue(error.getVendorCodeDescription().contains("[7F 22 11] " + NegativeResponseCodesUds.NRC_UDS_11.getDescription()));

        // codes above 0x7F as well
        error = server.run("CallJob", Map.of("Execute_Job", "ReadDataByIdentifier", "Identifier", "0x0101")).getError();
        // NRC 0x88 is read as unsigned and gives internal code 0x1F.
        assertEquals(JobClass.DiagJob.ordinal() * 10000 + 0x1F, error.getVendorCode());
        assertTrue(error.getVendorCodeDescription().contains(NegativeResponseCodesUds.NRC_UDS_88.getDescription()));
    }

    @Test
    void negativeResponseOnAnUnknownProtocolIsReported() throws Exception {
        DServer iso = new DServer(Path.of("src/test/resources/common-iso.txt"), new PrintStream(new ByteArrayOutputStream()));
        // 22 12 34 is not listed: 7F 22 11; no protocol of the jobs matches ISO_15765_3
        MCDError error = iso.run("CallJob", Map.of("Execute_Job", "ReadDataByIdentifier", "Identifier", "0x1234"))
                .getError();
        // The link's protocol, ISO_15765_3, matches none of the jobs' NRC tables, so the code
        // falls back to JobNrc.UNKNOWN and the description shows n/a.
        assertEquals(JobClass.DiagJob.ordinal() * 10000 + JobNrc.UNKNOWN.internalErrorCode, error.getVendorCode());
        assertTrue(error.getVendorCodeDescription().contains("[7F 22 11] n/a"));
    }

    @Test
    void strictModeWritesInt32ComparamsAndRestoresEachLinksOwnP2Max() throws Exception {
        // Strict mode is set directly, without running MCD3_DebugOptions.
        System.setProperty("JOB_DEBUG_OPTION_STRICT_MODE", "true");
        // a strict job on another ECU (CP_P2Max 50000) first
        server.run("CallJob", Map.of("Execute_Job", "ReadVIN"));

        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // This is a separate server with its own message stream, so the reset message is searched
        // for in this run only.
        MCDResult result = new DServer(Path.of("src/test/resources/strict-int32.txt"), new PrintStream(messages))
                .run("CallJob", Map.of("Execute_Job", "ReadVIN"));

        // CP_RepeatReqCountApp (int32) is set to 0, and CP_P2Max goes back to this ECU's 60000
        assertFalse(result.hasError());
        assertEquals("VIN2", output(result, "VIN"));
        // The reset must use this ECU's own 60000, not the 50000 of the earlier job on the other
        // ECU.
        assertTrue(messages.toString().contains("Reset Com Parameter CP_P2Max = 60000"));
    }

    @Test
    void strictModeOnALinkWithoutCpRepeatReqCountAppEndsInTheErrorResult() throws Exception {
        System.setProperty("JOB_DEBUG_OPTION_STRICT_MODE", "true");
        MCDResult result = new DServer(Path.of("src/test/resources/no-comparams.txt"),
                new PrintStream(new ByteArrayOutputStream())).run("CallJob", Map.of("Execute_Job", "ReadVIN"));

        // On a link without CP_RepeatReqCountApp, strict mode cannot set the comparam, and the job
        // ends with ErrorCOMPARAMETERSET_ERROR.
        assertEquals(JobClass.DiagJob.ordinal() * 10000 + OdxJobErrorCodes.ErrorCOMPARAMETERSET_ERROR.getCode(),
                result.getError().getVendorCode());
    }
}
