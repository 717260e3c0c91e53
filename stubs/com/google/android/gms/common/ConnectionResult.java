/*
 * Stand-in for the old Google Play Services class of this name, which no reachable registry
 * serves. The location client here never fails to connect, so it carries nothing.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
