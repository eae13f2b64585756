/*
 * Enumerates request actions; declaration order fixes their ordinal values.
 */
package com.ixtatia.odxjobs.flash.ofr.stateMachine;

/**
 * OFR lifecycle Actions
 *
 */
public enum Action {
    SUBMIT_REQUEST,
    RESUBMIT_REQUEST,
    ASK_FOR_CHANGE,
    APPROVE_REQUEST;
}
