// Stand-in for the streaming SDK's error (see WowzaGoCoder.java).
package com.wowza.gocoder.sdk.api.errors;

public class WOWZError {
    private final String errorDescription;

    public WOWZError(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
