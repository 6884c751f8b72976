/*
 * Builds the vacancy search settings panel. It has a country spinner, a work-type spinner, region
 * and city toggle cards, address selectors and a category filter link. onCreateView restores the
 * last choice from the PersonalAccount preferences, then wires listeners that open dialog
 * fragments targeted back at this fragment with request codes. Each dialog answers through
 * onActivityResult, which updates the fields, the labels and, for city and category picks, the
 * stored preferences through SyvedorShareds. A local SQLite helper is opened in onCreateView, used
 * to turn a region title into its id, and closed in onDestroy.
 */
package com.syvedor.android.syvedor.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.WorkSearchActivity;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import io.fabric.sdk.android.Fabric;

public class VacanciesSearchNavigation extends Fragment {

    private static final String TAG = "WorkSearchNavigation";

    /**
     * Request codes passed to setTargetFragment; onActivityResult tells the three dialogs apart
     * only by these values, so they must stay distinct.
     */
    private static final int REQUEST_REGION = 1;
    private static final int REQUEST_CITY = 2;
    private static final int REQUEST_CATEGORY = 3;

    /**
     * Fragment-manager tags under which each dialog is shown.
     */
    private static final String TAG_REGION = "RegionAddressFragment";
    private static final String TAG_CITY = "CityAddressFragment";
    private static final String TAG_CATEGORY = "CategoryFilterFragment";

    private Spinner mCountrySpinner;
    private Spinner mWorkTypeSpinner;
    private ImageView mCategoryImg;
    private TextView mCitySelect;
    private TextView mRegionSelect;
    private CardView mRegionCard;
    private CardView mCityCard;
    private TextView mRegionText;
    private TextView mCityText;
    private TextView mCategoriesFilter;


    /**
     * Current address selection, held as strings the same way they are stored in preferences; null
     * means that level is not chosen.
     */
    private String mCountryId;
    private String mCityId;
    private String mCountryName;
    private String mRegionName;
    private String mRegionId;
    private String mCityName;

    /**
     * Read once in onCreateView to decide whether the category icon is visible; later results
     * change the icon directly.
     */
    private boolean isFilterActive;

    /**
     * Area value that arrives with a city pick and is stored together with the address.
     */
    private String mAreaId;
    private SyvedorBaseHelper syvedorBaseHelper;





    /**
     * Static, so one flag is shared by every instance of this fragment and outlives any single
     * one; setFirstOpen resets it to true.
     */
    private static boolean firstOpen = true;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.work_search_navigation, container, false);


        // Crashlytics is started with the hosting activity before the rest of the view is set up.
        Fabric.with(getActivity(), new Crashlytics());


        // The helper has to exist before getRegionId can run from onActivityResult and before
        // onDestroy closes it.
        startDB();


        // The stored address fields are read from this preferences file further down, after all
        // listeners are wired.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
        mCountrySpinner = (Spinner) view.findViewById(R.id.work_search_navigation_country_spinner);
        mWorkTypeSpinner = (Spinner) view.findViewById(R.id.work_search_navigation_work_type_spinner);

        mCitySelect = (TextView) view.findViewById(R.id.work_search_navigation_select_city);
        mRegionSelect = (TextView) view.findViewById(R.id.work_search_navigation_select_region);
        mCategoriesFilter = (TextView) view.findViewById(R.id.work_search_navigation_groups_filter);
        mCategoryImg = (ImageView)view.findViewById(R.id.work_search_navigation_category_img);

        // Country entries come from an array resource, and getCountryId turns their positions into
        // ids, so the array order and that switch must stay in step.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.choose_countries_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(adapter);

        ArrayAdapter<CharSequence> adapterWorkType = ArrayAdapter.createFromResource(getActivity(),
                R.array.work_type_array, android.R.layout.simple_spinner_item);
        adapterWorkType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWorkTypeSpinner.setAdapter(adapterWorkType);

        mRegionCard = (CardView) view.findViewById(R.id.work_search_navigation_region_card);
        mCityCard = (CardView) view.findViewById(R.id.work_search_navigation_city_card);

        mRegionText = (TextView) view.findViewById(R.id.work_search_navigation_region_text);
        mCityText = (TextView) view.findViewById(R.id.work_search_navigation_city_text);


        // The listener is attached after the initial layout so the restored selection does not reset the address
        mCountrySpinner.post(new Runnable() {
            @Override
            public void run() {
                mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.e(TAG, "onItemSelected");
                        Log.e("position", String.valueOf(position));
                        // Changing country drops the region and city, since they belong to the
                        // previous country, and puts both labels back to their prompt text.
                        mCountryId = getCountryId(position);
                        mRegionSelect.setText("Выберите область");
                        mCitySelect.setText("Выберите город");
                        mRegionId = null;
                        mCityId = null;
                        mCityName = null;
                        mRegionName = null;
                        // Position 0 clears the whole stored address; any other position stores
                        // only the country name and id, with every lower level null.
                        if (position == 0){
                            SyvedorShareds.setWorkAddress(getActivity(), null, null, null, null, null, null, null);
                        } else {

                            final String countryId = getCountryId(position);
                            // Example: position 6 gives id "18", and the name comes from
                            // getCountryName; an id without a case there, such as "7" from
                            // position 7, stores an empty name.
                            final String countryName = getCountryName(countryId);
                            SyvedorShareds.setWorkAddress(getActivity(), countryName, countryId, null, null, null, null, null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });


        // Region card switches to region mode: it stores the flag, shows only the region selector,
        // and swaps the highlight colors between the two cards.
        mRegionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast fToast = Toast.makeText(getActivity(), "Поиск по области", Toast.LENGTH_SHORT);

                fToast.setGravity(Gravity.CENTER, 0, 0);

                fToast.show();
                SyvedorShareds.setRegionModeWork(getActivity(), true);

                mRegionSelect.setClickable(true);
                mCitySelect.setVisibility(View.GONE);
                mRegionSelect.setVisibility(View.VISIBLE);
                mCitySelect.setClickable(false);


                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_200));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));

                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


            }
        });


        // City card mirrors the region card and also stores the address mode as cityMode, which
        // the region card leaves unchanged.
        mCityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast fToast = Toast.makeText(getActivity(), "Поиск по городу", Toast.LENGTH_SHORT);

                fToast.setGravity(Gravity.CENTER, 0, 0);

                fToast.show();
                SyvedorShareds.setRegionModeWork(getActivity(), false);
                SyvedorShareds.setAddressMode(getActivity(), "cityMode");

                mRegionSelect.setClickable(false);

                mCitySelect.setClickable(true);
                mCitySelect.setVisibility(View.VISIBLE);
                mRegionSelect.setVisibility(View.GONE);


                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_200));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));

                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));


            }
        });


        // Restores the last stored address; any key that is missing leaves its field null.
        mCountryName = sharedPreferences.getString("workCountryName", null);
        mCountryId = sharedPreferences.getString("workCountryId", null);
        mRegionName = sharedPreferences.getString("workRegionName", null);
        mRegionId = sharedPreferences.getString("workRegionId", null);
        mCityId = sharedPreferences.getString("workCityId", null);
        mCityName = sharedPreferences.getString("workCityName", null);
        mAreaId = sharedPreferences.getString("workCityArea", null);



        // The stored filter flag sets the icon below, and the work-type spinner is moved to the
        // stored index.
        isFilterActive = sharedPreferences.getBoolean("workFilterActive", false);
        int workType = SyvedorShareds.getWorkSearchType(getActivity());
        mWorkTypeSpinner.setSelection(workType);


        if (isFilterActive){
            mCategoryImg.setVisibility(View.VISIBLE);
        } else {
            mCategoryImg.setVisibility(View.GONE);
        }


        // With no stored id the spinner keeps its default position.
        if (mCountryId != null){


            // The stored id is mapped back to its spinner position through getCountryId.
            for (int position = 0; position < adapter.getCount(); position++) {
                // Example: a stored id "6" matches at position 5. Positions past the switch yield
                // null, which never equals the id, so an unknown id leaves the selection
                // unchanged.
                if (mCountryId.equals(getCountryId(position))) mCountrySpinner.setSelection(position);
            }

        }

        // Each label keeps its layout text unless a name was stored for it.
        if (mRegionName != null){
            mRegionSelect.setText(mRegionName);
        }

        if (mCityName != null){
            mCitySelect.setText(mCityName);
        }


            // Only the active card is recolored here; the other keeps its layout colors. Outside
            // region mode the address mode is also stored as cityMode.
            boolean regionMode = SyvedorShareds.getRegionModeWork(getActivity());
            if (regionMode){
                mCitySelect.setVisibility(View.GONE);
                mRegionSelect.setVisibility(View.VISIBLE);

                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            } else {
                mCitySelect.setVisibility(View.VISIBLE);
                mRegionSelect.setVisibility(View.GONE);
                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                SyvedorShareds.setAddressMode(getActivity(), "cityMode");
            }



            // Both selectors need a country first, otherwise a toast asks for one. The region
            // dialog is created without arguments, while the city dialog is built with mCountryId.
            mRegionSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCountryId != null){
                        FragmentManager fragmentManager = getFragmentManager();
                        RegionAddress2Fragment dialog = new RegionAddress2Fragment();
                        dialog.setTargetFragment(VacanciesSearchNavigation.this, REQUEST_REGION);
                        dialog.show(fragmentManager, TAG_REGION);
                    } else {
                        Toast.makeText(getActivity(), "Выберите страну!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mCitySelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCountryId != null){
                        SyvedorShareds.setAddressMode(getActivity(), "cityMode");
                        FragmentManager fragmentManager = getFragmentManager();
                        CityAddressFragment dialog = CityAddressFragment.newInstance(mCountryId);
                        dialog.setTargetFragment(VacanciesSearchNavigation.this, REQUEST_CITY);
                        dialog.show(fragmentManager, TAG_CITY);
                    } else {
                        Toast.makeText(getActivity(), "Выберите страну!", Toast.LENGTH_SHORT).show();
                    }

                }
            });



        // Opening the category dialog first stores the tasks-search flag through SyvedorShareds;
        // its answer comes back under REQUEST_CATEGORY.
        mCategoriesFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                SyvedorShareds.setTasksSearch(getActivity(), true);

                FragmentManager fragmentManager = getFragmentManager();
                CategoryFilterFragment dialog = new CategoryFilterFragment();
                dialog.setTargetFragment(VacanciesSearchNavigation.this, REQUEST_CATEGORY);
                dialog.show(fragmentManager, TAG_CATEGORY);

            }
        });


        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tip points at the switcher view; singleShot with id 1004 lets ShowcaseView show it
        // once and remember that it has been shown.
        ViewTarget target = new ViewTarget(R.id.work_search_navigation_switcher, getActivity());
        new ShowcaseView.Builder(getActivity())
                .setTarget(target)
                .setContentTitle("Настройка поиска")
                .setContentText(R.string.tip_for_address_set)
                .singleShot(1004l)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme2)
                .build();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A region pick updates only the fields and the label. The stored address is written when
        // a city is picked afterwards, carrying this region along. The city id is cleared because
        // it belonged to the earlier choice.
        if (requestCode == REQUEST_REGION) {
            Log.e(TAG, "REQUEST_REGION");
            String regionName = data.getStringExtra("RegionAddress2Fragment_region_title");
            mRegionId = data.getStringExtra("RegionAddress2Fragment_region_id");
            Log.e("regionName", regionName);
            Log.e("mRegionId", mRegionId);
            mRegionSelect.setText(regionName);
            mRegionName = regionName;
            // The id from the extra is replaced by the one found by title in the local regions
            // table.
            mRegionId = getRegionId(regionName);
            // Country name is taken from the spinner's visible text, not from getCountryName.
            mCountryName = mCountrySpinner.getSelectedItem().toString();
            mCityId = null;
        }
        // A city pick writes the full address with whatever region fields are currently held, and
        // hands the city id to WorkSearchActivity.
        if (requestCode == REQUEST_CITY) {
            String cityName = data.getStringExtra("CityAddressFragment_city_title");
            mCityId = data.getStringExtra("CityAddressFragment_city_id");
            mAreaId = data.getStringExtra("CityAddressFragment_area");
            mCitySelect.setText(cityName);
            WorkSearchActivity.setCityId(mCityId);
            mCountryName = mCountrySpinner.getSelectedItem().toString();
            SyvedorShareds.setWorkAddress(getActivity(), mCountryName, mCountryId, mRegionName, mRegionId, cityName, mCityId, mAreaId);

        }
        // Five category extras and a refresh marker come back; the categories themselves are only
        // logged here.
        if (requestCode == REQUEST_CATEGORY){
            String cat1 = data.getStringExtra("CategoryFilterFragment_extra_cat_1");
            String cat2 = data.getStringExtra("CategoryFilterFragment_extra_cat_2");
            String cat3 = data.getStringExtra("CategoryFilterFragment_extra_cat_3");
            String cat4 = data.getStringExtra("CategoryFilterFragment_extra_cat_4");
            String cat5 = data.getStringExtra("CategoryFilterFragment_extra_cat_5");
            String isRefresh = data.getStringExtra("CategoryFilterFragment_refreshing");

            Log.e("cat1", cat1);
            Log.e("cat2", cat2);
            Log.e("cat3", cat3);
            Log.e("cat4", cat4);
            Log.e("cat5", cat5);
            Log.e("isRefresh", isRefresh);


            // The marker "no" turns the filter on and shows the icon. Any other value turns it
            // off, removes the five stored category keys and their count, and hides the icon.
            if (isRefresh.equals("no")){
                SyvedorShareds.setWorkCategoryFilter(getActivity(), true);
                mCategoryImg.setVisibility(View.VISIBLE);

            } else {
                SyvedorShareds.setWorkCategoryFilter(getActivity(), false);
                SharedPreferences sp = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                sp.edit().remove("c1_work_filter").apply();
                sp.edit().remove("c2_work_filter").apply();
                sp.edit().remove("c3_work_filter").apply();
                sp.edit().remove("c4_work_filter").apply();
                sp.edit().remove("c5_work_filter").apply();
                sp.edit().remove("count_work_category").apply();
                SyvedorShareds.setWorkCategoryFilter(getActivity(), false);
                mCategoryImg.setVisibility(View.GONE);
            }


        }

    }


    /**
     * Maps a country spinner position to its id. Positions 0 to 4 map to themselves, 5 to "6", 6
     * to "18" and 7 to "7"; any other position gives null.
     */
    private String getCountryId(int selectedItemPosition) {
        String result = null;

        switch (selectedItemPosition){
            case 0:
                result = "0";
                break;
            case 1:
                result = "1";
                break;
            case 2:
                result = "2";
                break;
            case 3:
                result = "3";
                break;
            case 4:
                result = "4";
                break;
            case 5:
                result = "6";
                break;
            case 6:
                result = "18";
                break;
            case 7:
                result = "7";
                break;

        }


        return result;
    }



    /**
     * Maps a country id to its display name. "0", "7" or any id without a case gives an empty
     * string, not null. The id must not be null, since a switch on a String calls its hashCode.
     */
    private String getCountryName(String countryId) {
        String result = "";

        switch (countryId){
            case "1":
                result = "Россия";
                break;
            case "2":
                result = "Украина";
                break;
            case "3":
                result = "Беларусь";
                break;
            case "4":
                result = "Казахстан";
                break;
            case "6":
                result = "Армения";
                break;
            case "18":
                result = "Узбекистан";
                break;

        }


        return result;
    }




    /**
     * Looks up region_id in rows whose title_ru equals the given name. If several rows match, the
     * last one read wins; if none match, the result is null.
     */
    private String getRegionId(String regionName) {
        String regionsId = null;

        String whereClause = "title_ru" + "=?";
        String[] whereArgs = new String[] { regionName };

        Cursor c = null;
        SQLiteDatabase database = syvedorBaseHelper.getReadableDatabase();
        if (database != null ) {
            c = database.query("regions", null, whereClause, whereArgs, null, null, null);

        }
        c.moveToFirst();
        while (!c.isAfterLast()) {
            regionsId = c.getString(c.getColumnIndex("region_id"));
            Log.d("mRegionId", regionsId);
            c.moveToNext();
        }
        c.close();
        return regionsId;
    }

    /**
     * create_db runs before open, and the helper stays open until onDestroy closes it.
     */
    private void startDB() {
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();

        syvedorBaseHelper.open();
        Log.d("startDB", "started");
    }

    /**
     * Static, so callers can reset the shared flag without holding an instance.
     */
    public static void setFirstOpen(){
        Log.e(TAG, "setFirstOpen");

        firstOpen = true;
    }


    /**
     * The lifecycle callbacks from here on only log, except onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Closes the helper that startDB opened.
        syvedorBaseHelper.close();
    }

}
