// Stand-in for the streaming SDK's entry point, which no registry here serves: only its licence check.
// The check always refuses; no key is made for it.
package com.wowza.gocoder.sdk.api;

import android.content.Context;
import com.wowza.gocoder.sdk.api.errors.WOWZError;

public class WowzaGoCoder {
    private static WOWZError lastError;

    public static WowzaGoCoder init(Context context, String licenceKey) {
        lastError = new WOWZError("The licence key was refused");
        return null;
    }

    public static WOWZError getLastError() {
        return lastError;
    }
}
