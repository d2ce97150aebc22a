/*
 * Holds only the PlaybackState enum; the private constructor blocks instances.
 */
package com.mivorio.dev623844.app686905;

final class AudioPlayer {
	private AudioPlayer() {
	}

	enum PlaybackState {
		Preparing, Playing, Paused, Stopped
	}
}
