// Stand-in for the streaming SDK's broadcast error (see WowzaGoCoder.java).
package com.wowza.gocoder.sdk.api.errors;

public class WOWZStreamingError extends WOWZError {
    public WOWZStreamingError(String errorDescription) {
        super(errorDescription);
    }
}
