/*
 * Shows a dialog listing six countries, each with a title and an id, and reports the tapped one to
 * the target fragment. onCreateDialog fills a RecyclerView through CountryAdapter, and each
 * CountryHolder keeps the model it was bound to. A row click calls sendResult with that model's id
 * and title, then removes this fragment in a transaction. sendResult calls the target fragment's
 * onActivityResult directly with RESULT_OK and the target request code. This fragment does not
 * call setRetainInstance.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.CountryModel;

import java.util.ArrayList;
import java.util.List;

public class CountryDialog extends DialogFragment {
    /**
     * Keys for the result Intent: the title is the name shown in the row, and the id is that
     * country's id string from the list built in onCreateDialog.
     */
    public static final String EXTRA_COUNTRY_TITLE = "CountryDialog_title";
    public static final String EXTRA_COUNTRY_ID = "CountryDialog_id";

    private String mCountryName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_country, null);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.dialog_country_rec_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        // The ids are not consecutive: "6" for Armenia and "18" for Uzbekistan follow "4". They
        // are sent exactly as written, and getCountryId holds the same name-to-id pairs.
        List<CountryModel> countryModels = new ArrayList<>();

        CountryModel countryModelRussia = new CountryModel();
        countryModelRussia.setTitle("Россия");
        countryModelRussia.setId("1");
        countryModels.add(countryModelRussia);
        
        CountryModel countryModelUkraine = new CountryModel();
        countryModelUkraine.setTitle("Украина");
        countryModelUkraine.setId("2");
        countryModels.add(countryModelUkraine);
        
        CountryModel countryModelBelarus = new CountryModel();
        countryModelBelarus.setTitle("Беларусь");
        countryModelBelarus.setId("3");
        countryModels.add(countryModelBelarus);
        
        CountryModel countryModelKazakhstan = new CountryModel();
        countryModelKazakhstan.setTitle("Казахстан");
        countryModelKazakhstan.setId("4");
        countryModels.add(countryModelKazakhstan);

        CountryModel countryModelArmenia = new CountryModel();
        countryModelArmenia.setTitle("Армения");
        countryModelArmenia.setId("6");
        countryModels.add(countryModelArmenia);

        CountryModel countryModelUzbekistan = new CountryModel();
        countryModelUzbekistan.setTitle("Узбекистан");
        countryModelUzbekistan.setId("18");
        countryModels.add(countryModelUzbekistan);

        CountryAdapter countryAdapter = new CountryAdapter(countryModels);
        recyclerView.setAdapter(countryAdapter);

        // There is no title and there are no buttons, so the dialog ends through a row tap or by
        // being cancelled, and cancelling reports nothing.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .create();
    }

    /**
     * mCountryModel is replaced on each bind, so a tap reports the item this reused row currently
     * shows.
     */
    private class CountryHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private TextView mTextView;
        private CountryModel mCountryModel;

        public CountryHolder(View itemView) {
            super(itemView);

            mTextView = (TextView) itemView.findViewById(R.id.list_item_country_title);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }
        
        public void bindCountry(CountryModel countryModel) {
            mCountryModel = countryModel;
            mTextView.setText(countryModel.getTitle());
        }

        @Override
        public void onClick(View v) {
            // The arguments go id first and title second, matching sendResult's parameters; for
            // example, tapping the Uzbekistan row sends the id "18" and the title "Узбекистан".
            sendResult(Activity.RESULT_OK, mCountryModel.getId(), mCountryModel.getTitle());
            // Removing the fragment also closes its dialog, and the result has already been
            // delivered synchronously above.
            getActivity().getSupportFragmentManager().beginTransaction().remove(CountryDialog.this).commit();
        }
    }

    private class CountryAdapter extends RecyclerView.Adapter<CountryHolder> {
        private List<CountryModel> mCountryModels;

        public CountryAdapter(List<CountryModel> countryModels) {
            mCountryModels = countryModels;
        }


        @Override
        public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_country, parent, false);
            return new CountryHolder(view);
        }

        @Override
        public void onBindViewHolder(CountryHolder holder, int position) {
            CountryModel countryModel = mCountryModels.get(position);
            holder.bindCountry(countryModel);
        }

        @Override
        public int getItemCount() {
            return mCountryModels.size();
        }
    }

    /**
     * Puts the id and title on a new Intent and calls the target's onActivityResult right away; if
     * no target fragment is set, the choice is dropped.
     */
    private void sendResult(int resultCode, String id, String title) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_COUNTRY_ID, id);
        i.putExtra(EXTRA_COUNTRY_TITLE, title);

        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }

    /**
     * Maps a displayed country name to its id string using the same pairs as the list in
     * onCreateDialog; for example, "Армения" gives "6". Any other spelling, case or spacing falls
     * to the default branch.
     */
    private String getCountryId(String countryName) {
        switch (countryName) {
            case "Россия":
                return "1";
            case "Украина":
                return "2";
            case "Беларусь":
                return "3";
            case "Казахстан":
                return "4";
            case "Армения":
                return "6";
            case "Узбекистан":
                return "18";
            default:
                return "";
        }
    }
}
