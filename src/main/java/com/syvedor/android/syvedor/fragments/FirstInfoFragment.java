/*
 * Collects the first registration page: first and last name, email, phone, a password unless the
 * sign-in method is "vk", and a country and city picked from two dialogs. Both pickers are shown
 * with this fragment as their target, so their choices come back through onActivityResult into the
 * selection fields. attemptNext checks the inputs in a fixed order and stops at the first failure
 * with a centered toast. On success it writes everything to the PersonalAccount preferences, then
 * asks the host activity to open the next page if it implements OnRegistrationListener.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.Interfaces.OnRegistrationListener;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

/**
 * Первая страница регистрации: имя, фамилия, email, телефон, пароль, страна и город. Сохраняет их
 * в PersonalAccount под ключами, которые читает SecondInfoFragment, и открывает вторую страницу.
 */
public class FirstInfoFragment extends Fragment {

    /**
     * The tags name the dialogs in the fragment manager, and the request codes tell
     * onActivityResult which picker answered.
     */
    private static final String TAG_COUNTRY = "CountryDialog";
    private static final String TAG_CITY = "CityAddressFragment";
    private static final int REQUEST_COUNTRY = 1;
    private static final int REQUEST_CITY = 2;

    private EditText mFirst;
    private EditText mLast;
    private EditText mEmail;
    private EditText mPhone;
    private EditText mPass;
    private EditText mCountry;
    private EditText mCity;

    /**
     * Filled only by onActivityResult and null until the matching picker returns RESULT_OK, and
     * attemptNext refuses to continue while mCountryId or mCityId is null.
     */
    private String mCountryId;
    private String mCountryName;
    private String mRegionId;
    private String mRegionName;
    private String mCityId;
    private String mCityName;
    private String mArea;
    private boolean isVk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_first_info, container, false);

        mFirst = (EditText) v.findViewById(R.id.fragment_first_info_first);
        mLast = (EditText) v.findViewById(R.id.fragment_first_info_last);
        mEmail = (EditText) v.findViewById(R.id.fragment_first_info_email);
        mPhone = (EditText) v.findViewById(R.id.fragment_first_info_phone);
        mPass = (EditText) v.findViewById(R.id.fragment_first_info_pass);
        mCountry = (EditText) v.findViewById(R.id.fragment_first_info_country);
        mCity = (EditText) v.findViewById(R.id.fragment_first_info_city);

        // При входе через VK пароль не нужен
        isVk = SyvedorShareds.getHowEnter(getActivity()).equals("vk");
        if (isVk) {
            v.findViewById(R.id.fragment_first_info_pass_input).setVisibility(View.GONE);
        }

        // Not focusable, so a tap opens the picker instead of the keyboard, and the text can only
        // come from a dialog result.
        mCountry.setFocusable(false);
        mCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CountryDialog dialog = new CountryDialog();
                // The target fragment and request code route the chosen country back to
                // onActivityResult as REQUEST_COUNTRY.
                dialog.setTargetFragment(FirstInfoFragment.this, REQUEST_COUNTRY);
                dialog.show(getFragmentManager(), TAG_COUNTRY);
            }
        });

        mCity.setFocusable(false);
        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city list depends on the country id, so the city picker cannot open before a
                // country has been chosen.
                if (mCountryId == null) {
                    showToast("Выберите страну");
                } else {
                    CityAddressFragment dialog = CityAddressFragment.newInstance(mCountryId);
                    dialog.setTargetFragment(FirstInfoFragment.this, REQUEST_CITY);
                    dialog.show(getFragmentManager(), TAG_CITY);
                }
            }
        });

        v.findViewById(R.id.fragment_first_info_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptNext();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result is ignored and the previous selection stays.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == REQUEST_COUNTRY) {
            mCountryId = data.getStringExtra(CountryDialog.EXTRA_COUNTRY_ID);
            mCountryName = data.getStringExtra(CountryDialog.EXTRA_COUNTRY_TITLE);
            mCountry.setText(mCountryName);
            // A city from the old country must not survive a country change, so the city id is
            // cleared and attemptNext will demand a new pick. The old region and area are left in
            // place, but a new city result overwrites all five city fields before they can be
            // saved.
            mCityId = null;
            mCity.setText("");
        } else if (requestCode == REQUEST_CITY) {
            mRegionId = data.getStringExtra(CityAddressFragment.EXTRA_REGION_ID);
            mRegionName = data.getStringExtra(CityAddressFragment.EXTRA_REGION_TITLE);
            mCityId = data.getStringExtra(CityAddressFragment.EXTRA_CITY_ID);
            mCityName = data.getStringExtra(CityAddressFragment.EXTRA_CITY_TITLE);
            mArea = data.getStringExtra(CityAddressFragment.EXTRA_AREA);
            mCity.setText(mCityName);
        }
    }

    private void attemptNext() {
        String first = mFirst.getText().toString().trim();
        String last = mLast.getText().toString().trim();
        String email = mEmail.getText().toString().trim();
        String phone = mPhone.getText().toString().trim();
        // The password is not trimmed, so leading and trailing spaces count as characters.
        String pass = mPass.getText().toString();

        if (TextUtils.isEmpty(first)) {
            showToast("Укажите имя");
        } else if (TextUtils.isEmpty(last)) {
            showToast("Укажите фамилию");
        } else if (!email.contains("@")) {
            showToast("Введите правильный email");
        } else if (TextUtils.isEmpty(phone)) {
            showToast("Укажите телефон");
        } else if (!isVk && TextUtils.isEmpty(pass)) {
            showToast("Введите пароль");
        } else if (mCountryId == null) {
            showToast("Выберите страну");
        } else if (mCityId == null) {
            showToast("Выберите город");
        } else {
            // The stored vkID is read before the editor rewrites it. It is kept for "vk" sign-in
            // and cleared for every other method.
            String vkId = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE)
                    .getString("vkID", "");
            // apply() saves in the background, and the next page opens without waiting for it to
            // finish.
            getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE).edit()
                    .putString("regFirst", first)
                    .putString("regLast", last)
                    .putString("regEmail", email)
                    .putString("regPhone", phone)
                    .putString("derParol", isVk ? "" : pass)
                    .putString("vkID", isVk ? vkId : "")
                    .putString("privateCabinetCountryId", mCountryId)
                    .putString("privateCabinetCountryName", mCountryName)
                    .putString("privateCabinetRegionId", mRegionId)
                    .putString("privateCabinetRegionName", mRegionName)
                    .putString("privateCabinetCityId", mCityId)
                    .putString("privateCabinetCityName", mCityName)
                    .putString("privateCabinetCityArea", mArea)
                    .apply();

            // If the host activity does not implement the listener, the data is still saved but no
            // page change happens.
            if (getActivity() instanceof OnRegistrationListener) {
                ((OnRegistrationListener) getActivity()).onSecondInfoOpen();
            }
        }
    }

    /**
     * Centered and long, so the validation message is easy to see over the form.
     */
    private void showToast(String text) {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
