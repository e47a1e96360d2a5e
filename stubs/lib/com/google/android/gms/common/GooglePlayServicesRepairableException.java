// Stand-in for Google Play services' GooglePlayServicesRepairableException: a checked exception.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
