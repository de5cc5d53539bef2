package com.google.android.gms.d;

import android.content.Context;

import com.google.android.gms.common.e;
import com.google.android.gms.common.f;

/**
 * Stand-in for Play services' security provider installer (obfuscated name, as App uses it), which
 * brings TLS 1.2 to old devices; the JVM here has it already.
 */
public final class a_2 {

    private a_2() {
    }

    public static void a(Context context) throws e, f {
    }
}
