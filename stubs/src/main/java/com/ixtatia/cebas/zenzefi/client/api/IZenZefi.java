/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the
 * service's calls. Calls that no job of the project reaches throw UnsupportedOperationException naming themselves;
 * the factory's client answers the others.
 */
package com.ixtatia.cebas.zenzefi.client.api;

import java.util.List;

import com.ixtatia.cebas.zenzefi.client.api.model.CheckOwnershipResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetCertificateReplacementPackageExtendedResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetChainReplacementPackageResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertForCentralAuthenticationResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertIdRoleResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetDiagCertResultV2;
import com.ixtatia.cebas.zenzefi.client.api.model.GetEnhDiagCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.GetTimeCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.ImportCertificateInput;
import com.ixtatia.cebas.zenzefi.client.api.model.ReplacementTarget;
import com.ixtatia.cebas.zenzefi.client.api.model.SecOCISCertResult;
import com.ixtatia.cebas.zenzefi.client.api.model.SecureVariantCodingResult;
import com.ixtatia.cebas.zenzefi.client.api.model.ServerVersion;
import com.ixtatia.cebas.zenzefi.client.modelV1.DeleteCertificatesResult;
import com.ixtatia.cebas.zenzefi.client.modelV2.ZenZefiCreateSignatureInput;
import com.ixtatia.cebas.zenzefi.client.modelV2.ZenZefiCreateSignatureResult;
import com.ixtatia.cebas.zenzefi.client.modelV3.CurrentUserDetails;
import com.ixtatia.cebas.zenzefi.client.modelV3.ZenZefiCertificateSummary;

public interface IZenZefi {
    default ServerVersion checkVersionV2() {
        throw new UnsupportedOperationException("IZenZefi.checkVersionV2");
    }

    default GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertV2");
    }

    default GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertV2");
    }

    default GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, byte userRole) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertV2");
    }

    default GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin, String ecu) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertV2");
    }

    default GetDiagCertResultV2 getDiagCertV2(byte[] backendCertSkid, String vin, String ecu, byte userRole) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertV2");
    }

    default boolean checkActiveDiagCertV2(byte[] backendCertSkid, byte[] diagCertSerialNo) {
        throw new UnsupportedOperationException("IZenZefi.checkActiveDiagCertV2");
    }

    default CheckOwnershipResult checkOwnershipV2(byte[] challenge, byte[] backendCertSkid, byte[] diagCertSerialNo) {
        throw new UnsupportedOperationException("IZenZefi.checkOwnershipV2");
    }

    default SecureVariantCodingResult secureVariantCodingV2(byte[] codingData, byte[] backendCertSkid) {
        throw new UnsupportedOperationException("IZenZefi.secureVariantCodingV2");
    }

    default SecureVariantCodingResult secureVariantCodingV2(byte[] codingData, byte[] backendCertSkid, String vin,
            String ecu) {
        throw new UnsupportedOperationException("IZenZefi.secureVariantCodingV2");
    }

    default GetEnhDiagCertResult getEnhDiagCertV2(byte[] backendCertSkid, byte[] diagCertSerialNo, String ecu,
            String vin) {
        throw new UnsupportedOperationException("IZenZefi.getEnhDiagCertV2");
    }

    default GetTimeCertResult getTimeCertV2(byte[] backendCertSkid, byte[] nonce, String vin) {
        throw new UnsupportedOperationException("IZenZefi.getTimeCertV2");
    }

    default GetTimeCertResult getTimeCertV2(byte[] backendCertSkid, byte[] nonce, String vin, String ecu) {
        throw new UnsupportedOperationException("IZenZefi.getTimeCertV2");
    }

    default GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV2(byte[] ecuCert,
            ReplacementTarget target) {
        throw new UnsupportedOperationException("IZenZefi.getCertificateReplacementPackageV2");
    }

    default GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV2(byte[] ecuCert,
            ReplacementTarget target, byte[] targetBackendCertSkid, String uniqueEcuId) {
        throw new UnsupportedOperationException("IZenZefi.getCertificateReplacementPackageV2");
    }

    default GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV3(byte[] ecuCert) {
        throw new UnsupportedOperationException("IZenZefi.getCertificateReplacementPackageV3");
    }

    default GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV3(byte[] ecuCert,
            byte[] targetBackendCertSkid, String uniqueEcuId) {
        throw new UnsupportedOperationException("IZenZefi.getCertificateReplacementPackageV3");
    }

    default GetCertificateReplacementPackageExtendedResult getCertificateReplacementPackageV3(byte[] ecuCert,
            byte[] targetBackendCertSkid, String uniqueEcuId, String vin) {
        throw new UnsupportedOperationException("IZenZefi.getCertificateReplacementPackageV3");
    }

    default GetChainReplacementPackageResult getChainReplacementPackage(byte[] targetBackendCertSkid,
            byte[] sourceBackendCertSkid) {
        throw new UnsupportedOperationException("IZenZefi.getChainReplacementPackage");
    }

    default SecOCISCertResult secOCISV2(byte[] certificate, byte[] backendCertSkid, byte[] diagCertSerialNo,
            String ecu, String vin) {
        throw new UnsupportedOperationException("IZenZefi.secOCISV2");
    }

    default GetDiagCertForCentralAuthenticationResult getDiagCertForCentralAuthenticationV2(byte[] backendCertSkid,
            String vin) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertForCentralAuthenticationV2");
    }

    default GetDiagCertIdRoleResult getDiagCertIdRoleV2(byte[] backendSubjectKeyIdentifier, byte[] serialNumber) {
        throw new UnsupportedOperationException("IZenZefi.getDiagCertIdRoleV2");
    }

    default List<ZenZefiCreateSignatureResult> signaturesAllBackendsV2(
            ZenZefiCreateSignatureInput createSignatureInput) {
        throw new UnsupportedOperationException("IZenZefi.signaturesAllBackendsV2");
    }

    default CurrentUserDetails currentUserV2() {
        throw new UnsupportedOperationException("IZenZefi.currentUserV2");
    }

    default List<ZenZefiCertificateSummary> listCertificates() {
        throw new UnsupportedOperationException("IZenZefi.listCertificates");
    }

    default List<DeleteCertificatesResult> deleteCertificatesV1(String id) {
        throw new UnsupportedOperationException("IZenZefi.deleteCertificatesV1");
    }

    default void differentialUpdate() {
        throw new UnsupportedOperationException("IZenZefi.differentialUpdate");
    }

    default void importCertificates(List<ImportCertificateInput> certificates) {
        throw new UnsupportedOperationException("IZenZefi.importCertificates");
    }
}
