/*
 * Holds the ad placement kinds; CONTENT is the only one defined.
 */
package com.mivorio.dev623844.app686905;

public final class AdConfig {
	private AdConfig() {
	}

	public enum Placement {
		CONTENT
	}
}
