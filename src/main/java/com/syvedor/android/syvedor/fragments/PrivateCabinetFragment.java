/*
 * Personal account screen for the signed-in user. onCreateView wires the email, city and
 * change-password views, embeds Info2Fragment, and starts GetCabinetInfo, which loads the user's
 * full info by the stored user id and fills in name, city and email. An unconfirmed email is
 * tappable and opens EmailConfirmDialog with this fragment as its target; an OK result marks the
 * email confirmed. The city opens AddressActivity in "cabinet" mode. Its result is written to the
 * "PersonalAccount" preferences, shown in the city field and sent to the server by SaveAddress,
 * whose reply is only logged.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvedor.android.syvedor.AddressActivity;
import com.syvedor.android.syvedor.ChangePassActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Личный кабинет: имя, email (с подтверждением), город (экран адреса в режиме кабинета), смена
 * пароля и анкета профиля (Info2Fragment).
 */
public class PrivateCabinetFragment extends Fragment {

    private static final String TAG = "PrivateCabinetFragment";
    private static final String TAG_EMAIL_CONFIRM = "EmailConfirmDialog";
    /**
     * Request codes that tell AddressActivity results apart from EmailConfirmDialog results in
     * onActivityResult.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_EMAIL = 2;

    private TextView mName;
    private TextView mEmail;
    private TextView mCity;
    /**
     * Bare email address; showEmail appends the confirmation suffix.
     */
    private String mEmailText = "";
    /**
     * Starts as true, so the email cannot be tapped until the server reports it as unconfirmed.
     */
    private boolean isConfirmed = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_private_cabinet, container, false);

        mName = (TextView) v.findViewById(R.id.fragment_private_cabinet_name);
        mEmail = (TextView) v.findViewById(R.id.fragment_private_cabinet_email);
        mCity = (TextView) v.findViewById(R.id.fragment_private_cabinet_city);

        mEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the email is confirmed, taps do nothing.
                if (!isConfirmed) {
                    EmailConfirmDialog dialog = new EmailConfirmDialog();
                    // The target is set so that the dialog's result can come back to this fragment
                    // under REQUEST_EMAIL.
                    dialog.setTargetFragment(PrivateCabinetFragment.this, REQUEST_EMAIL);
                    dialog.show(getFragmentManager(), TAG_EMAIL_CONFIRM);
                }
            }
        });
        mCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(AddressActivity.newIntent(getActivity(), "cabinet"), REQUEST_ADDRESS);
            }
        });
        v.findViewById(R.id.fragment_private_cabinet_change_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), ChangePassActivity.class));
            }
        });

        // Info2Fragment is added only when absent. After recreation the child fragment manager
        // restores it, and adding it again would create a second copy in the container.
        if (getChildFragmentManager().findFragmentById(R.id.fragment_private_cabinet_info2) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.fragment_private_cabinet_info2, new Info2Fragment())
                    .commit();
        }

        // Runs on every onCreateView call, so the fields are refilled from the server each time
        // the view is built.
        new GetCabinetInfo().execute();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result from either screen changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_EMAIL) {
            // An OK result from the dialog marks the email confirmed locally, without reloading
            // from the server.
            isConfirmed = true;
            showEmail();
        } else if (requestCode == REQUEST_ADDRESS && data != null) {
            // The "areaName" extra is stored under "privateCabinetCityArea". The local copy is
            // written before the request, so it stays even if SaveAddress fails.
            getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE).edit()
                    .putString("privateCabinetCountryId", data.getStringExtra("countryId"))
                    .putString("privateCabinetCountryName", data.getStringExtra("countryName"))
                    .putString("privateCabinetRegionId", data.getStringExtra("regionId"))
                    .putString("privateCabinetRegionName", data.getStringExtra("regionName"))
                    .putString("privateCabinetCityId", data.getStringExtra("cityId"))
                    .putString("privateCabinetCityName", data.getStringExtra("cityName"))
                    .putString("privateCabinetCityArea", data.getStringExtra("areaName"))
                    .apply();
            // The new city is shown at once, without waiting for the server.
            mCity.setText(data.getStringExtra("cityName"));
            new SaveAddress().execute(data.getStringExtra("countryId"),
                    data.getStringExtra("regionId"), data.getStringExtra("cityId"));
        }
    }

    private void showEmail() {
        // The suffix depends on isConfirmed; the unconfirmed text also invites the user to tap,
        // which matches the click listener above.
        mEmail.setText(isConfirmed ? mEmailText + " (подтверждён)"
                : mEmailText + " (не подтверждён, нажмите, чтобы подтвердить)");
    }

    private class GetCabinetInfo extends AsyncTask<Void, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(Void... voids) {
            try {
                FormBody formBody = new FormBody.Builder()
                        .add("get_all_info_user", "1")
                        .add("viewed_user", SyvedorShareds.getUserId(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/user_get_all_info.php"))
                        .post(formBody)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String json = response.body().string();
                response.close();
                // Any failure, such as a network error, a non-JSON reply or a missing "user"
                // object, returns null, and onPostExecute then leaves the views unchanged.
                return new JSONObject(json).getJSONObject("user");
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject user) {
            // A null activity means the fragment was detached while the request ran.
            if (user == null || getActivity() == null) return;
            mName.setText(user.optString("first_name") + " " + user.optString("last_name"));
            mCity.setText(user.optString("city_ru"));
            mEmailText = user.optString("email");
            // The email counts as confirmed only when "confirmed_email" is the string "1"; any
            // other value, or a missing field, makes it tappable.
            isConfirmed = user.optString("confirmed_email").equals("1");
            showEmail();
        }
    }

    /**
     * Sends the new address in the background; failures are only printed and the user is not told.
     */
    private class SaveAddress extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Null ids from the address result are sent as empty strings rather than null.
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .add("country_id", params[0] == null ? "" : params[0])
                        .add("region_id", params[1] == null ? "" : params[1])
                        .add("city_id", params[2] == null ? "" : params[2])
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/update_users.php"))
                        .post(formBody)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                Log.e(TAG, response.body().string());
                response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
