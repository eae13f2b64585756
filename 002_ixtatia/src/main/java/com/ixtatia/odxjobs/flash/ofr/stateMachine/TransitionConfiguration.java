package com.ixtatia.odxjobs.flash.ofr.stateMachine;

/**
 * OFR Lifecycle transitions
 *
 */
public enum TransitionConfiguration {
    /**
     * Declares no constants, so values() returns an empty array.
     */
    ;
}
