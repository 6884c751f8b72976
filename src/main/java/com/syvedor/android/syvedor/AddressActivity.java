/*
 * Runs the address-picking screen as a two-pane layout whose main fragment is an AddressFragment
 * built from the caller's extra. AddressFragment reports when the user wants to pick a country,
 * region or city. For a country or region the activity puts a list fragment into the detail
 * container; for a city it shows a dialog aimed back at the main fragment. Chosen country and
 * region names come back through the set-name callbacks and go to AddressFragment's static
 * setters, so they are held as shared state rather than passed as per-instance arguments.
 */
package com.syvedor.android.syvedor;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.syvedor.android.syvedor.fragments.AddressFragment;
import com.syvedor.android.syvedor.fragments.CityAddressFragment;
import com.syvedor.android.syvedor.fragments.CountryListWorkAddressFragment;
import com.syvedor.android.syvedor.fragments.RegionAddressFragment;

public class AddressActivity extends TwopaneFragmentActivity
        implements AddressFragment.CallbacksCountry,
        CountryListWorkAddressFragment.setCountryName,
        AddressFragment.CallbacksRegion,
        RegionAddressFragment.setRegionName,
        AddressFragment.CallbacksCity {

    private static final String EXTRA_PRIVATE_CAB = "extra_private_cab_open_address";
    private static final String TAG = "AddressActivity";


    /**
     * The addressFrom string is the value createFragment later reads back and hands to
     * AddressFragment.newInstance.
     */
    public static Intent newIntent(Context context, String addressFrom) {

        Intent intent = new Intent(context, AddressActivity.class);
        intent.putExtra(EXTRA_PRIVATE_CAB, addressFrom);
        return intent;
    }

    @Override
    protected Fragment createFragment() {

        String privCab = "";

        if (getIntent() != null) {
            privCab = getIntent().getStringExtra(EXTRA_PRIVATE_CAB);
        }

        Log.e(TAG, "privCab " + privCab);

        if(privCab.equals("cabinet")){
            Log.e(TAG, "privCab yes");
            return AddressFragment.newInstance(privCab);
        } else {
            Log.e(TAG, "privCab no");
            return AddressFragment.newInstance(privCab);
        }




    }

    @Override
    public void onCountrySelected() {
        CountryListWorkAddressFragment fragment = CountryListWorkAddressFragment.newInstance();
        // Replacing rather than adding keeps a single list in the detail container, so moving
        // between the country and region lists does not stack them.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.detail_fragment_container_address, fragment)
                .commit();
    }
    @Override
    public void settingCountryName(String countryName) {
        AddressFragment.setCountryNAME(countryName);
    }

    @Override
    public void onRegionSelected(String regionId) {
        RegionAddressFragment fragment = RegionAddressFragment.newInstance(regionId);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.detail_fragment_container_address, fragment)
                .commit();
    }

    @Override
    public void settingRegionName(String regionName) {
        AddressFragment.setRegionNAME(regionName);
    }

    @Override
    public void onCitySelected(String cityId) {
        CityAddressFragment fragment = CityAddressFragment.newInstance(cityId);
        // The dialog's target is whatever fragment sits in the main container, with request code
        // 0, so the dialog has that fragment to report back to.
        fragment.setTargetFragment(getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), 0);
        fragment.show(getSupportFragmentManager(), "CityAddressFragment");
    }

    @Override
    protected void onStop() {
        // Finishing on stop means this screen never survives being left, including when another
        // activity covers it, so returning later always starts a fresh one.
        super.onStop();
        finish();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_twopane_work_address;
    }
}
