package com.ixtatia.odxjobs.flash.uds;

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
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import asam.d.MCDResponseParameters;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.flash.SentRequests;

import dserver.DServer;

/**
 * The flash jobs with 002_ixtatia's res/config.xml, through the stand-in D-server as the runner runs them. What the
 * flash job sends is read from its own log ("<service> [<hex bytes>]" for each request).
 */
class FlashJobsTest {

    private static final Logger ROOT = Logger.getLogger("");

    /** The request PDUs in the jobs' log, in order, as hex. */
    private final List<String> sent = new ArrayList<>();
    private final Handler requests = new SentRequests(sent);

    @AfterEach
    void clear() {
        ROOT.removeHandler(requests);
        ROOT.setLevel(Level.INFO);
        System.getProperties().keySet().removeIf(k -> k.toString().toUpperCase().startsWith("TESTECU_"));
        // set by the stand-in D-server when it places the seed-and-key library
        System.clearProperty("com.softing.StoragePath");
    }

    private DServer server(String description) throws Exception {
        DServer server = new DServer(Path.of("src/test/resources", description),
                new PrintStream(new ByteArrayOutputStream()));
        // after the server's reset of the logging: every record of the jobs, the transfer requests too
        ROOT.setLevel(Level.ALL);
        ROOT.addHandler(requests);
        return server;
    }

    private static MCDResponseParameters outputs(MCDResult result) throws Exception {
        assertNull(result.getError());
        return result.getResponses().getItemByIndex(0).getResponseParameters();
    }

    @Test
    void genericUdsFlashjobDownloadsEverySegmentInTransferBlocksOfTheSizeTheEcuGives() throws Exception {
        DServer server = server("flash.txt");
        server.run("MCD3_SetLocation", Map.of("Location", "Production"));
        server.run("MCD3_AdjustIsoParameter", Map.of("BlockSize", "8", "STmin", "20"));
        server.run("MCD3_SwitchBaudrate", Map.of("Baudrate", "1000k"));
        MCDResult result = server.run("MCD3_GenericUdsFlashjob", Map.of());

        assertEquals("notRelevant", outputs(result).getItemByName("OfrState").getValue().getValueAsString());
        // the classic sequence: session, unlock, ISO parameters, fingerprint (tester id of production), baud rate,
        // erase, download, baud rate back, check memory with the session's CRC, dependencies, reset
        List<String> steps = new ArrayList<>(sent.subList(sent.indexOf("10 02"), sent.size()));
        steps.removeIf(s -> s.startsWith("36"));
        assertEquals(List.of("10 02", "22 F1 00", "27 11", "27 12 0E 5A 0E 86", "2E 01 0B 08 14"), steps.subList(0, 5));
        assertTrue(steps.get(5).matches("2E F1 5A 00 04 .. .. .. 00 00 00 02"), steps.get(5));
        assertEquals(List.of("87 02 0F 42 40", "87 03", "31 01 FF 00 01 01", "34 00 44 00 00 10 00 00 00 02 02", "37",
                "34 00 44 00 00 20 00 00 00 00 03", "37", "87 02 07 A1 20", "87 03", "31 01 FF 04 00 04 11 22 33 44",
                "31 01 FF 06", "11 01"), steps.subList(6, 18));

        // TransferData: 2 data bytes each (the ECU's 4 less SID and counter), the last one of a segment what is
        // left; the counter starts at 1 for each segment and rolls over from FF to 00
        List<String> transfers = sent.stream().filter(s -> s.startsWith("36 ")).toList();
        assertEquals(257 + 2, transfers.size());
        for (int i = 0; i < transfers.size(); i++) {
            String t = transfers.get(i);
            assertEquals(i < 257 ? (i + 1) & 0xFF : i - 256, HexFormat.fromHexDigits(t.substring(3, 5)), t);
            assertEquals(i == transfers.size() - 1 ? 1 : 2, (t.length() - 5) / 3, t);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        transfers.forEach(t -> data.writeBytes(HexFormat.ofDelimiter(" ").parseHex(t.substring(6))));
        assertArrayEquals(Files.readAllBytes(Path.of("src/test/resources/flash-test.bin")), data.toByteArray());
    }

    @Test
    void aRefusedMemoryCheckOrDependencyCheckIsTheJobsError() throws Exception {
        DServer server = server("flash.txt");
        // the first dependency check passes, the second finds an HW/SW mismatch
        assertFalse(server.run("MCD3_GenericUdsFlashjob", Map.of()).hasError());
        MCDResult mismatch = server.run("MCD3_GenericUdsFlashjob", Map.of());
        assertTrue(mismatch.getError().getVendorCodeDescription()
                .contains("Position: CheckCompatibility > Dependencies Check failed - HW/SW mismatch detected"),
                mismatch.getError().getVendorCodeDescription());

        // a corrupted CRC: the ECU's check memory routine reports a CRC error
        MCDResult refused = server.run("MCD3_GenericUdsFlashjob", Map.of("debug", "CORRUPT_CRC"));
        assertTrue(sent.contains("31 01 FF 04 00 04 10 22 33 44"));
        assertTrue(refused.getError().getVendorCodeDescription()
                .contains("Position: CheckMemData > A CRC error occured while checking the just flashed block"),
                refused.getError().getVendorCodeDescription());
    }

    @Test
    void theFlashConfigurationIsChosenByTheVariantOfTheBootLoader() throws Exception {
        MCDResult result = server("flash-variant.txt").run("MCD3_GenericUdsFlashjob", Map.of());

        assertTrue(result.getError().getVendorCodeDescription()
                .contains("No matching variant found for diagnostic version 1204"),
                result.getError().getVendorCodeDescription());
    }

    @Test
    void compareCrcsReportsTheCheckOfEachFlashKeysCrc() throws Exception {
        MCDResult result = server("flash.txt").run("MCD3_CompareCrcs", Map.of("flashKeys", "KEY_1,KEY_2"));

        MCDResponseParameters validities = outputs(result).getItemByName("CrcValidities").getParameters();
        assertEquals(2, validities.getCount());
        for (int i = 0; i < 2; i++) {
            MCDResponseParameters entry = validities.getItemByIndex(i).getParameters();
            assertEquals(1, entry.getItemByName("logicalBlock").getValue().getUint32());
            assertEquals(i == 0 ? "crc equal" : "crc unequal",
                    entry.getItemByName("checkResult").getValue().getValueAsString());
        }
    }

    @Test
    void preCheckFlashSendsTheBlocksCompatibilityInformation() throws Exception {
        MCDResult result = server("flash.txt").run("MCD3_PreCheckFlash", Map.of("flashKeys", "KEY_1"));

        assertEquals("correct", outputs(result).getItemByName("PrecheckResult").getValue().getValueAsString());
        assertTrue(sent.contains("31 01 02 05 01 0A 0B"), sent.toString());
    }

    @Test
    void aConfigDumpRunStopsBeforeTheEcuIsFlashed() throws Exception {
        MCDResult result = server("flash.txt").run("MCD3_GenericUdsFlashjob", Map.of("debug", "DUMP_CONFIG"));

        assertTrue(result.hasError());
        assertFalse(sent.contains("10 02") || sent.contains("31 01 FF 00 01 01"), sent.toString());
    }

    @Test
    void theBaudRateIsSwitchedBackToTheLinksOwn1000k() throws Exception {
        DServer server = server("flash-1000k.txt");
        server.run("MCD3_SwitchBaudrate", Map.of("Baudrate", "500k"));
        assertFalse(server.run("MCD3_GenericUdsFlashjob", Map.of()).hasError());

        assertEquals(List.of("87 02 07 A1 20", "87 02 0F 42 40"),
                sent.stream().filter(s -> s.startsWith("87 02")).toList());
    }

    @Test
    void aRefusedBaudRateSwitchIsTheJobsError() throws Exception {
        DServer server = server("flash-1000k.txt");
        server.run("MCD3_SwitchBaudrate", Map.of("Baudrate", "800k"));
        MCDResult refused = server.run("MCD3_GenericUdsFlashjob", Map.of());

        assertTrue(refused.getError().getVendorCodeDescription().contains("error while changing Baudrate"),
                refused.getError().getVendorCodeDescription());
        assertFalse(sent.contains("31 01 FF 00 01 01"), sent.toString());
    }

    @Test
    void saveFlashAfterATransferErrorOnDoIpLimitsTheNextSegmentsTransferDataTo4000Bytes() throws Exception {
        assertFalse(server("flash-doip.txt").run("MCD3_GenericUdsFlashjob", Map.of()).hasError());

        // the first segment's block, refused once and sent again; then the second segment's blocks: 4000 bytes
        // with SID and counter, not the ECU's 4100
        List<Integer> lengths = sent.stream().filter(s -> s.startsWith("36 ")).map(s -> (s.length() + 1) / 3).toList();
        assertEquals(List.of(5, 5, 4000, 104), lengths);
    }
}
