// Stand-in for the streaming SDK's media settings (see WowzaGoCoder.java): the one frame size used.
package com.wowza.gocoder.sdk.api.configuration;

public class WOWZMediaConfig {
    /**
     * Carries no width or height here, unlike the SDK's 640x480 preset.
     */
    public static final WOWZMediaConfig FRAME_SIZE_640x480 = new WOWZMediaConfig();
}
