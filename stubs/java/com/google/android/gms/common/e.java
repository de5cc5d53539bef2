package com.google.android.gms.common;

/**
 * Stand-in for a Play services exception (obfuscated name, as App uses it): Play services missing.
 */
public class e extends Exception {
}
