// Stand-in for the streaming SDK's broadcaster (see WowzaGoCoder.java). The streaming server is a server
// that is not rebuilt: nothing is sent, the status alone moves between idle and running.
package com.wowza.gocoder.sdk.api.broadcast;

import com.wowza.gocoder.sdk.api.status.WOWZStatus;
import com.wowza.gocoder.sdk.api.status.WOWZStatusCallback;

public class WOWZBroadcast {
    private WOWZStatus status = new WOWZStatus(WOWZStatus.IDLE);

    public WOWZStatus getStatus() {
        return status;
    }

    public void startBroadcast(WOWZBroadcastConfig config, WOWZStatusCallback callback) {
        if (config == null || config.validateForBroadcast() != null || !config.videoBroadcaster.isPreviewing()) {
            callback.onWZError(status);
            return;
        }
        status = new WOWZStatus(WOWZStatus.RUNNING);
        callback.onWZStatus(status);
    }

    public void endBroadcast(WOWZStatusCallback callback) {
        status = new WOWZStatus(WOWZStatus.IDLE);
        callback.onWZStatus(status);
    }
}
