/*
 * Stand-in for the ZenZefi client (the local certificate service and its client jar are not available here): the target
 * of a certificate replacement. No job of the project replaces certificates, so it names none.
 */
package com.ixtatia.cebas.zenzefi.client.api.model;

public enum ReplacementTarget {
}
