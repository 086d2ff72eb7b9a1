/*
 * Manufacturer and model strings that FlashlightManager matches case-insensitively against Build
 * values to pick a device-specific Flashlight, plus a shared log tag.
 */
package com.tormerio.flashlight;

public class Constants {
	public static final String SAM_SUNG_MANUFACTOR = "samsung";
	public static final String MOTO_MANUFACTOR = "motorola";
	public static final String SAMSUNG_SCH_I500 = "SCH-I500";
	public static final String SAMSUNG_GT_P1000 = "GT-P1000";
	public static final String SAMSUNG_GT_S5830 = "GT-S5830";
	public static final String MOTO_DROID = "droid";

	/**
	 * Used for Log to catch exceptions.
	 */
	public static final String GLOBAL_TAG = "com.tormerio.flashlight";
}
