/*
 * Shows a dialog that lists five fixed currencies in a RecyclerView and hands the tapped one back
 * to the fragment that opened it. onCreateDialog builds the list and a CurrencyAdapter, and the
 * adapter creates and binds one CurrencyHolder per row. A tap on a row calls sendResult, which
 * puts the name and id on an Intent and calls the target fragment's onActivityResult directly with
 * the target request code; the dialog is then dismissed. Only a fragment set with
 * setTargetFragment gets the result, and with no target the tap just closes the dialog. The
 * fragment instance is retained across configuration changes.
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
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorCurrency;

import java.util.ArrayList;
import java.util.List;

public class ChooseCurrency extends DialogFragment {
    /**
     * Keys under which the chosen currency's display name and its id string go on the result
     * Intent; the receiver must read them with these same constants.
     */
    public static final String EXTRA_CURRENCY = "com.syvedor.android.syvedor.fragments.currency";
    public static final String EXTRA_CURRENCY_ID = "com.syvedor.android.syvedor.fragments.currency_id";
    /**
     * Assigned again on each onCreateDialog call, so after a rebuild it points at the new dialog's
     * list.
     */
    private RecyclerView mRecycleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the same fragment object across configuration changes instead of recreating it;
        // the onDestroyView override below works together with this.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // While the screen is rebuilt the retained dialog is only hidden: its dismissal must not
        // remove the fragment, or the dialog is gone after a rotation.
        if (getDialog() != null)
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_currency_picker, null);

        mRecycleView = (RecyclerView) v.findViewById(R.id.dialog_currency_picker_rec_view);

        // Rebuilt on every call in display order, so a row's position equals its list index and
        // the ids "1" to "5" follow that order.
        List<SyvedorCurrency> syvedorCurrencies = new ArrayList<>();

        SyvedorCurrency rubil = new SyvedorCurrency();
        rubil.setId("1");
        rubil.setName("Рубль");
        syvedorCurrencies.add(rubil);

        SyvedorCurrency grivna = new SyvedorCurrency();
        grivna.setName("Гривна");
        grivna.setId("2");
        syvedorCurrencies.add(grivna);

        SyvedorCurrency tenge = new SyvedorCurrency();
        tenge.setId("3");
        tenge.setName("Тенге");
        syvedorCurrencies.add(tenge);

        SyvedorCurrency dollar = new SyvedorCurrency();
        dollar.setId("4");
        dollar.setName("Доллар");
        syvedorCurrencies.add(dollar);

        SyvedorCurrency euro = new SyvedorCurrency();
        euro.setId("5");
        euro.setName("Евро");
        syvedorCurrencies.add(euro);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        CurrencyAdapter adapter = new CurrencyAdapter(syvedorCurrencies);

        // The list never changes after this point, so the RecyclerView need not re-measure itself
        // when the adapter's contents change.
        mRecycleView.setHasFixedSize(true);
        mRecycleView.setLayoutManager(linearLayoutManager);
        mRecycleView.setAdapter(adapter);

        // No buttons are added, so the dialog ends only through a row tap or by being cancelled,
        // and cancelling sends no result.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("Выберите валюту")
                .create();
    }

    /**
     * Remembers the currency it was last bound to, so a click reports that item. Holders are
     * reused, so bindCurrency overwrites the field each time a row is recycled.
     */
    private class CurrencyHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        private TextView mTextView;
        private SyvedorCurrency syvedorCurrency;

        public CurrencyHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.list_item_currency_title);
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        public void bindCurrency(SyvedorCurrency syvedorCurrency) {
            this.syvedorCurrency = syvedorCurrency;
            mTextView.setText(syvedorCurrency.getName());
        }

        @Override
        public void onClick(View v) {
            // For example, tapping the fourth row sends RESULT_OK with the name "Доллар" and the
            // id "4", and then closes the dialog.
            sendResult(Activity.RESULT_OK, syvedorCurrency.getName(), syvedorCurrency.getId());
            getDialog().dismiss();
        }
    }

    /**
     * Holds the list passed in as a reference, without copying it; getItemCount and
     * onBindViewHolder both read that same list.
     */
    private class CurrencyAdapter extends RecyclerView.Adapter<CurrencyHolder>{
        private List<SyvedorCurrency> mCurrency;

        public CurrencyAdapter(List<SyvedorCurrency> syvedorCurrencies) {
            mCurrency = syvedorCurrencies;
        }

        @Override
        public CurrencyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated against the parent with attachToRoot false, so the row gets the parent's
            // layout params while RecyclerView adds the view itself.
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.list_item_currency_picker, parent, false);
            return new CurrencyHolder(view);
        }

        @Override
        public void onBindViewHolder(CurrencyHolder holder, int position) {
            SyvedorCurrency syvedorCurrency = mCurrency.get(position);
            holder.bindCurrency(syvedorCurrency);
        }

        @Override
        public int getItemCount() {
            return mCurrency.size();
        }
    }

    /**
     * Delivers the result synchronously by calling the target's onActivityResult, so it runs
     * before this method returns. If no target was set, nothing is sent and the choice is lost.
     */
    private void sendResult(int resultCode, String result, String resultId) {
        if (getTargetFragment() == null) {
            return;
        }

        Intent i = new Intent();
        i.putExtra(EXTRA_CURRENCY, result);
        i.putExtra(EXTRA_CURRENCY_ID, resultId);
        getTargetFragment()
                .onActivityResult(getTargetRequestCode(), resultCode, i);
    }
}
