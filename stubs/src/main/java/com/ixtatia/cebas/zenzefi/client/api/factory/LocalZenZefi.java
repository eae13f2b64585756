/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * service's work, done in process on its certificate store with java.security. The store is a PKCS12 file made with
 * the JDK's keytool (stubs/make-zenzefi-store.sh): backend CA certificates, and issued under them diagnostic
 * authentication certificates with their private keys and SecOC IS certificates. A properties file beside it holds
 * the store's password and, for each diagnostic certificate, its user role name and number and whether it serves
 * central authentication. The store is the file that the system property zenzefi.store names (with its
 * .properties beside it), else the one in this jar (zenzefi/store.p12).
 */
package com.ixtatia.cebas.zenzefi.client.api.factory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.ixtatia.cebas.zenzefi.client.api.IZenZefi;
import com.ixtatia.cebas.zenzefi.client.api.model.CheckOwnershipResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertForCentralAuthenticationResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertIdRoleResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResultV2;
import com.ixtatia.cebas.zenzefi.client.api.model.SecOCISCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.ServerVersion;

final class LocalZenZefi implements IZenZefi {

    /** A certificate of the store, with its private key if the store holds one. */
    private final class Entry {
        final String alias;
        final X509Certificate cert;
        final PrivateKey key;

        Entry(String alias, X509Certificate cert, PrivateKey key) {
            this.alias = alias;
            this.cert = cert;
            this.key = key;
        }

        boolean isDiagCert() {
            return meta.containsKey(alias + ".role");
        }

        byte[] serialNumber() {
            byte[] serial = cert.getSerialNumber().toByteArray();
            // without the sign byte that a serial with its top bit set gets
            return serial[0] == 0 && serial.length > 1 ? Arrays.copyOfRange(serial, 1, serial.length) : serial;
        }

        String role() {
            return meta.getProperty(alias + ".role");
        }

        byte roleNumber() {
            return (byte) Integer.decode(meta.getProperty(alias + ".roleNumber")).intValue();
        }

        byte[] encoded() {
            try {
                return cert.getEncoded();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Properties meta = new Properties();
    private final List<Entry> entries = new ArrayList<>();

    LocalZenZefi() {
        String path = System.getProperty("zenzefi.store");
        try (InputStream store = path == null ? getClass().getResourceAsStream("/zenzefi/store.p12")
                : Files.newInputStream(Path.of(path));
                InputStream properties = path == null ? getClass().getResourceAsStream("/zenzefi/store.properties")
                        : Files.newInputStream(Path.of(path.replaceFirst("\\.p12$", "") + ".properties"))) {
            meta.load(properties);
            char[] password = meta.getProperty("password").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(store, password);
            for (String alias : Collections.list(ks.aliases())) {
                entries.add(new Entry(alias, (X509Certificate) ks.getCertificate(alias),
                        (PrivateKey) ks.getKey(alias, password)));
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("cannot load the ZenZefi store " + (path == null ? "of the jar" : path), e);
        }
    }

    /** The subject key identifier: extension 2.5.29.14 is an OCTET STRING that holds the identifier's OCTET STRING. */
    private static byte[] subjectKeyIdentifier(X509Certificate cert) {
        byte[] ext = cert.getExtensionValue("2.5.29.14");
        return ext == null ? null : Arrays.copyOfRange(ext, 4, ext.length);
    }

    private Entry backend(byte[] skid) {
        return entries.stream().filter(e -> Arrays.equals(subjectKeyIdentifier(e.cert), skid)).findFirst()
                .orElse(null);
    }

    /** Whether the certificate is signed by the backend CA's key (and is not the CA itself). */
    private static boolean issuedBy(X509Certificate cert, Entry backend) {
        try {
            cert.verify(backend.cert.getPublicKey());
            return !cert.equals(backend.cert);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /** The diagnostic certificates issued under the backend with this subject key identifier. */
    private List<Entry> diagCerts(byte[] skid) {
        Entry backend = backend(skid);
        List<Entry> found = new ArrayList<>();
        for (Entry e : entries) {
            if (backend != null && e.isDiagCert() && issuedBy(e.cert, backend)) {
                found.add(e);
            }
        }
        return found;
    }

    private Entry diagCert(byte[] skid, byte[] serialNumber) {
        BigInteger serial = new BigInteger(1, serialNumber);
        return diagCerts(skid).stream().filter(e -> e.cert.getSerialNumber().equals(serial)).findFirst().orElse(null);
    }

    /** A certificate for central or for local authentication; role number 0 asks for no particular role. */
    private Entry diagCert(byte[] skid, boolean central, byte userRole) {
        return diagCerts(skid).stream()
                .filter(e -> Boolean.parseBoolean(meta.getProperty(e.alias + ".central")) == central)
                .filter(e -> userRole == 0 || e.roleNumber() == userRole).findFirst().orElse(null);
    }

    @Override
    public ServerVersion checkVersionV2() {
        return new ServerVersion("in-process stand-in");
    }

    /** The store's certificates carry no vehicle or ECU scope, so VIN and ECU select nothing. */
    @Override
    public GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin, String ecu, byte userRole) {
        Entry e = diagCert(backendCertSkid, false, userRole);
        return e == null ? null
                : new GetDiagCertResultV2(new GetDiagCertResult(e.encoded(), e.serialNumber()),
                        e.role().getBytes(StandardCharsets.UTF_8), e.roleNumber());
    }

    @Override
    public GetDiagCertForCentralAuthenticationResult getDiagCertForCentralAuthenticationV2(byte[] backendCertSkid,
            String vin) {
        Entry e = diagCert(backendCertSkid, true, (byte) 0);
        return e == null ? null
                : new GetDiagCertForCentralAuthenticationResult(e.encoded(), e.serialNumber(), e.role(),
                        e.roleNumber());
    }

    @Override
    public GetDiagCertIdRoleResult getDiagCertIdRoleV2(byte[] backendSubjectKeyIdentifier, byte[] serialNumber) {
        Entry e = diagCert(backendSubjectKeyIdentifier, serialNumber);
        return e == null ? null
                : new GetDiagCertIdRoleResult(e.role().getBytes(StandardCharsets.UTF_8), e.roleNumber());
    }

    /** Signs the challenge with the private key of the diagnostic certificate. */
    @Override
    public CheckOwnershipResult checkOwnershipV2(byte[] challenge, byte[] backendCertSkid, byte[] diagCertSerialNo) {
        Entry e = diagCert(backendCertSkid, diagCertSerialNo);
        if (e == null || e.key == null) {
            return null;
        }
        try {
            Signature signature = Signature.getInstance(e.key.getAlgorithm());
            signature.initSign(e.key);
            signature.update(challenge);
            return new CheckOwnershipResult(signature.sign());
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * The SecOC IS certificate of an ECU: for a tester holding a diagnostic certificate of the backend, and an ECU
     * certificate issued by that backend, the store's certificate of the backend for the ECU certificate's key.
     */
    @Override
    public SecOCISCertResult secOCISV2(byte[] certificate, byte[] backendCertSkid, byte[] diagCertSerialNo,
            String ecu, String vin) {
        Entry backend = backend(backendCertSkid);
        if (backend == null || diagCert(backendCertSkid, diagCertSerialNo) == null) {
            return null;
        }
        X509Certificate ecuCert;
        try {
            ecuCert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(certificate));
        } catch (GeneralSecurityException e) {
            return null;
        }
        if (!issuedBy(ecuCert, backend)) {
            return null;
        }
        for (Entry e : entries) {
            if (e.key == null && !e.isDiagCert() && issuedBy(e.cert, backend)
                    && Arrays.equals(e.cert.getPublicKey().getEncoded(), ecuCert.getPublicKey().getEncoded())) {
                return new SecOCISCertResult(e.serialNumber(), e.encoded(), "OK");
            }
        }
        return null;
    }
}
