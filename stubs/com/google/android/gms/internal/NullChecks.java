// Stand-in for Google Play Services' internal null check (com.google.android.gms.internal; not served by Maven
// Central), used by the tree's CancelableDialogFragment.
package com.google.android.gms.internal;

public final class NullChecks {

    private NullChecks() {
    }

    public static <T> T checkNotNull(T reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
