package com.google.android.gms.common;

/**
 * Stand-in for a Play services exception (obfuscated name, as App uses it): Play services needing
 * a repair.
 */
public class f extends Exception {
}
