/*
 * Shows the static rules page by inflating fragment_about_app with attachToRoot false, since the
 * fragment manager adds the view itself; no state or listeners.
 */
package com.syvedor.android.syvedor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syvedor.android.syvedor.R;

/**
 * Вторая вкладка помощи, «Правила»: правила сервиса.
 */
public class AboutAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about_app, container, false);
    }
}
