package com.ixtatia.odxjobs.common;

import asam.d.MCDLogicalLink;

import com.ixtatia.odxjobs.protocol.Protocols;

public final class NegResponseResolver {

	private NegResponseResolver() {

	}

	/**
	 * Returns the negative response description for the given NRC
	 * 
	 * @param link
	 * @param nrc
	 * @return
	 */
	public final static String getNrcDescription(MCDLogicalLink link, int nrc) {
		// The text comes from the protocol of the given link, so the same NRC can be described
		// differently per link.
		return Protocols.getProtocol(link).getNrcDescription(nrc);
	}
}
