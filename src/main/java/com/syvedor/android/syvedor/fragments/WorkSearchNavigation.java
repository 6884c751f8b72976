/*
 * Builds the work-search settings panel: a country spinner, a work-type spinner, a region/city
 * mode switcher and a category filter button, all filled from the "PersonalAccount" preferences
 * when the view is created. Picking a country or work type writes straight through SyvedorShareds,
 * while region, city and category choices open dialogs whose results come back through
 * onActivityResult, chosen by request code. Region ids are looked up in a SyvedorBaseHelper
 * database opened in onCreateView and closed in onDestroy. The getCountryId and getCountryName
 * switch tables assume the order of the country array resource.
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

/**
 * Fragment holding the search filters; results go partly to SyvedorShareds and partly to
 * WorkSearchActivity's static setters.
 */
public class WorkSearchNavigation extends Fragment {

    private static final String TAG = "WorkSearchNavigation";
    /**
     * Tags passed with each dialog's show call, so each dialog is registered in the
     * FragmentManager under its own name.
     */
    private static final String TAG_REGION = "RegionAddressFragment";
    private static final String TAG_CITY = "CityAddressFragment";
    private static final String TAG_CATEGORY= "CategoryFilterFragment";

    /**
     * Request codes handed to setTargetFragment; onActivityResult compares against them to decide
     * which extras to read, so each must stay distinct.
     */
    private static final int REQUEST_REGION = 1;
    private static final int REQUEST_CITY = 2;
    private static final int REQUEST_CATEGORY = 3;

    private Spinner mCountrySpinner;
    private Spinner mWorkTypeSpinner;
    //  Select Address
    private TextView mRegionSelect, mCitySelect, mCategoriesFilter, mRegionText, mCityText;
    /**
     * The two cards act as a switch: clicking one turns it blue with white text and greys the
     * other.
     */
    private CardView mRegionCard, mCityCard;

    //  Strings for Country, Region, City, Id's
    private String mCountryName, mCountryId, mRegionName, mRegionId, mCityId, mCityName, mAreaId;
    /**
     * Static, so setFirstOpen changes one value shared by every instance of this fragment.
     */
    private static boolean firstOpen = true;

    /**
     * Created by startDB in onCreateView, read by getRegionId and closed in onDestroy.
     */
    private SyvedorBaseHelper syvedorBaseHelper;
    private ImageView mCategoryImg;
    /**
     * Copy of the stored "workFilterActive" flag at creation; it decides whether the category icon
     * starts visible.
     */
    private boolean isFilterActive;

    /**
     * Inflates and wires every view, then restores the saved address, work type, filter icon and
     * switcher mode from preferences before returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.work_search_navigation, container, false);

        //  Initialize Crashlytics && DB
        Fabric.with(getActivity(), new Crashlytics());
        // Must run before any getRegionId call, which reads through syvedorBaseHelper. The helper is
        // closed in onDestroy.
        startDB();

        // Same preferences file that the category branch of onActivityResult edits; the saved
        // address keys and filter flag are read from it further down.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);

        //  Initialize Spinners
        mCountrySpinner = (Spinner) rootView.findViewById(R.id.work_search_navigation_country_spinner);
        mWorkTypeSpinner = (Spinner) rootView.findViewById(R.id.work_search_navigation_work_type_spinner);

        //  Initialize Region, City Text Views
        mCitySelect = (TextView) rootView.findViewById(R.id.work_search_navigation_select_city);
        mRegionSelect = (TextView) rootView.findViewById(R.id.work_search_navigation_select_region);
        mCategoriesFilter = (TextView) rootView.findViewById(R.id.work_search_navigation_groups_filter);

        //  Initialize Category IMG
        mCategoryImg = (ImageView) rootView.findViewById(R.id.work_search_navigation_category_img);

        //  Initialize Country Spinner
        ArrayAdapter<CharSequence> countryAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.choose_countries_array,
                android.R.layout.simple_spinner_item);

        // The order of this array defines positions 0 to 7, which getCountryId turns into ids, so
        // its entries must line up with that switch.
        countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(countryAdapter);

        //  Initialize Work Type Spinner
        ArrayAdapter<CharSequence> workTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.work_type_array,
                android.R.layout.simple_spinner_item);

        workTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWorkTypeSpinner.setAdapter(workTypeAdapter);

        //  Region/City CardViews
        mRegionCard = (CardView) rootView.findViewById(R.id.work_search_navigation_region_card);
        mCityCard = (CardView) rootView.findViewById(R.id.work_search_navigation_city_card);

        //  Region/City Switcher Card
        mRegionText = (TextView) rootView.findViewById(R.id.work_search_navigation_region_text);
        mCityText = (TextView) rootView.findViewById(R.id.work_search_navigation_city_text);

        //  Country Spinner
        mCountrySpinner.post(new Runnable() {
            @Override
            public void run() {
                // Attached inside a posted Runnable, so the listener is installed only after
                // onCreateView has returned and the setSelection restore below has already run.
                mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.e(TAG, "onItemSelected");
                        Log.e("position", String.valueOf(position));

                        // Position becomes an id here, e.g. position 5 gives "6" and position 0
                        // gives "0", never null for positions 0 to 7.
                        mCountryId = getCountryId(position);

                        // Any country change invalidates the region and city chosen under the
                        // previous country, so both labels return to their prompts and the ids and
                        // names are cleared.
                        mRegionSelect.setText("Выберите область");
                        mCitySelect.setText("Выберите город");
                        mRegionId = null;
                        mCityId = null;

                        mCityName = null;
                        mRegionName = null;

                        // Position 0 clears the whole stored address; any other position stores
                        // only the country, with region, city and area passed as null.
                        if(position == 0){

                            //  Clearing All
                            SyvedorShareds.setWorkAddress(getActivity(), null, null, null, null,
                                    null, null, null);
                        }else{
                            // getCountryName returns an empty string for an id without a case,
                            // such as the "7" from position 7, and that is what gets stored as the
                            // name.
                            String countryId = getCountryId(position);
                            String countryName = getCountryName(countryId);

                            //  Setting Country
                            SyvedorShareds.setWorkAddress(getActivity(), countryName, countryId, null,
                                    null, null, null, null);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        //  WorkType Spinner
        mWorkTypeSpinner.post(new Runnable() {
            @Override
            public void run() {
                // Saves the raw spinner position, which onCreateView reads back with
                // getWorkSearchType and passes unchanged to setSelection.
                mWorkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Log.e(TAG, "onItemSelected");
                        Log.e("position", String.valueOf(position));

                        SyvedorShareds.setWorkSearchType(getActivity(), position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        });

        //  Region Card Listener
        mRegionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast mToast = Toast.makeText(getActivity(), "Поиск по области", Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();

                // Region mode only makes the region label clickable and visible; unlike the city
                // card it leaves the stored address mode as it was.
                SyvedorShareds.setRegionModeWork(getActivity(), true);

                //  Listeners
                mRegionSelect.setClickable(true);
                mCitySelect.setClickable(false);

                //  Visibility of texts
                mRegionSelect.setVisibility(View.VISIBLE);
                mCitySelect.setVisibility(View.GONE);

                //  Background of Region card
                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

                //  Background of City card
                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_200));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));
            }
        });

        //  City Card Listener
        mCityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast mToast = Toast.makeText(getActivity(), "Поиск по городу", Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.CENTER, 0, 0);
                mToast.show();

                // City mode also records "cityMode" as the address mode, as the restore branch and
                // the city label listener do.
                SyvedorShareds.setRegionModeWork(getActivity(), false);
                SyvedorShareds.setAddressMode(getActivity(), "cityMode");

                //  Listeners
                mRegionSelect.setClickable(false);
                mCitySelect.setClickable(true);

                //  Visibility of texts
                mCitySelect.setVisibility(View.VISIBLE);
                mRegionSelect.setVisibility(View.GONE);

                //   Backgrounds
                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.grey_200));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));

                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
        });

        // Restores the saved address into the fields, so the dialogs and onActivityResult start
        // from the stored state rather than from null.
        mCountryName = sharedPreferences.getString("workCountryName", null);
        mCountryId = sharedPreferences.getString("workCountryId", null);

        mRegionName = sharedPreferences.getString("workRegionName", null);
        mRegionId = sharedPreferences.getString("workRegionId", null);

        mCityId = sharedPreferences.getString("workCityId", null);
        mCityName = sharedPreferences.getString("workCityName", null);

        mAreaId = sharedPreferences.getString("workCityArea", null);

        isFilterActive = sharedPreferences.getBoolean("workFilterActive", false);
        // Work type is stored as a spinner position, so it can be applied directly.
        int last_work_type = SyvedorShareds.getWorkSearchType(getActivity());
        mWorkTypeSpinner.setSelection(last_work_type);

        if(isFilterActive)
            mCategoryImg.setVisibility(View.VISIBLE);
        else
            mCategoryImg.setVisibility(View.GONE);

        if(mCountryId != null){
            //  Stored value is a country id, map it back to its spinner position
            int countryPosition = Integer.parseInt(mCountryId);
            // Positions 0 to 7 are all the cases getCountryId handles; stored "18" matches at
            // position 6 and "6" at position 5. If none matches, the parsed id itself stays as the
            // position.
            for (int position = 0; position <= 7; position++) {
                if (mCountryId.equals(getCountryId(position))) {
                    countryPosition = position;
                    break;
                }
            }
            mCountrySpinner.setSelection(countryPosition);
        }

        // Saved names replace the prompt texts; a null name leaves the text from the layout.
        if(mRegionName != null)
            mRegionSelect.setText(mRegionName);

        if(mCityName != null)
            mCitySelect.setText(mCityName);

        //  Switcher availability for User
        if(SyvedorShareds.getRegionModeWork(getActivity())){

            // Only the active card is recoloured here; the other keeps its layout colours until a
            // card is clicked.
            mCitySelect.setVisibility(View.GONE);
            mRegionSelect.setVisibility(View.VISIBLE);

            mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
            mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }
        else{

            mCitySelect.setVisibility(View.VISIBLE);
            mRegionSelect.setVisibility(View.GONE);

            mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
            mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            // City mode writes the address mode again on every creation, matching the city card
            // listener.
            SyvedorShareds.setAddressMode(getActivity(), "cityMode");
        }

        //  Regions Select View
        mRegionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built for this country id. It is null only until a country is
                // restored or selected, since the spinner listener yields "0" even for position 0.
                if(mCountryId != null){
                    FragmentManager fm = getFragmentManager();
                    RegionAddressFragment dialog = RegionAddressFragment.newInstance(mCountryId);
                    // Target fragment and request code send the dialog's result into the
                    // REQUEST_REGION branch of onActivityResult.
                    dialog.setTargetFragment(WorkSearchNavigation.this, REQUEST_REGION);
                    dialog.show(fm, TAG_REGION);
                }
                else{
                    Toast.makeText(getActivity(), "Выберите страну!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //  Cities Select View
        mCitySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCountryId != null) {
                    // Sets city mode again before each dialog, so the mode is set even if the city
                    // card was never clicked.
                    SyvedorShareds.setAddressMode(getActivity(), "cityMode");
                    FragmentManager fm = getFragmentManager();
                    CityAddressFragment dialog = CityAddressFragment.newInstance(mCountryId);
                    dialog.setTargetFragment(WorkSearchNavigation.this, REQUEST_CITY);
                    dialog.show(fm, TAG_CITY);
                } else {
                    Toast.makeText(getActivity(), "Выберите страну!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //  Category view
        mCategoriesFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags tasks search before opening the category dialog, whose result lands in the
                // REQUEST_CATEGORY branch.
                SyvedorShareds.setTasksSearch(getActivity(), true);
                FragmentManager fm = getFragmentManager();
                CategoryFilterFragment dialog = new CategoryFilterFragment();
                dialog.setTargetFragment(WorkSearchNavigation.this, REQUEST_CATEGORY);
                dialog.show(fm, TAG_CATEGORY);
            }
        });
        return rootView;
    }

    /**
     * Shows a tip on the switcher card; singleShot with a fixed id lets the ShowcaseView library
     * skip it once it has been shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ViewTarget viewTarget = new ViewTarget(R.id.work_search_navigation_switcher, getActivity());

        new ShowcaseView.Builder(getActivity())
                .setTarget(viewTarget)
                .setContentTitle("Настройка поиска")
                .setContentText(R.string.tip_for_address_set)
                .singleShot(1004L)
                .withMaterialShowcase()
                .setStyle(R.style.CustomShowcaseTheme2)
                .build();
    }

    /**
     * Handles results from the three dialogs, choosing the branch by request code alone; each
     * branch reads its own extras from data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REGION) {
            Log.e(TAG, "REQUEST_REGION");

            String regionTitle = data.getStringExtra("RegionListWorkAddressFragment_region_title");
            mRegionSelect.setText(regionTitle);
            mRegionName = regionTitle;

            // The region dialog returns only a title, so the id is found by title in the regions
            // table, giving null if no row matches.
            mRegionId = getRegionId(regionTitle);
            WorkSearchActivity.setRegionId(mRegionId);

            // Country name is taken from the spinner's visible item, not from getCountryName.
            mCountryName = mCountrySpinner.getSelectedItem().toString();

            //  Set Region here
            SyvedorShareds.setWorkAddress(getActivity(), mCountryName, mCountryId, regionTitle, mRegionId, null, null, null);

            //  Set Select City to default
            mCitySelect.setText("Выберите город");
            // Choosing a region drops the previous city, matching the null city fields just saved.
            mCityId = null;
        }
        // The city dialog returns id and area along with the title, so no database lookup is
        // needed here.
        if (requestCode == REQUEST_CITY) {
            String cityTitle = data.getStringExtra("CityAddressFragment_city_title");
            mCityId = data.getStringExtra("CityAddressFragment_city_id");
            mAreaId = data.getStringExtra("CityAddressFragment_area");

            mCitySelect.setText(cityTitle);
            // The region name and id saved with the city come from the fields, which hold either
            // the last region result or the values restored at creation.
            WorkSearchActivity.setCityId(mCityId);

            mCountryName = mCountrySpinner.getSelectedItem().toString();

            //  Setting Country, Region, City, City Area Here
            SyvedorShareds.setWorkAddress(getActivity(), mCountryName, mCountryId, mRegionName,
                    mRegionId, cityTitle, mCityId, mAreaId);
        }
        if(requestCode == REQUEST_CATEGORY){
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

            // "no" means the dialog applied a filter, so the flag is set and the icon shown; any
            // other value clears the five category keys and the count key, then hides the icon.
            if(isRefresh.equals("no")){
                SyvedorShareds.setWorkCategoryFilter(getActivity(), true);
                mCategoryImg.setVisibility(View.VISIBLE);
            }
            else{
                SyvedorShareds.setWorkCategoryFilter(getActivity(), false);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                // Each key is removed with its own edit and apply call.
                sharedPreferences.edit().remove("c1_work_filter").apply();
                sharedPreferences.edit().remove("c2_work_filter").apply();
                sharedPreferences.edit().remove("c3_work_filter").apply();
                sharedPreferences.edit().remove("c4_work_filter").apply();
                sharedPreferences.edit().remove("c5_work_filter").apply();
                sharedPreferences.edit().remove("count_work_category").apply();
                SyvedorShareds.setWorkCategoryFilter(getActivity(), false);
                mCategoryImg.setVisibility(View.GONE);
            }
        }
    }

    //  Getting Country Name by its ID
    private String getCountryName(String Id){
        // Ids without a case, for example "0" or "7", return the empty string.
        String CountryName = "";
        switch (Id){
            case "1":
                CountryName = "Россия";
                break;
            case "2":
                CountryName = "Украина";
                break;
            case "3":
                CountryName = "Беларусь";
                break;
            case "4":
                CountryName = "Казахстан";
                break;
            case "6":
                CountryName = "Армения";
                break;
            case "18":
                CountryName = "Узбекистан";
                break;
        }
        return CountryName;
    }

    //  Getting Region by Title
    private String getRegionId(String region_title){
        // Stays null when no row has this title.
        String RegionID = null;

        String where = "title_ru" + "=?";
        String whereArgs[] = {region_title};
        SQLiteDatabase mDB = syvedorBaseHelper.getReadableDatabase();
        Cursor mCursor = null;
        if(mDB != null){
            // Selects all columns of the regions rows whose title_ru equals the title, passed as a
            // bound argument.
            mCursor = mDB.query("regions", null, where, whereArgs,
                    null, null, null);
        }
        mCursor.moveToFirst();

        // The loop overwrites the result on each row, so if several rows share the title the last
        // row's region_id is returned.
        if (!mCursor.isAfterLast()) {
            do {
                RegionID = mCursor.getString(mCursor.getColumnIndex("region_id"));

                Log.d("mRegionId", RegionID);

            } while (mCursor.moveToNext());
        }
        mCursor.close();

        return RegionID;
    }

    //  Getting country_id by Country Spinner position
    private String getCountryId(int position){
        // Positions 0 to 7 map to ids, with 5 and 6 giving "6" and "18"; any other position
        // returns null.
        String countryId = null;
        switch (position){
            case 1:
                countryId = "1";
                break;
            case 2:
                countryId = "2";
                break;
            case 3:
                countryId = "3";
                break;
            case 4:
                countryId = "4";
                break;
            case 5:
                countryId = "6";
                break;
            case 6:
                countryId = "18";
                break;
            case 7:
                countryId = "7";
                break;
            case 0:
                countryId = "0";
                break;
        }
        return countryId;
    }

    //  Starting SyvedorBaseHelper DB
    private void startDB(){
        // Calls create_db and then open on a new helper, which stays in the field until onDestroy
        // closes it.
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");
    }

    /**
     * Static, so it can be called without an instance; it sets the shared firstOpen flag to true.
     */
    public static void setFirstOpen(){
        Log.e(TAG, "setFirstOpen");
        firstOpen = true;
    }

    /**
     * The lifecycle overrides from here on only log, except onDestroy, which also closes the
     * database helper.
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

        // Closes the helper that startDB opened in onCreateView.
        syvedorBaseHelper.close();
    }
}
