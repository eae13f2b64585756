/*
 * Wraps a negative ECU response into a job exception. The constructor reads the service name and
 * the request and response PDUs from the MCD objects, and takes the negative response code from
 * the first response. The protocol found for the logical link describes that code and maps it onto
 * a JobNrc, whose internal error code becomes this exception's. Failed MCD reads leave placeholder
 * text instead of stopping construction.
 */
package com.ixtatia.odxjobs.exception;

import asam.d.MCDException;
import asam.d.MCDLogicalLink;
import asam.d.MCDRequest;
import asam.d.MCDResult;

import com.ixtatia.odxjobs.common.JobNrc;
import com.ixtatia.odxjobs.common.Nrc;
import com.ixtatia.odxjobs.protocol.AbstractProtocol;
import com.ixtatia.odxjobs.protocol.Protocols;

public class NrcException extends JobException
{
    private JobNrc jobNrc;
    
    public NrcException(MCDRequest req, MCDResult result, MCDLogicalLink link)
    {
        super();
        StringBuffer msg = new StringBuffer();
        
        // Placeholders kept when reading the service name or the request PDU throws.
        String serviceSn = "?";
        String reqPdu = "[?]";
        
        try
        {
            serviceSn = result.getServiceShortName();
            reqPdu = req.getPDU().getValueAsString();
        }
        catch (MCDException e1)
        {
        }       
        
        // Null when the link's protocol matches no entry in Protocols: the NRC text is then
        // "n/a" and the job NRC UNKNOWN.
        AbstractProtocol p = Protocols.getProtocol(link);

        int nrc = this.getNrc(result);
        
        msg.append("Negative response received ");
        msg.append(serviceSn);
        msg.append(" PDU [");

        // A request PDU longer than 30 characters is cut to its first 30, followed by "... ".
        if (reqPdu.length() > 30)
        {
            reqPdu = reqPdu.substring(0, 30) + "... ";
        }
        
        msg.append(reqPdu);
        msg.append("] ");
                
        this.addVendorCodeDesc(msg.toString());
        
        String respPdu = "[";
        
        try
        {
            // Only the first response is shown; if reading it fails the brackets stay empty,
            // giving "[] ".
            respPdu += result.getResponses().getItemByIndex(0l).getResponseMessage().getValueAsString();
        }
        catch (MCDException e)
        {
        }
        
        respPdu += "] ";
        
        this.addVendorCodeDesc(respPdu + (p != null ? p.getNrcDescription(nrc) : "n/a"));
        
        this.jobNrc = p != null ? JobNrc.getJobNrcForNrc(nrc, p.getNrcMappingArray()) : JobNrc.UNKNOWN;
                       
        // Replaces the base default code with the one mapped from the NRC.
        this.internalErrorCode = this.jobNrc.internalErrorCode;
    }

    /**
     * Returns -1 when the result is null, the read fails or the message has fewer than 3 bytes;
     * the bytes 7F 22 31 give 0x31 = 49.
     */
    private final int getNrc(MCDResult result)
    {
        try
        {
            if (result == null)
            {
                return -1;
            }
            
            byte[] responseMsg = result.getResponses().getItemByIndex(0l).getResponseMessage().getBytefield();
            
            if (responseMsg.length < 3)
            {
                return -1;
            }
                           
            // A negative response is laid out as 0x7F, service id, code, so the NRC is the third
            // byte, masked so that codes above 0x7F stay positive.
            return responseMsg[2] & 0xFF;
        }
        catch (MCDException e)
        {
            return -1;
        }
    }

    public JobNrc getJobNrc()
    {
        return this.jobNrc;
    }
    
    public Nrc getEcuNrc()
    {
        return this.jobNrc.getEcuNrc();
    }
}
