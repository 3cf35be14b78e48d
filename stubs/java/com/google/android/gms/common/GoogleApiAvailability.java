// Stand-in for Google Play services' availability helper
// (com.google.android.gms.common.GoogleApiAvailability): only the client library's version code.
package com.google.android.gms.common;

public class GoogleApiAvailability {
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;
}
