/*
 * Annotation with four required string elements: service, request parameters, response parameters,
 * relevance.
 */
package com.ixtatia.odxjobs.common;

public @interface ServiceAnnotation {
	String service();
	String requestParameters();
	String responseParameters();
	String relevantFor();
}
