package com.tormerio.flashlight;

/**
 * Called synchronously on the thread that ran FlashlightManager.turnOn() or turnOff().
 */
public interface FlashlightStatusListener {
	
	/**
	 * Callback when the flashlight status is changed, dev could get the status from
	 * {@link FlashlightManager#isOn()}
	 * @param on Indicates if the flashlight is on.
	 */
	public void flashlightStatusChanged(boolean on);
}
