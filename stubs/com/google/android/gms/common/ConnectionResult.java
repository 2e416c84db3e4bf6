// Stand-in for Play services' ConnectionResult: the stand-in client always connects, so no
// failure result is ever made.
package com.google.android.gms.common;

public class ConnectionResult {
}
