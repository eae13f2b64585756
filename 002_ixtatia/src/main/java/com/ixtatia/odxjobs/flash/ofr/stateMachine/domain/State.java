/*
 * Four lifecycle states; declaration order gives DRAFT ordinal 0 through IN_CHANGE 3.
 */
package com.ixtatia.odxjobs.flash.ofr.stateMachine.domain;

/**
 * OFR Lifecycle States
 *
 */
public enum State {
    DRAFT,
    IN_APPROVAL,
    APPROVED,
    IN_CHANGE
}
