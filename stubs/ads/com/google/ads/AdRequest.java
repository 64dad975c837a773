/*
 * Stand-in for the ad SDK's request (see AdView): it asks for nothing.
 */
package com.google.ads;

public class AdRequest {
	/**
	 * Records nothing, unlike the SDK, which adds the id to its test devices.
	 */
	public void addTestDevice(String strDeviceId) {
	}
}
