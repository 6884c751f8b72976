/*
 * A form for publishing a new work, or for editing an existing one when newInstance gets a work
 * id. Each picker is a dialog or activity started with a request code and this fragment as its
 * target. onActivityResult stores each answer in fields that SendWork later reads, so the form's
 * state lives in those fields rather than in the views. attemptPublish runs its checks in a fixed
 * order. A new work then gets either the balance warning or the confirmation dialog, whose result
 * starts SendWork; an edit goes straight to SendWork. When editing, LoadWork fills the fields and
 * views from the server, and photos picked along the way are uploaded one by one after the work is
 * saved.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.Interfaces.OnBackPressedListener;
import com.syvedor.android.syvedor.MapActivityForGetMarker;
import com.syvedor.android.syvedor.MyWorkListActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Publishes a new work or edits one (newInstance(editWorkId)): title, description, price and
 * currency, category, city, dates, urgency, work type with the parcel details, places on the map.
 */
public class EmployerFragment extends Fragment implements OnBackPressedListener, View.OnClickListener {

    private static final String TAG = "EmployerFragment";
    /**
     * Argument key; a null value under it means a new work.
     */
    private static final String ARG_EDIT_WORK_ID = "EmployerFragment_edit_work_id";
    /**
     * Every dialog is shown under this one tag.
     */
    private static final String DIALOG = "EmployerFragmentDialog";

    private static final int REQUEST_CURRENCY = 1;
    private static final int REQUEST_CATEGORY = 2;
    private static final int REQUEST_SUBCATEGORY = 3;
    private static final int REQUEST_CITY = 4;
    private static final int REQUEST_START_DATE = 5;
    private static final int REQUEST_END_DATE = 6;
    private static final int REQUEST_PKG_SIZE = 7;
    private static final int REQUEST_PKG_TRANSPORT = 8;
    /**
     * Shared by both map buttons; the returned position extra tells the start point from the
     * destination.
     */
    private static final int REQUEST_MAP = 9;
    /**
     * Returned by the publication confirmation dialog; its result starts SendWork.
     */
    private static final int REQUEST_PUBLIC = 10;
    private static final int REQUEST_IMAGE = 11;

    /**
     * Server date format, used both to send dates in SendWork and to parse them in LoadWork.
     */
    private final SimpleDateFormat mServerFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Display-only format for the date buttons; it is never sent.
     */
    private final SimpleDateFormat mTitleFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());

    private String mEditWorkId;
    /**
     * Currency id defaults to "1", matching the first currency_short entry shown in onCreateView.
     */
    private String mCurrencyId = "1";
    private String mCategoryId;
    private String mCityId;
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Work type: "1" for an ordinary work and "2" for a parcel. The radio listener keeps it in
     * sync, including when LoadWork checks a button.
     */
    private String mType = "1";
    private String mPkgSize;
    private String mTransport;
    /**
     * Index 0 holds the start point and index 1 the destination; only parcels send index 1.
     */
    private String[] mLat = new String[2];
    private String[] mLng = new String[2];
    /**
     * Base64 JPEG strings of the picked photos, uploaded after the work is saved.
     */
    private final List<String> mImages = new ArrayList<>();

    private EditText mTitle, mInfo, mPrice;
    private TextView mCurrency, mCategory, mSubCategory, mCity, mStart, mEnd, mPkgSizeView, mTransportView, mImagesView;
    private CheckBox mQuickly;
    private RadioGroup mTypeGroup;
    private View mPkgBlock, mMap, mMapTo, mPublish, mProgressBar;

    /**
     * Passing null creates a new work; any id switches the form into edit mode.
     */
    public static EmployerFragment newInstance(String editWorkId) {
        Bundle args = new Bundle();
        args.putString(ARG_EDIT_WORK_ID, editWorkId);

        EmployerFragment fragment = new EmployerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEditWorkId = getArguments().getString(ARG_EDIT_WORK_ID);
        }
        // The pre-publication dialog appears only for a new work on first creation, so recreating
        // the fragment after rotation does not show it again.
        if (mEditWorkId == null && savedInstanceState == null) {
            new PrePublicDialog().show(getFragmentManager(), DIALOG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_employer, container, false);

        mTitle = v.findViewById(R.id.employer_title);
        mInfo = v.findViewById(R.id.employer_info);
        mPrice = v.findViewById(R.id.employer_price);
        mCurrency = v.findViewById(R.id.employer_currency);
        mCategory = v.findViewById(R.id.employer_category);
        mSubCategory = v.findViewById(R.id.employer_subcategory);
        mCity = v.findViewById(R.id.employer_city);
        mStart = v.findViewById(R.id.employer_start_date);
        mEnd = v.findViewById(R.id.employer_end_date);
        mQuickly = v.findViewById(R.id.employer_quickly);
        mTypeGroup = v.findViewById(R.id.employer_type_group);
        mPkgBlock = v.findViewById(R.id.employer_pkg_block);
        mPkgSizeView = v.findViewById(R.id.employer_pkg_size);
        mTransportView = v.findViewById(R.id.employer_pkg_transport);
        mMap = v.findViewById(R.id.employer_map);
        mMapTo = v.findViewById(R.id.employer_map_to);
        mImagesView = v.findViewById(R.id.employer_images);
        mPublish = v.findViewById(R.id.employer_publish);
        mProgressBar = v.findViewById(R.id.employer_progress_bar);

        // The currency text starts as the first short name, matching mCurrencyId "1".
        mCurrency.setText(getResources().getStringArray(R.array.currency_short)[0]);
        // All these views share this fragment's onClick, which tells them apart by id.
        for (View view : new View[]{mCurrency, mCategory, mSubCategory, mCity, mStart, mEnd,
                mPkgSizeView, mTransportView, mMap, mMapTo, mImagesView, mPublish}) {
            view.setOnClickListener(this);
        }
        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any button other than the parcel one means type "1"; the parcel block is visible
                // only for type "2".
                mType = checkedId == R.id.employer_type_parcel ? "2" : "1";
                mPkgBlock.setVisibility(mType.equals("2") ? View.VISIBLE : View.GONE);
            }
        });

        if (mEditWorkId != null) {
            ((TextView) mPublish).setText(R.string.employer_save);
            // Without a connection, the edit form stays empty and no retry is made.
            if (Syvedor.isNetworkAvailableAndConnected(getActivity())) {
                new LoadWork().execute(mEditWorkId);
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.employer_currency:
                showDialog(new ChooseCurrency(), REQUEST_CURRENCY);
                break;
            case R.id.employer_category:
                showDialog(new CategoryPickerFragment(), REQUEST_CATEGORY);
                break;
            case R.id.employer_subcategory:
                // The subcategory picker needs a chosen category id; its answer only changes the
                // subcategory text.
                if (mCategoryId == null) {
                    Toast.makeText(getActivity(), "Выберите основную категорию", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(SubCategoriesPicker.newIntence(mCategoryId), REQUEST_SUBCATEGORY);
                }
                break;
            case R.id.employer_city:
                if (Syvedor.isNetworkAvailableAndConnected(getActivity())) {
                    SharedPreferences sp = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
                    // The country id comes from privateCabinetCountryId, falling back to
                    // workCountryId and then to "1".
                    String countryId = sp.getString("privateCabinetCountryId", sp.getString("workCountryId", "1"));
                    showDialog(CityAddressFragment.newInstance(countryId), REQUEST_CITY);
                } else {
                    Toast.makeText(getActivity(), "Интернет соединение отсутствует", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.employer_start_date:
                // Date pickers open on the chosen date, or on the current time before one is
                // chosen.
                showDialog(StartDatePickerFragment.newInstance(mStartDate == null ? new Date() : mStartDate),
                        REQUEST_START_DATE);
                break;
            case R.id.employer_end_date:
                showDialog(EndDatePickerFragment.newInstance(mEndDate == null ? new Date() : mEndDate),
                        REQUEST_END_DATE);
                break;
            case R.id.employer_pkg_size:
                showDialog(new PkgSizeDialog(), REQUEST_PKG_SIZE);
                break;
            case R.id.employer_pkg_transport:
                showDialog(new PkgTransportDialog(), REQUEST_PKG_TRANSPORT);
                break;
            case R.id.employer_map:
                // MapActivityForGetMarker gets 0 for the start point and 1 for the destination,
                // and the value comes back as the position extra.
                startActivityForResult(MapActivityForGetMarker.newIntent(getActivity(), 0), REQUEST_MAP);
                break;
            case R.id.employer_map_to:
                startActivityForResult(MapActivityForGetMarker.newIntent(getActivity(), 1), REQUEST_MAP);
                break;
            case R.id.employer_images:
                // Photos reuse the avatar screen's chooser, and this fragment receives the result
                // under REQUEST_IMAGE.
                AddAvatarFragment.choosePhoto(this, REQUEST_IMAGE);
                break;
            case R.id.employer_publish:
                attemptPublish();
                break;
        }
    }

    private void showDialog(DialogFragment dialog, int requestCode) {
        // Setting the target lets the dialog answer through this fragment's onActivityResult with
        // the given code.
        dialog.setTargetFragment(EmployerFragment.this, requestCode);
        dialog.show(getFragmentManager(), DIALOG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers and results without data change nothing; every branch below reads from
        // data.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CURRENCY:
                mCurrencyId = data.getStringExtra(ChooseCurrency.EXTRA_CURRENCY_ID);
                mCurrency.setText(data.getStringExtra(ChooseCurrency.EXTRA_CURRENCY));
                break;
            case REQUEST_CATEGORY:
                mCategoryId = data.getStringExtra(CategoryPickerFragment.EXTRA_CATEGORY_ID);
                mCategory.setText(data.getStringExtra(CategoryPickerFragment.EXTRA_CATEGORY_TITLE));
                // Category id "0" clears the category, so the subcategory picker stays blocked
                // until a real category is chosen.
                if ("0".equals(mCategoryId)) {
                    mCategoryId = null;
                    mCategory.setText("");
                }
                // Changing the category always clears the shown subcategory.
                mSubCategory.setText("");
                break;
            case REQUEST_SUBCATEGORY:
                // Only the subcategory title is kept; no subcategory id is stored or sent.
                mSubCategory.setText(data.getStringExtra(SubCategoriesPicker.EXTRA_SUBCATEGORY_TITLE));
                break;
            case REQUEST_CITY:
                mCityId = data.getStringExtra(CityAddressFragment.EXTRA_CITY_ID);
                mCity.setText(data.getStringExtra(CityAddressFragment.EXTRA_CITY_TITLE));
                break;
            case REQUEST_START_DATE:
                mStartDate = (Date) data.getSerializableExtra(StartDatePickerFragment.EXTRA_START_DATE);
                mStart.setText("Начало: " + mTitleFormat.format(mStartDate));
                break;
            case REQUEST_END_DATE:
                mEndDate = (Date) data.getSerializableExtra(EndDatePickerFragment.EXTRA_END_DATE);
                mEnd.setText("Окончание: " + mTitleFormat.format(mEndDate));
                break;
            case REQUEST_PKG_SIZE:
                // Example: extras 10, 20 and 30 give mPkgSize "10×20×30", which SendWork appends
                // to the description for a parcel.
                mPkgSize = data.getStringExtra(PkgSizeDialog.EXTRA_HEIGTH) + "×"
                        + data.getStringExtra(PkgSizeDialog.EXTRA_LENGTH) + "×"
                        + data.getStringExtra(PkgSizeDialog.EXTRA_WIDTH);
                mPkgSizeView.setText("Размер посылки (В×Д×Ш, см): " + mPkgSize);
                break;
            case REQUEST_PKG_TRANSPORT:
                mTransport = data.getStringExtra(PkgTransportDialog.EXTRA_TRANSPORT);
                // The answer "n" clears the stored transport, so SendWork leaves the transport
                // line out.
                if (mTransport.equals("n")) {
                    mTransport = null;
                } else {
                    mTransportView.setText("Транспорт: " + mTransport);
                }
                break;
            case REQUEST_MAP:
                // Any position other than 1 is treated as 0, so the index always stays inside the
                // two-element arrays.
                int position = data.getIntExtra("position", 0) == 1 ? 1 : 0;
                mLat[position] = data.getStringExtra("lat");
                mLng[position] = data.getStringExtra("lng");
                ((TextView) (position == 0 ? mMap : mMapTo)).setText("Место выбрано: "
                        + mLat[position] + ", " + mLng[position]);
                break;
            case REQUEST_PUBLIC:
                // Reaching this point means the user confirmed in the publication dialog.
                new SendWork().execute();
                break;
            case REQUEST_IMAGE:
                try {
                    // The photo is encoded immediately at up to 800 pixels. If it cannot be read,
                    // a toast is shown and nothing is added.
                    mImages.add(AddAvatarFragment.pickedForUpload(getActivity(), data));
                    // An entry is also added to WorkImgLab, which back navigation and a successful
                    // save both clear.
                    WorkImgLab.add(null);
                    mImagesView.setText("Добавить фото (" + mImages.size() + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Не удалось открыть фото", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void attemptPublish() {
        // Checks run in this order, and only the first failing one is reported.
        String error = null;
        if (TextUtils.isEmpty(mTitle.getText().toString().trim())) {
            error = "Введите название задания";
        } else if (TextUtils.isEmpty(mInfo.getText().toString().trim())) {
            error = "Введите описание задания";
        } else if (TextUtils.isEmpty(mPrice.getText().toString().trim())) {
            error = "Укажите оплату";
        } else if (mCategoryId == null) {
            error = "Выберите категорию";
        } else if (mCityId == null) {
            error = "Выберите город";
        } else if (mStartDate == null) {
            error = "Укажите дату начала";
        } else if (mEndDate == null) {
            error = "Укажите дату окончания";
        } else if (mLat[0] == null) {
            error = "Укажите место на карте";
        } else if (mType.equals("2") && mEditWorkId == null && mPkgSize == null) {
            error = "Укажите размер посылки";
        } else if (!Syvedor.isNetworkAvailableAndConnected(getActivity())) {
            error = "Интернет соединение отсутствует";
        }

        if (error != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        } else if (mEditWorkId != null) {
            new SendWork().execute();
        } else if (SyvedorShareds.getPayStatus(getActivity()) != 0) {
            AttentionBalanceDialog.newInstance(SyvedorShareds.getPayDeduction(getActivity()))
                    .show(getFragmentManager(), DIALOG);
        } else {
            showDialog(new AttentionPublicWorkDialog(), REQUEST_PUBLIC);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it clear the image
        // lab and finish the activity.
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout_activity_fragment);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            WorkImgLab.clearWorkImgLab();
            getActivity().finish();
        }
    }

    /** Loads the work being edited into the form. */
    private class LoadWork extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... params) {
            try {
                FormBody body = new FormBody.Builder()
                        .add("id_rabota", params[0])
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://backend.example/api_2/work/work_get_info_test.php"))
                        .post(body)
                        .build();
                Response response = new OkHttpClient().newCall(request).execute();
                String res = response.body().string();
                response.close();
                Log.e(TAG, res);
                // The info object sits at work.info; a missing key throws JSONException and the
                // form stays empty.
                return new JSONObject(res).getJSONObject("work").getJSONObject("info");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject info) {
            // Results are dropped if the fragment is no longer added, since its views and
            // resources can no longer be used.
            if (info == null || !isAdded()) {
                return;
            }
            mTitle.setText(info.optString("title"));
            mInfo.setText(info.optString("info"));
            mPrice.setText(info.optString("oplata"));
            mCurrencyId = info.optString("currency", "1");
            try {
                // Currency ids start at 1 while the array starts at 0, so "2" shows
                // currency_short[1]. A non-numeric or out-of-range id is caught and leaves the old
                // text.
                mCurrency.setText(getResources().getStringArray(R.array.currency_short)[Integer.parseInt(mCurrencyId) - 1]);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mCategoryId = info.optString("category_id");
            mCategory.setText(info.optString("category"));
            mCityId = info.optString("city_id");
            mCity.setText(info.optString("city_ru"));
            try {
                // If the start date fails to parse, the end date is not read either; each date is
                // set only when parsing succeeds.
                mStartDate = mServerFormat.parse(info.optString("time_start"));
                mStart.setText("Начало: " + mTitleFormat.format(mStartDate));
                mEndDate = mServerFormat.parse(info.optString("time_end"));
                mEnd.setText("Окончание: " + mTitleFormat.format(mEndDate));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A quickly value of "2" means checked, matching the value SendWork sends for a
            // checked box.
            mQuickly.setChecked(info.optString("quickly").equals("2"));
            // Checking the radio button fires the listener, which sets mType and the parcel
            // block's visibility.
            mTypeGroup.check(info.optString("type").equals("2") ? R.id.employer_type_parcel : R.id.employer_type_work);
            try {
                // adres is read as a JSON array string of up to two points. Any parse error falls
                // back to the single lat and lng fields, written to index 0.
                JSONArray points = new JSONArray(info.optString("adres"));
                for (int i = 0; i < points.length() && i < 2; i++) {
                    mLat[i] = points.getJSONObject(i).getString("lat");
                    mLng[i] = points.getJSONObject(i).getString("lng");
                }
            } catch (JSONException e) {
                mLat[0] = info.optString("lat");
                mLng[0] = info.optString("lng");
            }
        }
    }

    /** Sends the form to work_insert, or to work_edit for an edited work. */
    private class SendWork extends AsyncTask<Void, Void, String> {

        /**
         * Built in onPreExecute on the main thread from the views and fields, then only executed
         * in doInBackground.
         */
        private Request request;

        @Override
        protected void onPreExecute() {
            // The button stays disabled for the whole request, so a second tap cannot send the
            // work twice.
            mPublish.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);

            String info = mInfo.getText().toString().trim();
            // Parcel size and transport are appended to the description rather than sent as
            // separate fields. Example: "Box" with size 10×20×30 becomes "Box", a blank line, then
            // the size line.
            if (mType.equals("2") && mPkgSize != null) {
                info = info + "\n\nРазмер посылки (В×Д×Ш, см): " + mPkgSize;
            }
            if (mType.equals("2") && mTransport != null) {
                info = info + "\nТранспорт: " + mTransport;
            }
            JSONArray address = new JSONArray();
            for (int i = 0; i < 2; i++) {
                // Point 0 goes into adres whenever it is set, and point 1 only for parcels. A
                // parcel with both points gives a two-element array, and an ordinary work a
                // one-element array.
                if (mLat[i] != null && (i == 0 || mType.equals("2"))) {
                    JSONObject point = new JSONObject();
                    try {
                        point.put("lat", mLat[i]).put("lng", mLng[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    address.put(point);
                }
            }

            // lat and lng repeat the start point alongside the adres array.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("version", "3.0")
                    .add("title", mTitle.getText().toString().trim())
                    .add("info", info)
                    .add("oplata", mPrice.getText().toString().trim())
                    .add("currency", mCurrencyId)
                    .add("category_id", mCategoryId)
                    .add("city_id", mCityId)
                    .add("time_start", mServerFormat.format(mStartDate))
                    .add("time_end", mServerFormat.format(mEndDate))
                    .add("quickly", mQuickly.isChecked() ? "2" : "1")
                    .add("type", mType)
                    .add("lat", mLat[0])
                    .add("lng", mLng[0])
                    .add("adres", address.toString());
            String url = "https://backend.example/api_2/work/work_insert.php";
            // An edit adds id_rabota and posts to work_edit instead of work_insert.
            if (mEditWorkId != null) {
                builder.add("id_rabota", mEditWorkId);
                url = "https://backend.example/api_2/work/work_edit.php";
            }
            request = new Request.Builder()
                    .url(SyvedorConst.url(url))
                    .post(builder.build())
                    .build();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                Response response = new OkHttpClient().newCall(request).execute();
                String res = response.body().string();
                response.close();
                Log.e(TAG, res);

                JSONObject jObj = new JSONObject(res);
                if (!jObj.has("response")) {
                    // A reply without response returns the server's error_code. If there is no
                    // error object either, the JSONException turns the result into "-1".
                    return jObj.getJSONObject("error").getString("error_code");
                }
                // A new work's id comes from the insert reply; an edit keeps the id it already
                // has.
                String workId = mEditWorkId != null ? mEditWorkId : jObj.getJSONObject("response").getString("id_rabota");
                // Each photo is sent in its own request once the work exists. Replies are only
                // logged, but an exception during a photo upload still returns "-1" after the work
                // itself was saved.
                for (String img : mImages) {
                    Response imgResponse = new OkHttpClient().newCall(new Request.Builder()
                            .url(SyvedorConst.url("https://backend.example/api_2/work/img_insert.php"))
                            .post(new FormBody.Builder()
                                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                                    .add("version", "3.0")
                                    .add("id_rabota", workId)
                                    .add("img", img)
                                    .build())
                            .build()).execute();
                    Log.e(TAG, imgResponse.body().string());
                    imgResponse.close();
                }
                // An empty string means success to onPostExecute.
                return "";
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                // Network and parse failures become "-1", which falls through to the default
                // message.
                return "-1";
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // If the fragment left its activity, the result is dropped without touching any views.
            if (!isAdded()) {
                return;
            }
            mPublish.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
            switch (error) {
                case "":
                    Toast.makeText(getActivity(), mEditWorkId == null ? "Задание опубликовано"
                            : "Изменения сохранены", Toast.LENGTH_SHORT).show();
                    // After a successful save, the main service alarm is set and the image lab is
                    // cleared before leaving.
                    MainInfoService.setMainServiceAlarm(getActivity(), true);
                    WorkImgLab.clearWorkImgLab();
                    Intent intent = new Intent(getActivity(), MyWorkListActivity.class);
                    // CLEAR_TOP returns to an existing MyWorkListActivity in the back stack and
                    // closes the screens above it, or starts a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    break;
                case "2":
                    // Code 2 hands over to Syvedor.clearAndExit.
                    Syvedor.clearAndExit(getActivity(), getActivity());
                    break;
                case "7":
                    // Code 7 only shows that just the author may edit; the form stays as it is.
                    Toast.makeText(getActivity(), "Изменять задание может только его автор", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(getActivity(), "Не удалось сохранить задание, попробуйте позже", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
