/*
 * Lets the user pick a country, region and city in one of two modes, work or private cabinet, and
 * hands the choice back to the hosting activity as a result Intent. onCreateView restores earlier
 * picks from the "PersonalAccount" preferences, fills three text views and asks the host, through
 * the three callback interfaces, to show the next list. The host reports picks back through the
 * static setters. Country and region ids are resolved from the shown names by SQLite lookups,
 * using a helper opened in startDB and closed in onStop. Views and selection state are static, so
 * every instance and the static setters share them.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

public class AddressFragment extends Fragment {

    /**
     * Argument key for the start mode: only the value "work" gives work mode, and any other value
     * gives private cabinet mode.
     */
    private static final String ARG_PRIVATE_MODE = "com.syvedor.android.syvedor.fragment.private_cab";
    private static final String ADD_CITY_FRAGMENT = "AddressFragment.ADD_CITY_FRAGMENT";
    /**
     * Static so the static setters can reach them; each onCreateView reassigns them to the newly
     * inflated views.
     */
    private static TextView mCountry;
    private static TextView mRegion;
    private static TextView mCity;

    private static SyvedorBaseHelper syvedorBaseHelper;

    /**
     * isPrivateCab is fixed per view creation from the mode; isRegionMode is true while the region
     * checkbox is checked, meaning a region is chosen without a city.
     */
    private static boolean isPrivateCab;
    private static boolean isRegionMode;
    private String howStart;

    /**
     * Selection state shared by the click listeners, the static setters and the submit methods;
     * the getters overwrite the names and ids each time they look them up.
     */
    private static String mAreaName;
    private static String mCountryId;
    private static String mRegionId;
    private static String mCountryName;
    private static String mRegionName;
    private static String mCityId;

    /**
     * Only the country callback is an instance field; the region and city callbacks are static so
     * the static setters can call them.
     */
    private CallbacksCountry mCallbacksCountry;
    private static CallbacksRegion mCallbacksRegion;
    private static CallbacksCity mCallbacksCity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mCallbacksCountry = (CallbacksCountry) context;
        this.mCallbacksRegion = (CallbacksRegion) context;
        this.mCallbacksCity = (CallbacksCity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mCallbacksCountry = null;
        this.mCallbacksRegion = null;
        this.mCallbacksCity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The fragment instance is kept across configuration changes instead of being recreated.
        setRetainInstance(true);

        setHasOptionsMenu(true);

        // The toolbar is looked up in the activity's views, so the activity must already hold
        // activity_address_toolbar when onCreate runs.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.activity_address_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.setTitle("Выбор");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the passed container is not used for layout parameters.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.work_address_bar, null);

        try {

            mCountry = (TextView) v.findViewById(R.id.work_address_bar_country);
            mRegion = (TextView) v.findViewById(R.id.work_address_bar_region);
            mCity = (TextView) v.findViewById(R.id.work_address_bar_city);

            CheckBox isRegion = (CheckBox) v.findViewById(R.id.work_address_bar_is_region_check_box);
            // Checking switches to region mode: the city is hidden and its id cleared, and the
            // regions of the current country are requested. Unchecking shows the city again and,
            // if a region id is known, requests that region's cities.
            isRegion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        mCity.setVisibility(View.GONE);
                        mCityId = null;
                        isRegionMode = true;
                        if (mCallbacksRegion != null) {
                            mCallbacksRegion.onRegionSelected(mCountryId);
                        }
                    } else {
                        mCity.setVisibility(View.VISIBLE);
                        isRegionMode = false;
                        if (mRegionId != null && !TextUtils.isEmpty(mRegionId))
                            mCallbacksCity.onCitySelected(mRegionId);
                    }
                }
            });


            // Without arguments the mode falls back to "cabinet", which gives private cabinet
            // mode.
            if (this.getArguments() != null)
                howStart = getArguments().getString(ARG_PRIVATE_MODE);
            else
                howStart = "cabinet";

            isPrivateCab = !howStart.equals("work");
            Log.e("privateCab", String.valueOf(isPrivateCab));
            // Must run before any getCountryId or getRegionId call, because both read through
            // syvedorBaseHelper.
            startDB();

            String countryName;
            String countryId;
            String regionName;
            String regionId;
            String cityName;
            String cityId;
            String cityArea;


            // In work mode the country name and id fall back to the private cabinet values when no
            // work values are stored; region and city have no such fallback.
            if (!isPrivateCab) {

                SyvedorShareds.setAddressMode(getActivity(), "work");
                mRegion.setVisibility(View.VISIBLE);

                SharedPreferences sPref = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);

                countryName = sPref.getString("workCountryName", null);
                if (countryName == null) {
                    countryName = sPref.getString("privateCabinetCountryName", null);
                }

                countryId = sPref.getString("workCountryId", null);
                if(countryId == null){
                    countryId = sPref.getString("privateCabinetCountryId", null);
                }

                regionName = sPref.getString("workRegionName", null);

                regionId = sPref.getString("workRegionId", null);
                cityId = sPref.getString("workCityId", null);
                cityName = sPref.getString("workCityName", null);
                cityArea = sPref.getString("workCityArea", null);

                // The listener above is already registered, so setChecked fires it and repeats the
                // same region-mode steps, asking once for the regions of the stored country.
                if (SyvedorShareds.getRegionModeWork(getActivity())) {
                    mCity.setVisibility(View.GONE);
                    mCityId = null;
                    isRegionMode = true;
                    mCountryId = countryId;
                    isRegion.setChecked(true);
                }

            } else {

                // In private mode the region view and the checkbox are hidden, because cities are
                // chosen straight from the country.
                SyvedorShareds.setAddressMode(getActivity(), "privateCab");
                SharedPreferences sPref = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                countryId = sPref.getString("privateCabinetCountryId", null);
                countryName = sPref.getString("privateCabinetCountryName", null);
                regionId = sPref.getString("privateCabinetRegionId", null);
                regionName = sPref.getString("privateCabinetRegionName", null);
                cityId = sPref.getString("privateCabinetCityId", null);
                cityName = sPref.getString("privateCabinetCityName", null);
                cityArea = sPref.getString("privateCabinetCityArea", null);
                isRegion.setVisibility(View.GONE);
                mRegion.setVisibility(View.GONE);

            }

            // Restores the deepest stored level. A stored city id restores all three fields and
            // opens the city list; otherwise a stored region name restores country and region and
            // opens the region list; otherwise the country list opens.
            if (cityId != null) {

                mCountry.setText(countryName);
                mRegion.setText(regionName);
                mCity.setText(cityName);

                mRegionId = regionId;
                mCityId = cityId;

                mCountryName = countryName;
                mRegionName = regionName;
                mCountryId = countryId;

                mAreaName = cityArea;

                // The city list is keyed by country id in private mode and by region id in work
                // mode, matching the click handler on mCity.
                if (isPrivateCab) {

                    mCallbacksCity.onCitySelected(countryId);

                } else {

                    mCallbacksCity.onCitySelected(regionId);

                }


            } else if (regionName != null) {

                mCountry.setText(countryName);
                mRegion.setText(regionName);

                mRegionId = regionId;

                mCountryName = countryName;
                mRegionName = regionName;
                mCountryId = countryId;

                mCallbacksRegion.onRegionSelected(countryId);

            } else {
                mCallbacksCountry.onCountrySelected();
            }

            // Resets all three texts to their placeholder strings and clears the ids. The region
            // and city handlers and both submit methods detect "not chosen" by comparing against
            // these exact strings.
            mCountry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCallbacksCountry.onCountrySelected();
                    mCountry.setText("Выберите вашу страну");
                    mRegion.setText("Выберите вашу область");
                    mCity.setText("Выберите ваш город");
                    mCityId = null;
                    mRegionId = null;
                    mCountryId = null;
                }
            });

            mRegion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A region can be picked only after a country, which is detected by the
                    // country text still being its placeholder.
                    if (mCountry.getText().toString().equals("Выберите вашу страну")) {

                        Toast mustBeStringCountry = Toast.makeText(getActivity(), "Выберите страну!", Toast.LENGTH_SHORT);
                        mustBeStringCountry.setGravity(Gravity.CENTER, 0, 0);
                        mustBeStringCountry.show();

                    } else {

                        // The country id is resolved from the shown name before the region and
                        // city are reset to placeholders.
                        mCallbacksRegion.onRegionSelected(getCountryId());
                        mRegion.setText("Выберите вашу область");
                        mCity.setText("Выберите ваш город");
                        mCityId = null;
                        mRegionId = null;
                    }
                }
            });

            mCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // In private mode a city needs only a chosen country; in work mode it needs a
                    // chosen region, and the list is keyed by the region id looked up from the
                    // region text.
                    if (isPrivateCab) {

                        if (mCountry.getText().toString().equals("Выберите вашу страну")) {

                            Toast mustBeStringCountry = Toast.makeText(getActivity(), "Выберите страну!", Toast.LENGTH_SHORT);
                            mustBeStringCountry.setGravity(Gravity.CENTER, 0, 0);
                            mustBeStringCountry.show();

                        } else {

                            mCallbacksCity.onCitySelected(getCountryId());
                            mCity.setText("Выберите ваш город");

                        }

                    } else {

                        if (mRegion.getText().toString().equals("Выберите вашу область")) {

                            Toast mustBeStringRegion = Toast.makeText(getActivity(), "Выберите область!", Toast.LENGTH_SHORT);
                            mustBeStringRegion.setGravity(Gravity.CENTER, 0, 0);
                            mustBeStringRegion.show();

                        } else {

                            mCallbacksCity.onCitySelected(getRegionId());
                            mCity.setText("Выберите ваш город");

                        }
                    }
                }
            });

            // The focused view is also the target of the one-time showcase built in
            // onActivityCreated.
            View targetView = v.findViewById(R.id.work_address_bar_tip_view);
            targetView.requestFocus();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            SharedPreferences sPref = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            // "firstSearch" defaults to false. The showcase tip is shown only in work mode while
            // the flag is true, and the flag is then set to false, so it appears once.
            boolean isFirstSearch = sPref.getBoolean("firstSearch", false);
            sPref.getBoolean("firstEnter", false);

            if (!isPrivateCab && isFirstSearch) {

                ViewTarget target = new ViewTarget(R.id.work_address_bar_tip_view, getActivity());
                new ShowcaseView.Builder(getActivity())
                        .setTarget(target)
                        .setContentTitle("Настройка поиска")
                        .setContentText(R.string.tip_for_address_set)
                        .withMaterialShowcase()
                        .setStyle(R.style.CustomShowcaseTheme2)
                        .build();

                SharedPreferences.Editor ed = sPref.edit();
                ed.putBoolean("firstSearch", false);
                ed.apply();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the helper that startDB opened; startDB runs only from onCreateView, not from
        // onStart.
        syvedorBaseHelper.close();
    }

    /**
     * Called by the host once a country is picked: sets the text, then resolves its id by name
     * through getCountryId. Work mode then requests that country's regions, and private mode
     * requests its cities. Errors are only printed.
     */
    public static void setCountryNAME(String name) {

        try {

            if (!isPrivateCab) {

                mCountry.setText(name);
                mCallbacksRegion.onRegionSelected(getCountryId());

            } else {
                mCountry.setText(name);
                mCallbacksCity.onCitySelected(getCountryId());

            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Requests the region's cities unless work region mode is active. For example, with work mode
     * and the checkbox checked nothing is requested, while in private mode the request is always
     * made. The non-short-circuit | evaluates both operands.
     */
    public static void setRegionNAME(String name) {

        mRegion.setText(name);

        if (!isRegionMode | isPrivateCab) mCallbacksCity.onCitySelected(getRegionId());

    }

    /**
     * Stores the picked city together with its area and owning region, so the region fields follow
     * the city even if the region was not picked through the region list.
     */
    public static void setCityNameAndId(String cityName, String cityId, String areaName, String regionId, String regionName) {

        mCity.setText(cityName);
        mCityId = cityId;

        mAreaName = areaName;
        mRegionName = regionName;
        mRegionId = regionId;

        Log.d("ID", cityId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            setCityNameAndId(data.getStringExtra(CityAddressFragment.EXTRA_CITY_TITLE), data.getStringExtra(CityAddressFragment.EXTRA_CITY_ID),
                    data.getStringExtra(CityAddressFragment.EXTRA_AREA), data.getStringExtra(CityAddressFragment.EXTRA_REGION_ID),
                    data.getStringExtra(CityAddressFragment.EXTRA_REGION_TITLE));
        }
    }

    /**
     * The mode string is stored in the arguments and read back in onCreateView.
     */
    public static AddressFragment newInstance(String mode) {

        Bundle args = new Bundle();
        args.putString(ARG_PRIVATE_MODE, mode);
        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Implemented by the host: onCountrySelected opens the country list, onRegionSelected gets a
     * country id, and onCitySelected gets a country id in private mode or a region id in work
     * mode.
     */
    public interface CallbacksCountry {
        void onCountrySelected();
    }

    public interface CallbacksRegion {
        void onRegionSelected(String id);
    }

    public interface CallbacksCity {
        void onCitySelected(String id);
    }

    /**
     * Matches the current country text against title_ru in "countries", updating mCountryName and
     * mCountryId. Every matching row is read, so the last match wins; with no match the previous
     * mCountryId is returned unchanged. startDB must have run first.
     */
    private static String getCountryId() {

        String selection = "title_ru" + "=?";
        mCountryName = mCountry.getText().toString();
        String[] selectionArgs = {mCountryName};
        Cursor cursor;

        SQLiteDatabase db = syvedorBaseHelper.getReadableDatabase();

        if (db != null) {
            cursor = db.query("countries", null, selection, selectionArgs, null, null, null);
        } else {
            cursor = null;
        }

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                mCountryId = cursor.getString(cursor.getColumnIndex("country_id"));
                Log.d("mRegionId", mCountryId);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mCountryId;

    }

    /**
     * Same lookup against "regions" using the region text. The last matching region_id wins, and
     * with no match the previous mRegionId stays and is returned.
     */
    private static String getRegionId() {

        String selection = "title_ru" + "=?";
        mRegionName = mRegion.getText().toString();
        String[] selectionArgs = {mRegionName};
        Cursor cursor;

        SQLiteDatabase db = syvedorBaseHelper.getReadableDatabase();

        if (db != null) {
            cursor = db.query("regions", null, selection, selectionArgs, null, null, null);
        } else {
            cursor = null;
        }

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                mRegionId = cursor.getString(cursor.getColumnIndex("region_id"));
                Log.d("mRegionId", mRegionId);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return mRegionId;

    }

    /**
     * Replaces the shared static helper with a new one, then calls create_db before open.
     */
    private void startDB() {

        new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.address_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Submit takes the branch for the current mode. Adding a place needs a country id and opens
     * AddCityFragment with the current country id, region id and region name; the region values
     * may still be null.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.address_menu_submit:
                if (isPrivateCab) {
                    submitCabinetAddress();
                } else {
                    submitWorkAddress();
                }
                return true;
            case R.id.address_menu_add_item:

                if (mCountryId == null || TextUtils.isEmpty(mCountryId)) {
                    Toast.makeText(getActivity(), "Выберите страну, чтобы добавить населенный пункт", Toast.LENGTH_SHORT).show();
                } else {
                    FragmentManager fm = getFragmentManager();
                    AddCityFragment dialog = AddCityFragment.newIntence(mCountryId, mRegionId, mRegionName);
                    dialog.show(fm, ADD_CITY_FRAGMENT);
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);

        }

    }

    /**
     * Checks run in order. A missing or placeholder country or region ends the activity with the
     * default cancelled result. Region mode returns without needing a city; otherwise a real city
     * is required. The result ids are looked up again from the shown names.
     */
    private void submitWorkAddress() {

        String countryName = mCountry.getText().toString();
        String regionName = mRegion.getText().toString();
        String cityName = mCity.getText().toString();

        // Replaced with an empty string so the "areaName" extra is never null.
        if(mAreaName == null){
            mAreaName = "";
        }

        if (countryName.equals("Выберите вашу страну")) {

            getActivity().finish();

        } else if (TextUtils.isEmpty(countryName)) {

            getActivity().finish();

        } else if (regionName.equals("Выберите вашу область")) {

            getActivity().finish();

        } else if (TextUtils.isEmpty(regionName)) {

            getActivity().finish();

        } else if (isRegionMode) {

            SyvedorShareds.setRegionModeWork(getActivity(), true);

            Intent i = new Intent();
            i.putExtra("cityName", cityName);
            i.putExtra("cityId", mCityId);
            i.putExtra("areaName", mAreaName);
            i.putExtra("countryId", getCountryId());
            i.putExtra("regionId", getRegionId());
            i.putExtra("countryName", mCountryName);
            i.putExtra("regionName", mRegionName);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();

        } else if (cityName.equals("Выберите ваш город")) {

            getActivity().finish();

        } else if (TextUtils.isEmpty(cityName)) {

            getActivity().finish();

        } else {

            // Records that the last work address was a full city, so the next work start leaves
            // the checkbox unchecked.
            SyvedorShareds.setRegionModeWork(getActivity(), false);

            Intent i = new Intent();
            i.putExtra("cityName", cityName);
            i.putExtra("cityId", mCityId);
            i.putExtra("areaName", mAreaName);
            i.putExtra("countryId", getCountryId());
            i.putExtra("regionId", getRegionId());
            i.putExtra("countryName", mCountryName);
            i.putExtra("regionName", mRegionName);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();

        }

    }

    /**
     * Needs only a real country and city. The region id comes from the field, not from a lookup,
     * because the region view is hidden in this mode.
     */
    private void submitCabinetAddress() {

        String countryName = mCountry.getText().toString();
        String cityName = mCity.getText().toString();

        if(mAreaName == null){
            mAreaName = "";
        }

        if (countryName.equals("Выберите вашу страну")) {

            getActivity().finish();

        } else if (TextUtils.isEmpty(countryName)) {

            getActivity().finish();

        } else if (TextUtils.isEmpty(cityName)) {

            getActivity().finish();

        } else if (cityName.equals("Выберите ваш город")) {

            getActivity().finish();

        } else {

            // Saves the current isRegionMode under the work region-mode setting, which is read in
            // onCreateView.
            if (isRegionMode) {
                SyvedorShareds.setRegionModeWork(getActivity(), true);
            } else {
                SyvedorShareds.setRegionModeWork(getActivity(), false);
            }

            Intent i = new Intent();
            i.putExtra("cityName", cityName);
            i.putExtra("cityId", mCityId);
            i.putExtra("areaName", mAreaName);
            i.putExtra("countryId", getCountryId());
            i.putExtra("regionId", mRegionId);
            i.putExtra("countryName", mCountryName);
            i.putExtra("regionName", mRegionName);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }
}
