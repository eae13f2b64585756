/*
 * Loads the flash job's config.xml from the jar through JAXB and turns it into the runtime objects
 * a flash job uses. The constructor reads and unmarshals the file once into the public field fc,
 * which the lookup methods then read. getDiagVariants expands each Config entry into one
 * BootloaderDescriptor per variant pattern, keyed by the pattern's hex match value, loading SWIL
 * binaries and looking up communication parameters on the link along the way.
 * getActiveLogicalBlock matches the running job's short name against the block table. Both of
 * these write default values for missing optional flags back into the shared JAXB objects.
 */
package com.ixtatia.odxjobs.flash.cfg;

import asam.d.MCDException;
import asam.d.MCDJob;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequestParameters;

import com.ixtatia.odxjobs.common.AbstractSingleEcuJob;
import com.ixtatia.odxjobs.common.comparam.ComParam;
import com.ixtatia.odxjobs.common.errorcodes.OdxJobErrorCodes;
import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.exception.JobException;
import com.ixtatia.odxjobs.flash.AbstractFlashJob;
import com.ixtatia.odxjobs.flash.BootloaderDescriptor;
import com.ixtatia.odxjobs.flash.Swil;
import com.ixtatia.odxjobs.flash.cfg.jaxb.CompressData;
import com.ixtatia.odxjobs.flash.cfg.jaxb.Config;
import com.ixtatia.odxjobs.flash.cfg.jaxb.FlashjobConfig;
import com.ixtatia.odxjobs.flash.cfg.jaxb.LogicalBlock;
import com.ixtatia.odxjobs.flash.cfg.jaxb.SecurityDll;
import com.ixtatia.odxjobs.flash.cfg.jaxb.VariantPattern;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class FlashConfigHelper {

	private Logger log;
	private MCDLogicalLink link;
	public FlashjobConfig fc = null;
	MCDJob apiObject;

	/**
	 * Builds a JAXB context for the generated package with this class's loader, unmarshals the
	 * stream and unwraps the root JAXBElement. A JAXBException becomes an InternalJobException
	 * with ErrorCOMMON_ERROR. The stream is left open for the caller to close.
	 */
	public final FlashjobConfig getConfigClass(InputStream is)
			throws FileNotFoundException, JobException {
		try {
			JAXBContext jc = JAXBContext.newInstance(
					"com.ixtatia.odxjobs.flash.cfg.jaxb", getClass()
							.getClassLoader());
			Unmarshaller u = jc.createUnmarshaller();
			JAXBElement j = (JAXBElement) u.unmarshal(is);
			return (com.ixtatia.odxjobs.flash.cfg.jaxb.FlashjobConfig) j
					.getValue();
		} catch (JAXBException e) {
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"Error loading xml-config file " + e.getMessage());
		}
	}

	/**
	 * Opens config.xml from the jar a second time and writes each line at FINEST. Any error is
	 * only printed, so the dump can never stop construction.
	 */
	public void logConfigFile() {
		// output config file into log
		try {

			InputStream is = AbstractSingleEcuJob.retriveFileFromJar(getClass(), "config.xml");
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line = null;
			while ((line = br.readLine()) != null) {
				log.finest("XML:" + line);
			}
			br.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The finally block closes the stream even when unmarshalling throws. The dump only runs when
	 * FINEST is enabled, because it reads the whole file again.
	 */
	public FlashConfigHelper(MCDRequestParameters inputParams,
			MCDJob apiObject, MCDLogicalLink link, Logger log)
			throws Exception, JobException {

		InputStream is = null;

		this.apiObject = apiObject;
		this.link = link;
		this.log = log;

		is = AbstractSingleEcuJob.retriveFileFromJar(getClass(), "config.xml");
		try {
			fc = getConfigClass(is);
		} finally {
			is.close();
		}
		if (log.isLoggable(Level.FINEST)) {
			logConfigFile();
		}
		log.fine("xml sucessfully loaded");
		log.fine("Used XML-Schemaversion: " + fc.getSchemaVersion());

	}

	/**
	 * Converts signed Java bytes to unsigned values 0..255. For example, byte -1 becomes -1 + 256
	 * = 255, while 127 stays 127.
	 */
	int[] getIntArrayFromByte(byte[] bytes) {
		int out[] = new int[bytes.length];
		for (int x = 0; x < bytes.length; x++) {
			if (bytes[x] < 0) {
				out[x] = bytes[x] + 256;
			} else {
				out[x] = bytes[x];
			}
		}
		return out;
	}

	/**
	 * Returns the value of the first workaround whose type equals name, ignoring case. Returns
	 * null when there is no workarounds section or no type matches.
	 */
	public String getWorkAround(String name,
			com.ixtatia.odxjobs.flash.cfg.jaxb.Config config) {
		if (config.getWorkarounds() == null) {
			return null;
		}
		for (com.ixtatia.odxjobs.flash.cfg.jaxb.Workaround w : config
				.getWorkarounds().getWorkaround()) {
			if (w.getType().equalsIgnoreCase(name)) {
				return w.getValue();
			}
		}
		return null;

	}

	/**
	 * The array length is taken from available(), so the result holds as many values as the stream
	 * reported at that moment. Each value comes from read() and so lies in 0..255, or is -1 at end
	 * of stream.
	 */
	int[] loadBinToIntArray(InputStream stream) throws Exception {

		int length = stream.available();
		int data[] = new int[length];

		for (int x = 0; x < data.length; x++) {
			data[x] = stream.read();
		}
		return data;
	}

	/**
	 * CRC and signature stay null when absent from the config, and otherwise become unsigned int
	 * arrays. The binary named by getSwilFile is read from the jar, and try-with-resources closes
	 * it.
	 */
	Swil retriveFlashSwil(com.ixtatia.odxjobs.flash.cfg.jaxb.Swil sw) throws Exception {

		long startAddress = sw.getStartAddress();
		int swilData[] = null;
		int crcData[] = null;
		int signatureData[] = null;

		if (sw.getCrc() != null) {
			crcData = getIntArrayFromByte(sw.getCrc());

		}
		if (sw.getSignature() != null) {
			signatureData = getIntArrayFromByte(sw.getSignature());
		}

		try (InputStream swil = AbstractSingleEcuJob.retriveFileFromJar(getClass(),
				sw.getSwilFile())) {
			swilData = loadBinToIntArray(swil);
		}
		return new Swil(startAddress, swilData, crcData, signatureData);
	}

	public Hashtable<Integer, BootloaderDescriptor> getDiagVariants()
			throws JobException {

		Hashtable<Integer, BootloaderDescriptor> diagVariants = new Hashtable<Integer, BootloaderDescriptor>();

		try {

			// Missing flags default to false, except certificate-based security, which defaults to
			// true. The defaults are written into the shared Config objects, so later readers of
			// fc see them too.
			for (Config co : fc.getConfig()) {

				if (co.isIsZkb() == null) {
					co.setIsZkb(false);
				}

				if (co.isSupportsStateFlash() == null) {
					co.setSupportsStateFlash(false);
				}

				if (co.isZeroLengthParameter() == null) {
					co.setZeroLengthParameter(false);
				}

				if (co.isDisableResumeable() == null) {
					co.setDisableResumeable(false);
				}

				if (co.isCertificateBasedSecurity() == null) {
					co.setCertificateBasedSecurity(true);
				}

				// swils stays null when the entry has no swils section; otherwise it is filled in
				// list order.
				Swil swils[] = null;
				if (co.getSwils() != null) {
					swils = new Swil[co.getSwils().getSwil().size()];
					int x = 0;
					for (com.ixtatia.odxjobs.flash.cfg.jaxb.Swil sw : co
							.getSwils().getSwil()) {
						swils[x] = retriveFlashSwil(sw);
						x++;
					}
				}

				ArrayList<ComParam> comParamSet = null;
				if (co.getComparams() != null) {
					comParamSet = new ArrayList<ComParam>();
					for (com.ixtatia.odxjobs.flash.cfg.jaxb.Comparam com : co
							.getComparams().getComparam()) {

						// A comparam whose lookup throws is logged and skipped, so the descriptor
						// still gets the remaining parameters instead of the whole load failing.
						try {
							comParamSet.add(ComParam.lookUpComParam(
									com.getParameter(), com.getValue(), link));
						} catch (Exception e) {
							log.warning("unable to set comparameter "
									+ com.getParameter() + " with value "
									+ com.getValue());
						}
					}
				}

				// valueOf throws for a string that names no enum constant, and the outer catch
				// reports that as a config error.
				AbstractFlashJob.SecurityClass sec = AbstractFlashJob.SecurityClass.valueOf(co
						.getSecurityClass());
				AbstractFlashJob.ProductionStatus prod = AbstractFlashJob.ProductionStatus.valueOf(co
						.getUsedSecurityElement());
				AbstractFlashJob.Revision rev = AbstractFlashJob.Revision.valueOf(co.getFblRevision());

				for (VariantPattern pat : co.getVariantPatterns()
						.getVariantPattern()) {

					// Only the first match service and its first parameter are read, and a second
					// parameter in that service aborts the load. For example, "0x1A" becomes "1A"
					// and parses to 26.
					String st = pat.getMatchService().get(0)
							.getMatchParameters().getMatchParameter().get(0)
							.getValue();

					if (pat.getMatchService().get(0).getMatchParameters()
							.getMatchParameter().size() > 1) {
						throw new Exception(
								"multiple matchparameter are not allowed, use multiple variantpattern instead");
					}

					st = st.replaceAll("0x", "");

					int id = Integer.parseInt(st, 16);

					String saDll = null;
					// The key length is 4 unless a security DLL entry supplies its own.
					int keyLength = 4;
					SecurityDll sa = co.getSecurityDll();
					if (sa != null) {
						saDll = sa.getDllName();
						keyLength = sa.getKeyLength();
					}

					// A ZKB variant may have neither a DLL nor a security element, while a non-ZKB
					// variant needs at least one of them.
					if (co.isIsZkb()) {
						if (saDll != null || co.getSecurity() != null) {
							throw new InternalJobException(
									OdxJobErrorCodes.ErrorFILE_ERROR,
									"Variant "
											+ co.getName()
											+ " has a security DLL and is marked as ZKB this is not allowed");
						}
					} else {
						if (saDll == null && co.getSecurity() == null) {
							throw new InternalJobException(
									OdxJobErrorCodes.ErrorFILE_ERROR,
									"Variant "
											+ co.getName()
											+ " no DLL has been specified even though ecu is not zkb");
						}
					}
					// Descriptors built from the same Config share its swils array, comParamSet
					// list and Config object.
					BootloaderDescriptor bd = new BootloaderDescriptor(saDll,
							sec, prod, swils, comParamSet, rev, co.getName());
					bd.setFlashjobConfig(co);
					bd.setBlockTable(fc.getBlockTable());

					if (co.isEnableRetry() != null) {
						bd.useRetryMechanism = co.isEnableRetry();
					}

					if (co.isSendCrc() != null && co.isSendCrc() == false) {
						bd.setSendCrc(false);
					}

					if (co.getCompressData() != null) {
						CompressData cd = co.getCompressData();
						bd.setUseCompression(true);
						bd.setCompressionAlgo(cd.getPluginName());
					}
					if (co.isZeroLengthParameter()){
						bd.setZeroLengthParameter(true);
					}
					if (co.isDisableResumeable()){
						bd.setDisableResumeable(true);
					}
					bd.setKeyLength(keyLength);
					
					if (co.isSupportsStateFlash()){
						bd.setSupportsStateFlash(true);
					}
					if (co.getSecurity() != null) {
						bd.setSecurity(co.getSecurity());
					}

					// A later pattern with the same id replaces the earlier descriptor in the
					// table.
					diagVariants.put(id, bd);
				}
			}

			return diagVariants;
		} catch (Exception e) {
			// Any failure in the loop, such as a bad hex string or enum name, is reported with
			// ErrorCOMMON_ERROR and the original message.
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR,
					"unable to access FBL variant in config exception: "
							+ e.getMessage());
		}
	}

	/**
	 * The wait is read only from the first Config entry, and 0 is returned when it is not set.
	 */
	public int getWaitTimeHardwareReset() {

		if (fc.getConfig().get(0).getWaitAfterReset() != null) {
			return fc.getConfig().get(0).getWaitAfterReset();
		}
		return 0;
	}

	/**
	 * Blocks are visited in table order and the first whose job name equals the job's short name,
	 * ignoring case, is returned. Every block visited up to the match gets defaults written back:
	 * inApplication false and block type Application.
	 */
	public LogicalBlock getActiveLogicalBlock() throws JobException {
		try {
			String jobName = apiObject.getDbObject().getShortName();

			for (LogicalBlock lb : fc.getBlockTable().getLogicalBlock()) {

				if (lb.isInApplication() == null) {
					lb.setInApplication(false);
				}

				if (lb.getBlockType() == null){
					lb.setBlockType(AbstractFlashJob.BlockType.Application.toString());
				}
				if (lb.getJobName().equalsIgnoreCase(jobName)) {
					return lb;
				}
			}

			// The message lists every block's job name, each followed by ", ", so that a caller
			// can pick a valid short name.
			String er = "unable to find blockid, use one of the following shortnames:";
			for (LogicalBlock lb : fc.getBlockTable().getLogicalBlock()) {
				er += lb.getJobName() + ", ";
			}

			log.info(er);
			throw new InternalJobException(OdxJobErrorCodes.ErrorCOMMON_ERROR, er);
		} catch (MCDException mcd) {
			// An MCDException from reading the job's short name keeps its own error in the
			// InternalJobException.
			throw new InternalJobException(mcd.getError(),
					"unable to retrive logical Block");
		}
	}

	public byte getActiveLogicalBlockId() throws JobException {
		// The cast keeps only the low 8 bits; for example, block id 300 becomes 44.
		return (byte) getActiveLogicalBlock().getBlockId();
	}
}
