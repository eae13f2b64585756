/*
 * Runs the jobs that come before flashing against descriptions under src/test/resources and checks
 * what they leave behind. SetLocation, AdjustIsoParameter and SwitchBaudrate are checked through
 * the JVM system properties they set, and PreFlash through its outputs and the result's error.
 * Each test builds its own DServer and sends its console output to an in-memory stream that is
 * never read. The property keys differ in case ("TestEcu_LOCATION", "TESTECU_BLOCK_SIZE"), and the
 * cleanup after each test handles both.
 */
package com.ixtatia.odxjobs.flash.uds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import asam.d.MCDError;
import asam.d.MCDResult;

import dserver.DServer;

/**
 * The jobs run before flashing, through the stand-in D-server as the runner runs them. The first three hand their
 * values on to the flash job through JVM properties named after the ECU.
 */
class PreFlashJobsTest {

    /**
     * Runs after every test so that a property stored by one test cannot satisfy the assertions of
     * a later one.
     */
    @AfterEach
    void clearProperties() {
        // The name is upper-cased before the prefix check, so both the mixed-case location key and
        // the upper-case ISO and baud rate keys are removed from the live Properties through their
        // key set.
        System.getProperties().keySet().removeIf(k -> k.toString().toUpperCase().startsWith("TESTECU_"));
    }

    /**
     * The description path is relative to the working directory, so the tests expect to run from
     * the module's root.
     */
    static DServer server(String description) throws Exception {
        return new DServer(Path.of("src/test/resources", description), new PrintStream(new ByteArrayOutputStream()));
    }

    /**
     * Reads a named output of the first response as a string; the PreFlash tests use it for both
     * Status and DoVariantIdentification.
     */
    static String output(MCDResult result, String name) throws Exception {
        return result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName(name).getValue()
                .getValueAsString();
    }

    @Test
    void setLocationStoresAKnownDepartmentOnly() throws Exception {
        DServer server = server("preflash.txt");
        assertFalse(server.run("MCD3_SetLocation", Map.of("Location", "AfterSales")).hasError());
        // A known department is stored as given, under the mixed-case key.
        assertEquals("AfterSales", System.getProperty("TestEcu_LOCATION"));

        MCDError error = server.run("MCD3_SetLocation", Map.of("Location", "Workshop")).getError();
        assertEquals(0xC01F, error.getCode());
        assertEquals("Invalid parameter value for location: 'Workshop'!", error.getVendorCodeDescription());
        // The refused value leaves the earlier "AfterSales" in place, so an invalid location never
        // overwrites a valid one.
        assertEquals("AfterSales", System.getProperty("TestEcu_LOCATION"));
    }

    @Test
    void adjustIsoParameterStoresBlockSizeAndStMin() throws Exception {
        assertFalse(server("preflash.txt").run("MCD3_AdjustIsoParameter", Map.of("BlockSize", "8", "STmin", "20"))
                .hasError());
        assertEquals("8", System.getProperty("TESTECU_BLOCK_SIZE"));
        assertEquals("20", System.getProperty("TESTECU_ST_MIN"));
    }

    @Test
    void switchBaudrateStoresTheLowerLimitOfTheMatchingTextTableElement() throws Exception {
        assertFalse(server("preflash.txt").run("MCD3_SwitchBaudrate", Map.of("Baudrate", "1000k")).hasError());
        // The stored value is "2", not the text "1000k": the job stores the number behind the text
        // table entry, not the name.
        assertEquals("2", System.getProperty("TESTECU_BAUDRATE"));
    }

    @Test
    void preFlashSwitchesOnlyAnEcuNotYetInTheProgrammingSession() throws Exception {
        DServer server = server("preflash.txt");
        // first in the application's default session
        MCDResult switched = server.run("PreFlash", Map.of("CheckEcuState", "Yes"));
        // Both PreFlash calls run on the same server, so the session the first call switches to is
        // still active at the second call.
        assertFalse(switched.hasError());
        assertEquals("success", output(switched, "Status"));
        assertEquals("Yes", output(switched, "DoVariantIdentification"));

        // now in the boot loader's programming session
        MCDResult stayed = server.run("PreFlash", Map.of("CheckEcuState", "Yes"));
        assertFalse(stayed.hasError());
        assertEquals("success", output(stayed, "Status"));
        // DoVariantIdentification is "Yes" only when PreFlash actually switched the session.
        assertEquals("No", output(stayed, "DoVariantIdentification"));
    }

    @Test
    void preFlashRefusedWithNrc22ReportsTheReprogrammingPreconditions() throws Exception {
        // CheckEcuState "No" sends the session request directly, and this description answers it
        // with a negative response.
        MCDResult result = server("preflash-nrc22.txt").run("PreFlash", Map.of("CheckEcuState", "No"));

        assertTrue(result.hasError());
        assertEquals("unable to jump to Programmingsession", output(result, "Status"));
        String description = result.getError().getVendorCodeDescription();
        assertTrue(description.contains("[7F 10 22]"), description);
        // For NRC 0x22 the job adds the reprogramming preconditions the ECU reports to the raw
        // response bytes.
        assertTrue(description.contains("possible reason: Precondition: EngineRunning;"), description);
    }

    @Test
    void preFlashRefusedWithAnotherNrcFails() throws Exception {
        MCDResult result = server("preflash-nrc12.txt").run("PreFlash", Map.of("CheckEcuState", "No"));

        assertTrue(result.hasError());
        assertEquals("unable to jump to Programmingsession", output(result, "Status"));
        // Any other NRC gives the same Status and error, but only the raw negative response is
        // checked in the description.
        assertTrue(result.getError().getVendorCodeDescription().contains("[7F 10 12]"),
                result.getError().getVendorCodeDescription());
    }
}
