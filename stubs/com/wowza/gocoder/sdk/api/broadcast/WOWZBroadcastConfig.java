// Stand-in for the streaming SDK's broadcast settings (see WowzaGoCoder.java), with their validation.
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.configuration.WOWZMediaConfig;
import com.wowza.gocoder.sdk.api.devices.WOWZAudioDevice;
import com.wowza.gocoder.sdk.api.devices.WOWZCameraView;
import com.wowza.gocoder.sdk.api.errors.WOWZStreamingError;

public class WOWZBroadcastConfig {
    public String hostAddress, applicationName, streamName, username, password;
    public int portNumber = 1935;
    public WOWZCameraView videoBroadcaster;
    public WOWZAudioDevice audioBroadcaster;

    /**
     * The frame size is ignored here, whereas the SDK's constructor takes the given media settings
     * into the config.
     */
    public WOWZBroadcastConfig(WOWZMediaConfig frameSize) {
    }

    public WOWZStreamingError validateForBroadcast() {
        String problem = isEmpty(hostAddress) ? "No host address given"
                : portNumber < 1 || portNumber > 65535 ? "Port number " + portNumber + " is out of range"
                : isEmpty(applicationName) ? "No application name given"
                : isEmpty(streamName) ? "No stream name given"
                : videoBroadcaster == null ? "No video source given"
                : audioBroadcaster == null ? "No audio source given" : null;
        return problem == null ? null : new WOWZStreamingError(problem);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
