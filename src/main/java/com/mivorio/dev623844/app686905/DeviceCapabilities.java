package com.mivorio.dev623844.app686905;

import android.content.res.Resources;

final class DeviceCapabilities {
	private DeviceCapabilities() {
	}

	/** True when the device's configuration turns the wallpaper service off. */
	static boolean isWallpaperUnsupported() {
		Resources system = Resources.getSystem();
		// 0 when the system has no such resource; the service then counts as supported.
		int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
		return id != 0 && !system.getBoolean(id);
	}
}
