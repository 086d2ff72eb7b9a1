package com.tormerio.flashlight;

/**
 * Result of the last openCamera() attempt, read back through Flashlight.getError().
 */
public enum ErrorInfo {
	FLASHLIGHT_OK, // everything is ok
	FLASHLIGHT_NOT_EXIST, // flashlight does not exist
	FLASHLIGHT_USING // flashlight is in use by other apps

};
