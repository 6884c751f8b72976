/*
 * A dialog for adding a place missing from the list. The user types a city name and can edit the
 * region name, which is prefilled from the arguments. The positive button closes the dialog and
 * starts InsertCity. InsertCity posts to city_insert the country and region ids, both typed names
 * and, when a user id is stored, that id with its token. The result is reported only by a toast
 * built on the application context, because the dialog closes as soon as the button is pressed.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Добавляет населённый пункт, которого нет в списке (city_insert). Регион может быть не выбран:
 * тогда его название вводится здесь же.
 */
public class AddCityFragment extends DialogFragment {

    private static final String TAG = "AddCityFragment";
    private static final String ARG_COUNTRY_ID = "AddCityFragment.country_id";
    private static final String ARG_REGION_ID = "AddCityFragment.region_id";
    private static final String ARG_REGION_NAME = "AddCityFragment.region_name";

    /**
     * The region id and name may be null when no region was chosen. The request then sends an
     * empty region_id and whatever region name is typed.
     */
    public static AddCityFragment newIntence(String countryId, String regionId, String regionName) {
        Bundle args = new Bundle();
        args.putString(ARG_COUNTRY_ID, countryId);
        args.putString(ARG_REGION_ID, regionId);
        args.putString(ARG_REGION_NAME, regionName);
        AddCityFragment fragment = new AddCityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_city, null);
        final EditText region = (EditText) v.findViewById(R.id.dialog_add_city_region);
        final EditText city = (EditText) v.findViewById(R.id.dialog_add_city_name);
        // A null region name leaves the field empty for the user to fill in.
        region.setText(getArguments().getString(ARG_REGION_NAME));

        // The application context outlives the dialog, so the task can still show its toast after
        // the dialog has closed.
        final Context context = getActivity().getApplicationContext();
        return new AlertDialog.Builder(getActivity())
                .setTitle("Добавить населённый пункт")
                .setView(v)
                .setPositiveButton("Добавить", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String cityName = city.getText().toString().trim();
                        // An empty city name only shows a toast; the dialog has already closed, so
                        // the user must open it again.
                        if (TextUtils.isEmpty(cityName)) {
                            Toast.makeText(context, "Введите название населённого пункта", Toast.LENGTH_LONG).show();
                        } else {
                            // params[0] is the region name and params[1] the city name; the region
                            // name is sent even when a region id is set.
                            new InsertCity(context).execute(region.getText().toString().trim(), cityName);
                        }
                    }
                })
                .setNegativeButton("Отмена", null)
                .create();
    }

    private class InsertCity extends AsyncTask<String, Void, Boolean> {

        private Context mContext;
        private String mCountryId;
        private String mRegionId;

        InsertCity(Context context) {
            mContext = context;
            // Ids are copied from the arguments when the task is created, so doInBackground never
            // touches the fragment.
            mCountryId = getArguments().getString(ARG_COUNTRY_ID);
            mRegionId = getArguments().getString(ARG_REGION_ID);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // A missing region id is sent as an empty region_id, while country_id is passed as
                // given.
                FormBody.Builder builder = new FormBody.Builder()
                        .add("country_id", mCountryId)
                        .add("region_id", mRegionId == null ? "" : mRegionId)
                        .add("region_ru", params[0])
                        .add("city_ru", params[1])
                        .add("version", "3.0");
                // id_users and token are attached only when a user id is stored, so the request
                // also runs for a user who is not signed in.
                if (SyvedorShareds.getUserId(mContext) != null) {
                    builder.add("id_users", SyvedorShareds.getUserId(mContext))
                            .add("token", SyvedorShareds.getUserToken(mContext));
                }
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/system/city_insert.php"))
                        .post(builder.build())
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String json = response.body().string();
                response.close();
                Log.e(TAG, json);
                // Success only means the reply has a response key; an error body or any exception
                // gives false.
                return new JSONObject(json).has("response");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // This toast is the only feedback on the result.
            Toast.makeText(mContext, success ? "Населённый пункт добавлен"
                    : "Не удалось добавить населённый пункт", Toast.LENGTH_LONG).show();
        }
    }
}
