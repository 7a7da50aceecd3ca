/* Stand-in for Google Play services' GoogleApiClient: one per GameHelper, standing for this device's
 * connection to the cloud-save stand-in (AppStateManager), which keys what a client has seen by it. Not the real SDK. */
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
