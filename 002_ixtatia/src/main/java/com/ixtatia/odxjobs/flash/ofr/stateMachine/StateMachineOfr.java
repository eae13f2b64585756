/*
 * Holds two independent nested state enums; ReprogrammingState is the type the master interface's
 * fingerprint shadow read returns.
 */
package com.ixtatia.odxjobs.flash.ofr.stateMachine;

public class StateMachineOfr {
    public enum OfrState {
        ReadyForActivate,
        UpdateActivated,
        SoftwareRollBack,
        CleanupRunning,
        SWMismatch,
        ReadyForUpdate, 
        ReadyForReprogram,
        ReadyForInstall,
        Error;
    }
    /**
     * Same nine states as OfrState in another order, so ordinals don't match, and the rollback
     * constant's capitalisation differs.
     */
    public enum ReprogrammingState {
    	UpdateActivated,
    	Error,
    	ReadyForUpdate,
    	ReadyForReprogram,
    	ReadyForInstall,
    	SWMismatch,
    	ReadyForActivate,
    	CleanupRunning,
    	SoftwareRollback;
    }
}
