/*
 * Declares an empty dialog fragment with only DialogFragment's default behaviour.
 */
package com.syvedor.android.syvedor.fragments;

import android.support.v4.app.DialogFragment;

public class CityPickerFragment extends DialogFragment {
}
