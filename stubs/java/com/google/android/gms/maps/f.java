// Stand-in for the Google Maps Android API OnMapReadyCallback (obfuscated name f).
package com.google.android.gms.maps;

public interface f {
    void onMapReady(c map);
}
