package com.ixtatia.odxjobs.flash.ofr.stateMachine;

/**
 * OFR Lifecycle Events
 *
 */
public enum Event {
    /**
     * Declares no constants, so values() returns an empty array.
     */
    ;
}
