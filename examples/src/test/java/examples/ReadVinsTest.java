/*
 * Runs the ReadVins multiple-ECU job on the links described in multi.txt and checks each link's
 * output. A link that answers gets its VIN, and a link that does not answer gets an error on its
 * own output. A silent ECU must not turn the whole result into an error.
 */
package examples;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

import asam.d.MCDResponseParameters;
import asam.d.MCDResult;

import dserver.DServer;

/** The README's example multiple-ECU job, run through the stand-in D-server as the runner runs it. */
class ReadVinsTest {

    @Test
    void readsTheVinOfEachEcuAndWarnsForTheOneThatDoesNotAnswer() throws Exception {
        MCDResult result = new DServer(Path.of("src/test/resources/multi.txt"),
                new PrintStream(new ByteArrayOutputStream())).run("ReadVins", Map.of());

        assertFalse(result.hasError());
        MCDResponseParameters outputs = result.getResponses().getItemByIndex(0).getResponseParameters();
        assertEquals("VIN1", outputs.getItemByName("LL_Engine").getValue().getAsciistring());
        assertFalse(outputs.getItemByName("LL_Engine").hasError());
        // The link that does not answer still has an output of its own, carrying the warning text
        // and severity rather than a value.
        assertEquals("LL_Brake does not answer", outputs.getItemByName("LL_Brake").getError().getVendorCodeDescription());
        assertEquals(2050, outputs.getItemByName("LL_Brake").getError().getSeverity());
    }
}
