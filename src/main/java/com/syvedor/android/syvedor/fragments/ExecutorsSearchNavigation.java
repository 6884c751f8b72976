/*
 * Lets the user set the location and category filters for the executors search: a country spinner,
 * a switch between searching by region or by city, a picker dialog for each, and a category filter
 * dialog. Saved choices are read back from the "PersonalAccount" preferences when the view is
 * created, and the region or city mode comes from SyvedorShareds. Each dialog is shown with this
 * fragment as its target, and its answer comes back through onActivityResult, keyed by request
 * code. That handler saves the address and passes the region or city id to ExecutorSearchActivity.
 * Region titles are turned into ids by a query on the local database that startDB opens.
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

import com.syvedor.android.syvedor.ExecutorSearchActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.database.SyvedorBaseHelper;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

public class ExecutorsSearchNavigation extends Fragment {
    private static final String TAG = "WorkSearchNavigation";
    private Spinner mCountrySpinner;
    private TextView mCitySelect;
    private TextView mRegionSelect;
    private CardView mRegionCard;
    private CardView mCityCard;
    private TextView mRegionText;
    private TextView mCityText;
    /**
     * Request codes passed to setTargetFragment; onActivityResult branches on them to tell which
     * dialog answered.
     */
    private static final int REQUEST_REGION = 1;
    private static final int REQUEST_CITY = 2;
    private static final int REQUEST_CATEGORY = 3;
    /**
     * Current selection, loaded from preferences in onCreateView and then changed by the country
     * listener and the dialog results; ids are strings and null means nothing chosen.
     */
    private String mCountryName;
    private String mRegionName;
    private String mCityName;
    private String mCountryId;
    private String mRegionId;
    private String mAreaId;
    private String mCityId;
    /**
     * Tags under which the picker dialogs are added to the fragment manager.
     */
    private static final String TAG_CITY = "CityAddressFragment";
    private static final String TAG_REGION = "RegionAddressFragment";
    private static final String TAG_CATEGORY = "CategoryFilterFragment";
    /**
     * Created and opened by startDB; getRegionId reads through it.
     */
    private SyvedorBaseHelper syvedorBaseHelper;
    /**
     * Read from preferences only to decide whether the category icon starts visible.
     */
    private boolean isFilterActive;
    private TextView mCategoriesFilter;
    private ImageView mCategoryImg;

    /**
     * Static, so one value is shared by every instance and outlives re-creation of the view; the
     * spinner listener sets it to false.
     */
    private static boolean firstOpen = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_executors_search_settings,
                container,
                false);

        // Has to run before anything uses syvedorBaseHelper, such as the region lookup after a
        // region is picked.
        startDB();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);

        mCountrySpinner = view.findViewById(R.id.executors_search_navigation_country_spinner);
        mCitySelect = view.findViewById(R.id.executors_search_navigation_select_city);
        mRegionSelect = view.findViewById(R.id.executors_search_navigation_select_region);
        mCategoriesFilter = view.findViewById(R.id.executors_search_navigation_groups_filter);
        mCategoryImg = view.findViewById(R.id.executors_search_navigation_category_img);

        // Spinner entries come from choose_countries_array, and getCountryId depends on their
        // order.
        final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.choose_countries_array,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountrySpinner.setAdapter(adapter);

        mRegionCard = view.findViewById(R.id.executors_search_navigation_region_card);
        mCityCard = view.findViewById(R.id.executors_search_navigation_city_card);
        mRegionText = view.findViewById(R.id.executors_search_navigation_region_text);
        mCityText = view.findViewById(R.id.executors_search_navigation_city_text);

        // The listener is attached from a posted runnable, so it exists only after onCreateView
        // has returned and the saved country has already been selected below.
        mCountrySpinner.post(new Runnable() {
            @Override
            public void run() {
                mCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.e(TAG, "onItemSelected");
                        Log.e("position", String.valueOf(i));
                        // Each selection the listener receives replaces the country id and resets
                        // the region and city prompts and ids, since those belonged to the
                        // previous country.
                        mCountryId = getCountryId(i);
                        // Сброс полей списка регионов и городов
                        mRegionSelect.setText("Выберите область");
                        mCitySelect.setText("Выберите город");
                        mRegionId = null;
                        mCityId = null;
                        firstOpen = false;
                     }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });

        // Switches to region search: the mode flag is saved, only the region selector is shown and
        // clickable, the region card is highlighted and the city card greyed.
        mRegionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getActivity(),
                        "Поиск по области",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Saved at once, so the mode check further down restores region search the next
                // time the view is created.
                SyvedorShareds.setRegionModeExec(getActivity(), true);
                mRegionSelect.setClickable(true);
                mCitySelect.setVisibility(View.GONE);
                mRegionSelect.setVisibility(View.VISIBLE);
                mCitySelect.setClickable(false);
                // Update UI
                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.grey_200));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.grey_600));

                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.blue_600));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.white));
            }
        });

        // Mirror of the region card handler for city search; it also saves the address mode as
        // "cityMode".
        mCityCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast = Toast.makeText(getActivity(),
                        "Поиск по городу",
                        Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                SyvedorShareds.setRegionModeExec(getActivity(), false);
                SyvedorShareds.setAddressMode(getActivity(), "cityMode");
                mRegionSelect.setClickable(false);
                mCitySelect.setClickable(true);
                mCitySelect.setVisibility(View.VISIBLE);
                mRegionSelect.setVisibility(View.GONE);
                // Update UI
                mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.grey_200));
                mRegionText.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.grey_600));

                mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(),
                        R.color.blue_600));
                mCityText.setTextColor(ContextCompat.getColor(getActivity(),
                        R.color.white));
            }
        });

        // Смотрим, если запрос уже был введен, то инициализируем
        // соответствующее поле строкой запроса.
        mCountryName = sharedPreferences.getString("executorsCountryName", null);
        // Each value is null when it was never saved, and a null country id makes both pickers
        // refuse to open.
        mCountryId = sharedPreferences.getString("executorsCountryId", null);
        mRegionName = sharedPreferences.getString("executorsRegionName", null);
        mRegionId = sharedPreferences.getString("executorsRegionId", null);
        mCityId = sharedPreferences.getString("executorsCityId", null);
        mCityName = sharedPreferences.getString("executorsCityName", null);
        mAreaId = sharedPreferences.getString("executorsCityArea", null);
        isFilterActive = sharedPreferences.getBoolean("executorsFilterActive", false);
        if (isFilterActive) {
            mCategoryImg.setVisibility(View.VISIBLE);
        } else {
            mCategoryImg.setVisibility(View.GONE);
        }

        if (mCountryId != null) {
            // The stored id is mapped back to its spinner position through getCountryId.
            for (int position = 0; position < adapter.getCount(); position++) {
                // The ids in getCountryId are distinct, so at most one position matches: a stored
                // "18" selects position 6. With no match, the spinner keeps its default item.
                if (mCountryId.equals(getCountryId(position))) mCountrySpinner.setSelection(position);
            }
        }

        if (mRegionName != null) {
            // Saved names replace the default prompt texts; the matching ids were already restored
            // above.
            mRegionSelect.setText(mRegionName);
        }

        if (mCityName != null) {
            mCitySelect.setText(mCityName);
        }

        // Only the active card is recoloured here, and the other keeps its layout colours. When
        // the region flag is not set, city search is the default and the address mode is saved
        // again.
        if (SyvedorShareds.getRegionModeExec(getActivity()) == true) {
            // Установленный флаг поиска по области
            mCitySelect.setVisibility(View.GONE);
            mRegionSelect.setVisibility(View.VISIBLE);
            mRegionCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
            mRegionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else {
            // Установленный флаг поиска по городу
            mCitySelect.setVisibility(View.VISIBLE);
            mRegionSelect.setVisibility(View.GONE);
            mCityCard.setCardBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue_600));
            mCityText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            SyvedorShareds.setAddressMode(getActivity(), "cityMode");
        }

        // Вызов диалога выбора области
        mRegionSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A country id is required because each picker dialog is created for that country.
                if (mCountryId != null) {
                    FragmentManager manager = getFragmentManager();
                    RegionAddressFragment dialog = RegionAddressFragment.newInstance(mCountryId);
                    dialog.setTargetFragment(ExecutorsSearchNavigation.this, REQUEST_REGION);
                    dialog.show(manager, TAG_REGION);
                } else {
                    Toast.makeText(getActivity(),
                            "Выберите страну!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Вызов диалога выбора города
        mCitySelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCountryId != null) {
                    SyvedorShareds.setAddressMode(getActivity(), "cityMode");
                    FragmentManager manager = getFragmentManager();
                    CityAddressFragment dialog = CityAddressFragment.newInstance(mCountryId);
                    dialog.setTargetFragment(ExecutorsSearchNavigation.this, REQUEST_CITY);
                    dialog.show(manager, TAG_CITY);
                } else {
                    Toast.makeText(getActivity(),
                            "Выберите страну!",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Вызов диалога для фильтруемых категорий
        mCategoriesFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the tasks-search flag before the category dialog opens; the dialog
                // answers with REQUEST_CATEGORY.
                SyvedorShareds.setTasksSearch(getActivity(), false);
                FragmentManager manager = getFragmentManager();
                ExecutorCategoryFilterFragment dialog = new ExecutorCategoryFilterFragment();
                dialog.setTargetFragment(ExecutorsSearchNavigation.this, REQUEST_CATEGORY);
                dialog.show(manager, TAG_CATEGORY);
            }
        });

        return view;
    }

    // Обработчик результата, возвращаемого диалоговым окном
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The region dialog returns only a title, so the id is looked up in the local regions
        // table by that title. The address is then saved with null city fields and the city
        // selector reset, since an earlier city need not lie in the new region.
        if (requestCode == REQUEST_REGION) {
            Log.e(TAG, "REQUEST_REGION");
            String regionTitle = data.getStringExtra("RegionListWorkAddressFragment_region_title");
            mRegionSelect.setText(regionTitle);
            mRegionName = regionTitle;
            mRegionId = getRegionId(regionTitle);
            ExecutorSearchActivity.setRegionId(mRegionId);
            // The country name comes from the spinner's current item, not from preferences, so it
            // agrees with mCountryId after a new selection.
            mCountryName = mCountrySpinner.getSelectedItem().toString();
            SyvedorShareds.setExecutorsAddress(getActivity(),
                    mCountryName,
                    mCountryId,
                    regionTitle,
                    mRegionId,
                    null,
                    null,
                    null);
            mCitySelect.setText("Выберите город");
            mCityId = null;
        }

        if (requestCode == REQUEST_CITY) {
            // Unlike the region branch, the city id and area arrive directly as dialog extras, so
            // no database lookup is needed.
            String cityTitle = data.getStringExtra("CityAddressFragment_city_title");

            mCityId = data.getStringExtra("CityAddressFragment_city_id");
            mAreaId = data.getStringExtra("CityAddressFragment_area");
            mCitySelect.setText(cityTitle);
            // Passed to ExecutorSearchActivity through a static setter, as the region branch does
            // with the region id.
            ExecutorSearchActivity.setCityId(mCityId);
            mCountryName = mCountrySpinner.getSelectedItem().toString();
            // The region fields come from this fragment's fields, which are loaded from
            // preferences when the view is created and updated by a region pick.
            SyvedorShareds.setExecutorsAddress(getActivity(),
                    mCountryName,
                    mCountryId,
                    mRegionName,
                    mRegionId,
                    cityTitle,
                    mCityId,
                    mAreaId);
        }

        if (requestCode == REQUEST_CATEGORY) {
            String isRefresh = data.getStringExtra("ExecutorCategoryFilterFragment_refreshing");
            Log.e("isRefresh", isRefresh);
            // The answer "no" turns the filter on and shows the icon. Any other value turns it
            // off, removes category_executors_filter from the preferences read in onCreateView,
            // and hides the icon.
            if (isRefresh.equals("no")) {
                // Включение фильтра
                SyvedorShareds.setExecutorsCategoryFilter(getActivity(), true);
                mCategoryImg.setVisibility(View.VISIBLE);
            } else {
                // Выключение фильтра
                SyvedorShareds.setExecutorsCategoryFilter(getActivity(), false);
                // Очистка хранилища
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                sharedPreferences.edit().remove("category_executors_filter").apply();
                SyvedorShareds.setExecutorsCategoryFilter(getActivity(), false);
                mCategoryImg.setVisibility(View.GONE);
            }

        }
    }

    // Получение id области по её названию
    private String getRegionId(String title) {
        // Matches on the title_ru column. Every matching row is read and the last one's region_id
        // wins, so if two regions share a title the later row's id is returned. With no match the
        // cursor starts after the last row and null is returned.
        String selection = "title_ru" + "=?";
        String[] selectionArgs = new String[]{title};

        Cursor cursor = null;
        SQLiteDatabase database = syvedorBaseHelper.getReadableDatabase();
        if (database != null) {
            cursor = database.query("regions",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null);

        }
        cursor.moveToFirst();

        String regionId = null;

        if (!cursor.isAfterLast()) {
            do {
                regionId = cursor.getString(cursor.getColumnIndex("region_id"));
                Log.d("mRegionId", regionId);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return regionId;
    }

    // Инициализация базы данных
    private void startDB() {
        // The helper is kept in a field; create_db is called before open, and both run each time
        // the view is created.
        syvedorBaseHelper = new SyvedorBaseHelper(getActivity());
        syvedorBaseHelper.create_db();
        syvedorBaseHelper.open();
        Log.d("startDB", "started");
    }

    // Получает id страны в зависимости от позиции в списке
    private String getCountryId(int position) {
        // Positions follow choose_countries_array: Армения is "6" and Узбекистан "18". Any other
        // position yields null, which the pickers treat as no country chosen.
        String countryId = null;
        // Positions 0 to 4 return their own number as a string, so position 3 gives "3"; position
        // 7 gives "7".
        switch (position) {
            case 0:
                countryId = "0";
                break;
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
        }
        return countryId;
    }
}
