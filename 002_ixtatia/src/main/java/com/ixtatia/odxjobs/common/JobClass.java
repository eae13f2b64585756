/*
 * Maps job class names to integer codes and back.
 */
package com.ixtatia.odxjobs.common;

public enum JobClass {
	Reserved(0x00), DiagJob(0x01), ReprogrammingJob(0x02), CoOpReprogrammingJob(
			0x03), VariantcodingJob(0x04), ProtocolJob(0x05), Invalid(0x06);

	private int value = 0;

	private JobClass(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Linear search: forCode(2) gives ReprogrammingJob, while a code outside 0 to 6 gives null.
	 */
	public static JobClass forCode(int code) {
		for (JobClass jc : JobClass.values()) {
			if (jc.getValue() == code)
				return jc;
		}
		return null;
	}

	/**
	 * Formats as "JobClass: 2 = ReprogrammingJob".
	 */
	public String toString() {
		return getClass().getSimpleName().concat(": ")
				.concat(Integer.toString(value)).concat(" = ").concat(name());
	}
}
