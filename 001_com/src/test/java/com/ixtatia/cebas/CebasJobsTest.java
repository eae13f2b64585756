/*
 * Runs the CeBAS jobs through DServer on description files under src/test/resources, and checks
 * their Role and Status outputs, their errors and the CeBasContext they leave. The context is kept
 * in system properties prefixed CEBAS_, so it carries from one run to the next. clearProperties
 * removes these properties and the department property after each test, and context() rebuilds a
 * context from what is left. Vendor codes are checked as job class ordinal times 10000, plus job
 * position times 100, plus an internal code.
 */
package com.ixtatia.cebas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import asam.d.MCDError;
import asam.d.MCDResult;

import com.ixtatia.cebas.CeBasContext.CEBAS_AUTHENTICATION_STATE;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.exception.JobErrorCodes;

import dserver.DServer;

/** The CeBAS jobs, run through the stand-in D-server as the runner runs them, with the stand-in ZenZefi's store. */
class CebasJobsTest {

    /**
     * This is the Status text that ChangeAuthenticatedState writes once the ECU has taken the
     * proof of ownership.
     */
    private static final String OWNERSHIP_VERIFIED = "Ownership verified, authentication complete";
    /** The backend of the ZenZefi store, as the ECUs of cebas.txt and cebas-central.txt report it. */
    private static final String BACKEND_SKID = "B4B1E21CE0D7E1966027C9DADA1F1BD76D6A6127";

    /**
     * This collects the server's printed messages, so a test can search them for a job position.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @AfterEach
    void clearProperties() {
        // Without this, a state saved by one test would be restored in the next one.
        System.getProperties().keySet().removeIf(k -> k.toString().startsWith("CEBAS_"));
        System.clearProperty("com.softing.Department");
    }

    /**
     * The description is a file name under src/test/resources.
     */
    private DServer server(String description) throws Exception {
        return new DServer(Path.of("src/test/resources", description), new PrintStream(out));
    }

    private static String output(MCDResult result, String name) throws Exception {
        return result.getResponses().getItemByIndex(0).getResponseParameters().getItemByName(name).getValue()
                .getValueAsString();
    }

    /**
     * restore loads the state saved in system properties; a new context without it would not see
     * what the job stored.
     */
    private static CeBasContext context(String ecu) {
        CeBasContext context = new CeBasContext(ecu);
        context.restore();
        return context;
    }

    @Test
    void startSecureDiagSessionAuthenticatesWhenTheEcuAsksForIt() throws Exception {
        // 10 03 gives 7F 10 33: the nested ChangeAuthenticatedState sends the certificate and signs the challenge
        MCDResult result = server("cebas.txt").run("StartSecureDiagSession", Map.of());

        assertFalse(result.hasError());
        // Role is the diagnostic certificate's user role number, masked to 0 to 255.
        assertEquals("3", output(result, "Role"));
        assertEquals(OWNERSHIP_VERIFIED, output(result, "Status"));
        // the context is saved in system properties and restored from them
        assertEquals("LOCAL_SUCCESS", System.getProperty("CEBAS_AUTHENTICATION_STATE_CebasEcu"));
        CeBasContext context = context("CebasEcu");
        assertEquals(CEBAS_AUTHENTICATION_STATE.LOCAL_SUCCESS, context.getAuthenticationState());
        assertEquals(3, context.getUserRoleNumber());
        // The context also holds the backend key identifier read from the ECU.
        assertEquals(BACKEND_SKID, CeBasContext.getByteArrayAsString(context.getBackendSubjectKeyIdentifier()));
    }

    @Test
    void startDefaultSessionDeauthenticatesAfterLocalAuthentication() throws Exception {
        // The department property is set before the runs; clearProperties removes it afterwards.
        System.setProperty("com.softing.Department", "aftersales");
        DServer server = server("cebas.txt");
        assertFalse(server.run("StartSecureDiagSession", Map.of()).hasError());

        MCDResult result = server.run("StartDefaultSession", Map.of());

        assertEquals("Success", output(result, "Status"));
        // The DeAuth position shows up only in the printed messages, so the test searches out.
        assertTrue(out.toString().contains("JobPosition: DeAuth"));
        assertEquals(CEBAS_AUTHENTICATION_STATE.NONE, context("CebasEcu").getAuthenticationState());
    }

    @Test
    void startSecureDiagSessionRefusedWithNrc12OrAnotherNrc() throws Exception {
        DServer server = server("cebas-refusing.txt");

        // 7F 10 12: no error, the defaults, a local error in the context
        MCDResult result = server.run("StartSecureDiagSession", Map.of());
        // NRC 0x12 is not a job error: Role and Status keep their defaults, 0 and Reserved, and
        // only the context records LOCAL_ERROR.
        assertFalse(result.hasError());
        assertEquals("0", output(result, "Role"));
        assertEquals("Reserved", output(result, "Status"));
        assertEquals(CEBAS_AUTHENTICATION_STATE.LOCAL_ERROR, context("RefusingEcu").getAuthenticationState());

        // 7F 10 22: the NRC is the job's error
        System.clearProperty("CEBAS_AUTHENTICATION_STATE_RefusingEcu");
        MCDError error = server.run("StartSecureDiagSession", Map.of()).getError();
        assertEquals(JobErrorCodes.StartSecureDiagSession, error.getCode());
        // job class * 10000 + position 1 * 100 + the internal code of NRC 0x22
        assertEquals(JobClass.CebasJob.ordinal() * 10000 + 100 + 6, error.getVendorCode());
        // The error from NRC 0x22 still leaves LOCAL_ERROR in the context.
        assertEquals(CEBAS_AUTHENTICATION_STATE.LOCAL_ERROR, context("RefusingEcu").getAuthenticationState());
    }

    @Test
    void changeAuthenticatedStateFailsWithoutACertificateThatTheEcuTakes() throws Exception {
        // the ECU's backend is not in the ZenZefi store
        MCDError error = server("cebas-refusing.txt").run("ChangeAuthenticatedState", Map.of()).getError();
        assertEquals(JobErrorCodes.ChangeAuthenticatedState, error.getCode());
        // Position 3 is GET_DIAG_CERT: getDiagCert received null and threw
        // ZENZEFI_GET_DIAG_CERT_FAIELD, so the vendor code adds 300 and that code.
        assertEquals(JobClass.CebasJob.ordinal() * 10000 + 300 + CebasErrorCodes.ZENZEFI_GET_DIAG_CERT_FAIELD.getCode(),
                error.getVendorCode());
        assertTrue(error.getVendorCodeDescription().contains("No matching DiagCert found"));

        // this ECU takes only the certificate for central authentication: 7F 29 52
        error = server("cebas-central.txt").run("ChangeAuthenticatedState", Map.of()).getError();
        // Position 4 is VERIFY_CERTIFICATE: send maps NRC 0x52 through AUTHENTICATION_NRCS to
        // CERT_VERIFICATION_FAILED_INVALID_CHAIN_OF_TRUST.
        assertEquals(JobClass.CebasJob.ordinal() * 10000 + 400
                + CebasErrorCodes.CERT_VERIFICATION_FAILED_INVALID_CHAIN_OF_TRUST.getCode(), error.getVendorCode());
    }

    @Test
    void centralAuthenticationAuthenticatesWithTheCentralCertificate() throws Exception {
        MCDResult result = server("cebas-central.txt").run("CentralAuthentication", Map.of());

        assertFalse(result.hasError());
        assertEquals("2", output(result, "Role"));
        assertEquals(OWNERSHIP_VERIFIED, output(result, "Status"));
        // This job leaves CENTRAL_SUCCESS in the context where ChangeAuthenticatedState leaves
        // LOCAL_SUCCESS.
        assertEquals(CEBAS_AUTHENTICATION_STATE.CENTRAL_SUCCESS, context("VsmEcu").getAuthenticationState());
    }

    @Test
    void startSecureDiagSessionAcceptedGivesTheRoleOfTheEcusCertificate() throws Exception {
        // in engineering, ZenZefi gives the role of the certificate whose serial number the ECU reports
        System.setProperty("com.softing.Department", "engineering");

        MCDResult result = server("cebas-central.txt").run("StartSecureDiagSession", Map.of());

        assertFalse(result.hasError());
        assertEquals("2", output(result, "Role"));
        assertEquals(OWNERSHIP_VERIFIED, output(result, "Status"));
        assertEquals(CEBAS_AUTHENTICATION_STATE.CENTRAL_SUCCESS, context("VsmEcu").getAuthenticationState());
    }

    @Test
    void doSecOcIsGivesTheSecOcIsCertificateOfTheEcuCertificate() throws Exception {
        // The certificate is kept as hex text; trim drops the trailing line break before the text
        // is passed as input.
        String ecuCert = Files.readString(Path.of("src/test/resources/cebas-ecu-cert.hex")).trim();

        MCDResult result = server("cebas-central.txt").run("DoSecOcIs", Map.of("ECU_Certificate", ecuCert));

        assertFalse(result.hasError());
        // The input and the SecOCISCert output are single-space-separated hex bytes.
        HexFormat hex = HexFormat.ofDelimiter(" ");
        CertificateFactory x509 = CertificateFactory.getInstance("X.509");
        X509Certificate ecu = (X509Certificate) x509
                .generateCertificate(new ByteArrayInputStream(hex.parseHex(ecuCert)));
        X509Certificate secOcIs = (X509Certificate) x509
                .generateCertificate(new ByteArrayInputStream(hex.parseHex(output(result, "SecOCISCert"))));
        assertEquals("CN=ExampleEcu SecOC IS", secOcIs.getSubjectX500Principal().getName());
        // Equal encoded public keys show that the SecOC IS certificate was issued for this ECU
        // certificate's key.
        assertArrayEquals(ecu.getPublicKey().getEncoded(), secOcIs.getPublicKey().getEncoded());
    }
}
