package com.ixtatia.odxjobs.protocol;

/**
 * Empty interface with no members, implemented by four of the protocol classes.
 */
public interface ProtocolRenault
{

}
