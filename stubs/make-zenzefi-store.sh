#!/bin/sh
# Makes the certificate store of the stand-in ZenZefi (README, "Stand-ins") with the JDK's keytool, in
# src/main/resources/zenzefi or the folder given: a backend CA; issued under it two diagnostic authentication
# certificates with their keys, one for local and one for central authentication; and for an example ECU its
# ECU certificate (printed, outside the store) and its SecOC IS certificate. The keys are Ed25519, whose
# signatures are deterministic, so an ECU description can list the proof of ownership that its challenge asks for.
# It then prints what the example ECUs answer: the backend's subject key identifier; for each diagnostic
# certificate its serial number, its length and bytes, and its signature of the challenge; and the ECU certificate.
# New keys mean new bytes: the descriptions under examples/ and 001_com/src/test/resources must then take them.
set -e
out=${1:-$(dirname "$0")/src/main/resources/zenzefi}
challenge=${CHALLENGE:-3C 7A 91 E4 05 B8 2D 6F 10 C3 58 A7 E2 49 9B 04}
tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT
pw=zenzefi
ks="-keystore $out/store.p12 -storepass $pw -storetype PKCS12"
mkdir -p "$out"
# valid from 2025 for a hundred years
valid() { keytool "$@" -startdate "2025/01/01 00:00:00" -validity 36500; }
rm -f "$out/store.p12"

valid -genkeypair $ks -alias backend -keyalg Ed25519 -dname "CN=Backend CA" -ext bc:c
for alias in diag-local diag-central; do
    valid -genkeypair $ks -alias $alias -keyalg Ed25519 -dname "CN=$alias"
    keytool -certreq $ks -alias $alias -file "$tmp/$alias.csr"
    valid -gencert $ks -alias backend -infile "$tmp/$alias.csr" -outfile "$tmp/$alias.cer"
    keytool -importcert $ks -alias $alias -file "$tmp/$alias.cer" -noprompt
done
# the ECU's key stays with the ECU; the backend certifies it twice
eks="-keystore $tmp/ecu.p12 -storepass $pw -storetype PKCS12"
valid -genkeypair $eks -alias ecu -keyalg Ed25519 -dname "CN=ExampleEcu"
keytool -certreq $eks -alias ecu -file "$tmp/ecu.csr"
valid -gencert $ks -alias backend -infile "$tmp/ecu.csr" -outfile "$tmp/ecu-cert.der"
valid -gencert $ks -alias backend -infile "$tmp/ecu.csr" -dname "CN=ExampleEcu SecOC IS" \
    -outfile "$tmp/secocis.cer"
keytool -importcert $ks -alias secocis-exampleecu -file "$tmp/secocis.cer" -noprompt

cat > "$out/store.properties" <<PROPERTIES
# The stand-in ZenZefi's store.p12 (made by stubs/make-zenzefi-store.sh): its password, and for each diagnostic
# authentication certificate its user role name and number and whether it serves central authentication.
password=$pw
diag-local.role=Development ENHANCED
diag-local.roleNumber=3
diag-local.central=false
diag-central.role=After-Sales STANDARD
diag-central.roleNumber=2
diag-central.central=true
PROPERTIES

cat > "$tmp/Print.java" <<'JAVA'
import java.nio.file.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.*;

class Print {
    public static void main(String[] a) throws Exception {
        HexFormat hex = HexFormat.ofDelimiter(" ").withUpperCase();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(Files.newInputStream(Path.of(a[0])), a[1].toCharArray());
        byte[] skid = ((X509Certificate) ks.getCertificate("backend")).getExtensionValue("2.5.29.14");
        System.out.println("backend SKID:  " + hex.formatHex(skid, 4, skid.length));
        for (String alias : new String[] { "diag-local", "diag-central" }) {
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
            Signature s = Signature.getInstance("Ed25519");
            s.initSign((PrivateKey) ks.getKey(alias, a[1].toCharArray()));
            s.update(hex.parseHex(a[2]));
            byte[] der = cert.getEncoded();
            byte[] serial = cert.getSerialNumber().toByteArray();
            System.out.println(alias + " serial:      " + hex.formatHex(serial));
            System.out.printf("%s certificate: %04X %s%n", alias, der.length, hex.formatHex(der));
            System.out.println(alias + " signature:   " + hex.formatHex(s.sign()));
        }
        System.out.println("ECU certificate: " + hex.formatHex(Files.readAllBytes(Path.of(a[3]))));
    }
}
JAVA
java "$tmp/Print.java" "$out/store.p12" $pw "$challenge" "$tmp/ecu-cert.der"
