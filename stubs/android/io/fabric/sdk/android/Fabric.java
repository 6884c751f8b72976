// Stand-in for Fabric's crash-reporting entry point (not served): takes the kits it is given and
// reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static void with(Context context, Object... kits) {
    }
}
