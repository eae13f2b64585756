/*
 * Describes a numbered position with a short and a long text. Both lookups scan a caller-supplied
 * array for the first entry with the same pos. When nothing matches they fall back to "Unknown"
 * texts.
 */
package com.ixtatia.odxjobs.common;

/**
 * Represents an Position as it is used for the {@link Job}
 * 
 * 
 */
public class JobPosition {

	private String shortDescription;
	public String longDescription;
	public int pos;
	/**
	 * Shared fallback returned by getJobPositionForPos. It is a mutable public static with
	 * setters, so any change to it is seen by every caller that gets it.
	 */
	public static JobPosition UNKNOWN = new JobPosition(99, "Unknown", "Unknown JobPosition");

	public JobPosition(int pos, String shortDescribtion, String longDescribtion) {
		this.pos = pos;
		this.shortDescription = shortDescribtion;
		this.longDescription = longDescribtion;
	}

	/**
	 * Takes the descriptions from the entry of the given list with the same
	 * position
	 * 
	 * @param pos
	 * @param jobPos
	 */
	public JobPosition(final int pos, JobPosition[] jobPos) {
		// Copies the texts, so later setter calls on the list entry don't change this object. For
		// example, pos 3 absent from the list keeps pos 3 with the "Unknown" texts.
		this.pos = pos;
		for (JobPosition jobPosition : jobPos) {
			if (jobPosition.pos == pos) {
				this.shortDescription = jobPosition.getShortDescription();
				this.longDescription = jobPosition.getLongDescription();
				return;
			}
		}
		this.shortDescription = "Unknown";
		this.longDescription = "Unknown JobPosition";
	}

	/**
	 * Returns the list entry itself rather than a new object. An unmatched pos yields UNKNOWN,
	 * whose pos is 99, not the pos asked for.
	 */
	public static JobPosition getJobPositionForPos(final int pos, JobPosition[] jobPos) {
		for (JobPosition jobPosition : jobPos) {
			if (jobPosition.pos == pos) {
				return jobPosition;
			}
		}
		return UNKNOWN;
	}

	public final String getShortDescription() {
		return shortDescription;
	}

	public final void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public final String getLongDescription() {
		return longDescription;
	}

	public final void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}

	public final int getPos() {
		return pos;
	}

	public final void setPos(int pos) {
		this.pos = pos;
	}

	@Override
	public String toString() {
		String msg = getClass().getSimpleName().concat(": ");
		// Without a short description the whole text is just "?".
		if (shortDescription == null) {
			return "?";
		}
		return msg.concat(shortDescription).concat(" ").concat(longDescription);
	}
}
