/*
 * Shows a full fragment with a search field above a list of six countries. Typing in the field
 * filters the list, and a tap passes the chosen name to the hosting activity. The activity must
 * implement the nested setCountryName interface, because onCreateView casts getActivity() to it.
 * The tap handler calls settingCountryName and then removes this fragment in a transaction. The
 * fragment is retained across configuration changes, and it fetches the activity reference again
 * on each onCreateView.
 */
package com.syvedor.android.syvedor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.syvedor.android.syvedor.R;

public class CountryListWorkAddressFragment extends Fragment {
    private EditText mSearchCountry;
    private ListView mListView;
    private String mCountryName;
    /**
     * Callback into the hosting activity, assigned again in every onCreateView so it points at the
     * current activity after a rebuild.
     */
    private setCountryName mSetCountryName;

    public static CountryListWorkAddressFragment newInstance() {
        return new CountryListWorkAddressFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_country_list_work_address, null);

        // Throws ClassCastException here if the hosting activity does not implement
        // setCountryName.
        mSetCountryName = (setCountryName) getActivity();
        mSearchCountry = (EditText) v.findViewById(R.id.fragment_country_list_work_address_search);
        mListView = (ListView) v.findViewById(R.id.fragment_country_list_work_address_list);
        mSearchCountry.setLongClickable(false);

        String[] countries = {
                "Россия",
                "Украина",
                "Беларусь",
                "Казахстан",
                "Армения",
                "Узбекистан"
        };

        final ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, countries);

        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The name is read from the list view rather than the original array, because
                // after filtering a position refers to the filtered rows. For example, typing "Ка"
                // leaves only "Казахстан", which is then at position 0.
                mCountryName = mListView.getItemAtPosition(position).toString();
                mSetCountryName.settingCountryName(mCountryName);
                getActivity().getSupportFragmentManager().beginTransaction().remove(CountryListWorkAddressFragment.this).commit();
            }
        });

        mSearchCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getActivity();
                // ArrayAdapter's filter runs off the main thread and updates the list when it
                // finishes. It keeps the entries whose text, or any space-separated word of it,
                // starts with the typed prefix, ignoring case.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Focus goes to the search field so typing filters the list at once.
        mSearchCountry.requestFocus();


        return  v;
    }
    /**
     * The hosting activity must implement this; it receives the tapped country's display name
     * exactly as it is shown in the list.
     */
    public interface setCountryName {
        void settingCountryName(String country);
    }
}
