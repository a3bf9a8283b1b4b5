// Stand-in for Google Maps' CameraUpdate (com.google.android.gms.maps): a camera move, which the
// stand-in map has no camera to apply to.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
