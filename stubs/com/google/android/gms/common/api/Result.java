/*
 * Stand-in for Google Play services' Result, which no registry serves: what a PendingResult gives.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
