// Stand-in for the streaming SDK's microphone source (see WowzaGoCoder.java); the microphone is a device.
package com.wowza.gocoder.sdk.api.devices;

/**
 * Empty here, so nothing is captured, unlike the SDK's microphone source.
 */
public class WOWZAudioDevice {
}
