/*
 * Wraps one flash session from the MCD database together with the configured logical-block table,
 * and answers questions about the session's first data block: which securities carry a byte-field
 * signature or checksum, which checksum or signature to use, which logical block id the session
 * maps to, and the compatibility bytes from an own-ident. getChecksum builds on getChecksums, and
 * getRelevantSignature builds on getSignaturs; each reads only the securities of data block index
 * 0. The block table is held by reference and searched on every getLogicalblockId call. toString
 * also calls it and shows "unknown" when no block matches.
 */
package com.ixtatia.odxjobs.flash.uds.flashEngine;

import asam.d.MCDDbFlashSecurities;
import asam.d.MCDDbFlashSecurity;
import asam.d.MCDDbFlashSession;
import asam.d.MCDException;
import asam.d.MCDValue;

import com.ixtatia.odxjobs.exception.InternalJobException;
import com.ixtatia.odxjobs.flash.AbstractFlashJob;
import com.ixtatia.odxjobs.flash.FlashPos;
import com.ixtatia.odxjobs.flash.cfg.jaxb.LogicalBlock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class FlashSessionWrapper {
    MCDDbFlashSession session;
    /**
     * Block table entries from the flash configuration, matched against the session's flash-job
     * short name by exact, case-sensitive comparison.
     */
    List<LogicalBlock> logicalBlocks;
    Logger logger;
    
    
    
    public FlashSessionWrapper (MCDDbFlashSession session, List<LogicalBlock> logicalBlocks) {
        this.session = session;
        this.logicalBlocks = logicalBlocks;
        this.logger = Logger.getLogger(this.getClass().getSimpleName());
    }
    
    @Override
    public String toString () {
        try {
            String blockId = "unknown";
            // A missing block id must not hide the name and key, so its failure is swallowed here
            // and "unknown" stays in the text.
            try {
                blockId = Integer.toString(getLogicalblockId());
            } catch (Exception e) {
                // Ignore
            }
            return "Name:" + session.getShortName() + " Key:" + session.getFlashKey() + " Block-ID:" + blockId;
        } catch (MCDException e) {
            e.printStackTrace();
            return "retrive error";
        } catch (Exception e) {
            e.printStackTrace();
            return "retrive error";
        }
        
    }
    
    /**
     * Collects, in database order, the securities of the first data block whose flashware
     * signature is present and a byte field. getRelevantSignature relies on that order when it
     * picks index 0 or 1.
     */
    public ArrayList<MCDDbFlashSecurity> getSignaturs () throws MCDException {
        MCDDbFlashSecurities secs = this.session.getDbDataBlocks().getItemByIndex(0).getDbSecurities();
        ArrayList<MCDDbFlashSecurity> list = new ArrayList<MCDDbFlashSecurity>();

        for (int i = 0; i < secs.getCount(); i++) {
            MCDDbFlashSecurity security = secs.getItemByIndex(i);
            MCDValue mcdFwSignature = security.getFlashwareSignature();
    
            // data type 3: byte field
            if (mcdFwSignature != null && mcdFwSignature.getDataType() == 3) {
                list.add(security);
            }
    
        }
        return list;
    }
    
    /**
     * Same filter as getSignaturs, applied to the flashware checksum instead, so one security can
     * appear in both lists.
     */
    public ArrayList<MCDDbFlashSecurity> getChecksums () throws MCDException {
        MCDDbFlashSecurities secs = this.session.getDbDataBlocks().getItemByIndex(0).getDbSecurities();
        ArrayList<MCDDbFlashSecurity> list = new ArrayList<MCDDbFlashSecurity>();
        
        for (int i = 0; i < secs.getCount(); i++) {
            MCDDbFlashSecurity security = secs.getItemByIndex(i);
            MCDValue mcdFwChecksum = security.getFlashwareChecksum();
    
            // data type 3: byte field
            if (mcdFwChecksum != null && mcdFwChecksum.getDataType() == 3) {
                list.add(security);
            }
    
        }
        return list;
    }

    /**
     * provides the correct checksum from list
     * @return the crc as byte []
     * @throws MCDException
     */

    public byte[] getChecksum () throws MCDException {
        ArrayList<MCDDbFlashSecurity> list = getChecksums();
        byte[] res = null;
        // Having no byte-field checksum at all yields null; validateCheckSums reports that as no
        // CRC found in the flash file.
        if (list.size() == 0) {
            return res;
        }
        // iterate through list and return the crc valid for target
        for (MCDDbFlashSecurity sec : list) {
            // Validity is compared case-insensitively, and the first match in list order wins.
            // Example: for the list [Source_CRC, Target_CRC], the second entry's bytes are
            // returned; for [Source_CRC] alone, the fallback below takes the first entry.
            if (sec.getValidity().getValueAsString().equalsIgnoreCase("Target_CRC")) {
                // we found one that should work
                res = sec.getFlashwareChecksum().getBytefield();
                break;
            }
        }
        // if no crc found so far take the first
        if (res == null) {
            res = list.get(0).getFlashwareChecksum().getBytefield();
        }
        
        return res;
    }
    
    public void checkSignatureLength (byte[] flashwareSignature, AbstractFlashJob.SecurityClass secClass) throws InternalJobException {
        // A null signature passes without a check. Only the three named classes have a fixed
        // length (20, 128 or 64 bytes); any other class passes whatever its length.
        if (flashwareSignature == null) {
            return;
        }
        switch (secClass) {
            case CLASS_C: {
                if (flashwareSignature.length != 20) {
                    throw new InternalJobException(FlashPos.FlashJobErrorSignatureLengthMismatch,
                            "Flashware signature has wrong size. Needs to be 20 bytes long but has " + flashwareSignature.length + " bytes.");
                }
                break;
            }
            case CLASS_CCC: {
                if (flashwareSignature.length != 128) {
                    throw new InternalJobException(FlashPos.FlashJobErrorSignatureLengthMismatch,
                            "Flashware signature has wrong size. Needs to be 128 bytes long but has " + flashwareSignature.length + " bytes.");
                }
                break;
            }
            case CLASS_CCCv2: {
                if (flashwareSignature.length != 64) {
                    throw new InternalJobException(FlashPos.FlashJobErrorSignatureLengthMismatch,
                            "Flashware signature has wrong size. Needs to be 64 bytes long but has " + flashwareSignature.length + " bytes.");
                }
                break;
            }
            default:
                // do nothing
                break;
        }



    }
    
    public byte[] getRelevantSignature (AbstractFlashJob.ProductionStatus status) throws MCDException {
        MCDDbFlashSecurity security = null;
        ArrayList<MCDDbFlashSecurity> securities = getSignaturs();
        logger.info("Amount of signatures found:" + securities.size());
        if (securities.size() == 0) {
            return null;
        }
        // With a single signature the status is ignored and that one is used. With two or more,
        // PRODUCTION takes the first and DEVELOPMENT the second, in getSignaturs order.
        if (status != null && securities.size() != 1) {
            if (status.equals(AbstractFlashJob.ProductionStatus.PRODUCTION)) {
                security = securities.get(0);
            } else if (status.equals(AbstractFlashJob.ProductionStatus.DEVELOPMENT)) {
                security = securities.get(1);
            }

        } else {
            security = securities.get(0);
        }
        // Validity is only logged, so failing to read it does not stop the signature from being
        // returned.
        try {
            logger.info("Validity for of signature:" + security.getValidity().getValueAsString());
        } catch (Exception e) {
            logger.info("unable to get validity for" + e.getMessage());
        }
        return security.getFlashwareSignature().getBytefield();
    }

    /**
     * Linear search in which the first block with a matching job name wins, so later duplicates
     * are never returned. No match throws a plain Exception naming the job and the flash key.
     */
    public int getLogicalblockId () throws Exception {
        String fj = session.getDbFlashJob().getShortName();
        for (LogicalBlock block : logicalBlocks) {
            if(block.getJobName().compareTo(fj) == 0) {
                return block.getBlockId();
            }
        }
        throw new Exception("Unable to find logical block in FJ blocktable with jobname " + fj + " in sesssion " + this.session.getFlashKey());    
    }
    
    /**
     * Returns the compatibility information, which resides in the "PreCheckInformation" Ownident
     * @return Compatibility information as byte array
     * @throws InternalJobException if the Ownident element cannot be read
     */
    public byte[] getCompatibility() throws InternalJobException {
        // Reads the first ident value of the own-ident named PreCheckInformation in data block 0.
        // MCD errors are rethrown with their error code and this session's toString text.
        byte[] result = null;
        try {
            MCDValue value = session.getDbDataBlocks().getItemByIndex(0).getDbOwnIdents()
                    .getItemByName("PreCheckInformation").getIdentValues().getItemByIndex(0);
            result = value.getBytefield();
        } catch (MCDException e) {
            throw new InternalJobException(e.getError(),
                    "Unable to get compatibility information from ownident 'PreCheckInformation' for session " + this.toString());
       }
        return result;
    }
    
    
    public static void main (String[] args) {
    }

}
