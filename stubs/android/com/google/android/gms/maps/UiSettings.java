// Stand-in for Google Maps (only AndroidX builds are served): gesture settings that draw nothing.
package com.google.android.gms.maps;

public final class UiSettings {
    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
