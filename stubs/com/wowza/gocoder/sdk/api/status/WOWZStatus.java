// Stand-in for the streaming SDK's broadcast status (see WowzaGoCoder.java).
package com.wowza.gocoder.sdk.api.status;

public class WOWZStatus {
    public static final int IDLE = 0, RUNNING = 3;

    private final int state;

    public WOWZStatus(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }
}
