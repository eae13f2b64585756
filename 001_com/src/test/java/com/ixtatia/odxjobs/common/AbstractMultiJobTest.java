package com.ixtatia.odxjobs.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

import asam.d.MCDDbLogicalLink;
import asam.d.MCDException;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

import dserver.DServer;

/** The rules of AbstractMultiJob, through a probe subclass run by the stand-in D-server as the runner runs it. */
public class AbstractMultiJobTest {

    /** Visits the links of prefix LL_A, notes for each whether it answers and its CP_P2Max, then reads ReadId. */
    public static class Probe extends AbstractMultiJob {

        public Probe() {
            setLinkPrefix("LL_A");
        }

        @Override
        public JobClass getJobClass() {
            return JobClass.DiagJob;
        }

        @Override
        public void executeJobTask() throws JobException {
            try {
                StringBuilder visited = new StringBuilder();
                for (MCDDbLogicalLink link : getLinks()) {
                    visited.append(link.getShortName()).append(' ').append(setActiveLink(link)).append(' ')
                            .append(ComParam.lookUpComParam("CP_P2Max", mcdLink).getValue().getUint32()).append(';');
                }
                addJobResponse("Visited", createValue(1, visited.toString()));
                getSymbolicServiceExecute("ReadId");
            } catch (MCDException e) {
                throw new InternalJobException(e.getError());
            }
        }
    }

    @Test
    void visitsBaseVariantLinksOfThePrefixClampsComparamsAndTimesOutOnASilentEcu() throws Exception {
        MCDResult result = new DServer(Path.of("src/test/resources/multi.txt"),
                new PrintStream(new ByteArrayOutputStream())).run("Probe", Map.of());

        // LL_A_Door is on a variant and LL_B_Gateway has another prefix. The probe timing 100100 and the raised
        // 2100000 are clamped to the parameter's interval: the engine answers and gets its max, the silent ECU
        // keeps the probe value, raised to its min.
        assertEquals("LL_A_Engine true 2000000;LL_A_Silent false 150000;",
                CommonJobsTest.output(result, "Visited"));
        // ReadId on the last active link, the silent one: the host's receive timeout
        assertEquals(JobClass.DiagJob.ordinal() * 10000 + OdxJobErrorCodes.ErrorTIMEOUT_RX.getCode(),
                result.getError().getVendorCode());
    }

    @Test
    void probesALinkWhoseCpP2MaxIsASigned32BitInteger() throws Exception {
        MCDResult result = new DServer(Path.of("src/test/resources/multi-int32.txt"),
                new PrintStream(new ByteArrayOutputStream())).run("Probe", Map.of());

        // the probe timing 100100 and the raised 2100000 are written as int32
        assertEquals("LL_A_Int32 true 2100000;", CommonJobsTest.output(result, "Visited"));
    }
}
