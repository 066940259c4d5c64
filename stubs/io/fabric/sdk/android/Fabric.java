// Stand-in for the Fabric kit loader of the crash-report service: it keeps the kits that the app
// starts and sends nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the instance and starts no kit, unlike Fabric, which keeps the
        // instance from its first call.
        instance = new Fabric(Arrays.asList(kits));
        Log.i("Fabric", "started with " + instance.kits.size() + " kit(s)");
        return instance;
    }
}
