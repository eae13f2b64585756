/*
 * Outcome values whose names MasterOfrFlashJob writes as text into its OfrState output.
 */
package com.ixtatia.odxjobs.flash.ofr;

public enum OfrResponseState {
	readyForActivation,
	
	recoverableInterrupt,
	
	fatalError,
	
	notRelevant
}
