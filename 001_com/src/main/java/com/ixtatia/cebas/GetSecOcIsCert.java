/*
 * Reads the ECU_Certificate input, then reads the backend subject key identifier, the diagnostic
 * certificate serial number and the VIN from the ECU through comObject. It passes these, with the
 * ECU short name, to secOCISV2 and writes the returned SecOC IS certificate into the first
 * response parameter. The two job positions bracket the ECU reads and the certificate request.
 */
package com.ixtatia.cebas;

import asam.d.MCDException;

import com.ixtatia.cebas.zenzefi.client.api.model.SecOCISCertResult;
import com.ixtatia.odxjobs.common.AbstractDiagJob;
import com.ixtatia.odxjobs.common.JobClass;
import com.ixtatia.odxjobs.common.JobPosition;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;

/**
 * Gets the SecOC IS certificate for the given ECU certificate from ZenZefi and reports it as the first output
 * parameter.
 */
public class GetSecOcIsCert extends AbstractDiagJob {

	private static final JobPosition READ_ECU_DATA = new JobPosition(1, "ReadEcuData",
			"Read backend subject key identifier, diagnostic certificate serial number and VIN from ECU");
	private static final JobPosition GET_SECOC_IS_CERT = new JobPosition(2, "GetSecOcIsCert",
			"Get SecOC IS certificate from ZenZefi");

	@Override
	public void executeJobTask() throws JobException {
		try {
			// This is read before any job position is set; an MCDException here is wrapped by the
			// catch at the end.
			byte[] ecuCertificate = inputParams.getItemByName("ECU_Certificate").getValue().getBytefield();

			setJobPosition(READ_ECU_DATA);
			ZenZefi zz = new ZenZefi(mcdLink, log, getEcuShortName());
			byte[] skid = zz.getBackendSubjectKeyIdentifier(comObject);
			byte[] serialNumber = zz.getDiagCertSerialNo(comObject);
			// The VIN bytes are decoded with the platform default charset.
			String vin = new String(zz.getVinFromEcu(comObject));
			setJobPositionEnd(READ_ECU_DATA);

			setJobPosition(GET_SECOC_IS_CERT);
			SecOCISCertResult result = zz.secOCISV2(ecuCertificate, skid, serialNumber, getEcuShortName(), vin);
			// A null result fails the job while GET_SECOC_IS_CERT is still the current position.
			if (result == null) {
				throw new InternalJobException(CebasErrorCodes.ZENZEFI_GET_SECOCIS_CERT_FAILED)
						.addVendorCodeDesc("No SecOC IS certificate for the ECU certificate.");
			}
			// This writes by index, so the certificate must be the job's first response parameter.
			responseParameters.getItemByIndex(0).setValue(createValue(3, result.getSecOCISCert()));
			setJobPositionEnd(GET_SECOC_IS_CERT);
		} catch (MCDException e) {
			throw new InternalJobException(e.getError());
		}
	}

	@Override
	public JobClass getJobClass() {
		return JobClass.CebasJob;
	}

}
