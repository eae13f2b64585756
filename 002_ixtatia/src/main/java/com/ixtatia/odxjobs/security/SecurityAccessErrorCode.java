/*
 * Defines ten shared ErrorCode constants for security access failures, each pairing a fixed number
 * from 70 to 79 with a readable message; the numbers run without gaps in declaration order.
 */
package com.ixtatia.odxjobs.security;

import com.ixtatia.odxjobs.common.ErrorCode;

/**
 * Holds only static final constants and keeps no instance state; the final modifier stops
 * subclassing.
 */
public final class SecurityAccessErrorCode {

    public static final ErrorCode NoDllAvailable = new ErrorCode(70, "There is no Security Access DLL/JAR available to load.");
    public static final ErrorCode TooManyDllsAvailable =
            new ErrorCode(71, "Only one Security Access DLL/JAR is allowed.");
    public static final ErrorCode DllCouldNotBeLoaded =
            new ErrorCode(72, "Security Access DLL/JAR could not be loaded.");
    public static final ErrorCode SecAccessTypeNotAvailable =
            new ErrorCode(73, "Security Access Type not available.");
    /**
     * Codes 74 and 75 form a pair, one for a seed-length and one for a key-length mismatch, so
     * their messages differ only in that word.
     */
    public static final ErrorCode DifferentSeedLengthInfo =
            new ErrorCode(74, "Seed length from ODX and DLL/JAR are different.");
    public static final ErrorCode DifferentKeyLengthInfo = new ErrorCode(75, "Key length from ODX and DLL/JAR are different.");
    public static final ErrorCode FailedToReceiveSeed = new ErrorCode(76, "Error requesting seed.");
    public static final ErrorCode FailedToCalculateKey = new ErrorCode(77, "Error calculating key.");
    public static final ErrorCode FailedToSetOutputParameter = new ErrorCode(78, "Failed to set output parameter.");
    public static final ErrorCode MissingInputParameter = new ErrorCode(79, "Input parameter Active Logical Block is missing or has no value.");

}
