package com.syvedor.android.syvedor;

import android.provider.Settings;

import org.junit.Before;

/** The account, profile and settings job tests: a device's Android id for the requests that send it. */
abstract class AccountTestBase extends AppTestBase {

    /** A device's Android id, which Robolectric leaves unset. */
    @Before
    public void setAndroidId() {
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }
}
