/*
 * One-method callback: onSecondInfoOpen takes no arguments and returns nothing to its caller.
 */
package com.syvedor.android.syvedor.Interfaces;

public interface OnRegistrationListener {
    void onSecondInfoOpen();
}
