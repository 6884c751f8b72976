/*
 * Collects the second page of a new account's profile and submits it together with registration
 * data that earlier screens stored in shared preferences. The page covers birth date, citizenship,
 * education, an about text, a driver's licence with car model and licence category, a conviction
 * flag, and a work category with a subcategory. onCreateView wires the views. The date, category
 * and subcategory fields open picker dialogs whose results come back through onActivityResult into
 * dateOfBirth, mWorkCategoryId and mWorkSubCategoryId. attemptSendInfo validates the form and
 * starts one of three AsyncTasks chosen by the stored sign-in method; each posts a form to its own
 * registration endpoint, stores the returned id and token, and refreshes the app status message.
 * On success it opens AddAvatarActivity, otherwise it shows a dialog, while caught exceptions go
 * to sendErrorReport on a separate thread.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.AddAvatarActivity;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.vk.sdk.VKUIHelper;

import java.io.IOException;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps view references plus the values the pickers return; the three save tasks read these fields
 * directly, so the category ids and dateOfBirth are state shared between UI callbacks and
 * background work.
 */
public class SecondInfoFragment extends Fragment {
    private EditText mDateOfBirth;
    private EditText mCitizen;
    private EditText mEducation;
    private EditText mInformation;
    private EditText mCarModel;
    private CheckBox mDriverLic;
    private EditText mCategory;
    private CheckBox mCriminal;

    /**
     * These three fields are filled only through picker dialogs, never by typing; the ids behind
     * the two category fields live in mWorkCategoryId and mWorkSubCategoryId.
     */
    private EditText mWorkCategory;
    private EditText mSubCategory;
    /**
     * Both containers are shown only while the driver's licence box is checked.
     */
    private TextInputLayout mCarContainer;
    private TextInputLayout mCatContainer;
    private TextView mSaveInfo;

    /**
     * Birth date in yyyy.MM.dd form, sent to the server as "dob"; it stays null until a date is
     * picked, and validation tests it separately from the displayed text in mDateOfBirth.
     */
    private String dateOfBirth;
    /**
     * Fragment-manager tags for the dialogs this page shows; the recover-password tag is used for
     * BadEmailDialog.
     */
    private static final String TAG_DATE_PICKER = "DateOfBirthPicker";
    private static final String SUBCATEGORIES_PICKER = "SubCategoriesPicker";
    private static final String TAG_CATEGORY_PICKER = "CategoryPickerFragment";
    private static final String TAG_REGISTRATION = "AttentionRegistration";
    private static final String TAG_RECOVER_PASS = "ForgotPassActivity";

    /**
     * Also sent as the "stage" field of every error report.
     */
    private static final String TAG = "SecondInfoFragment";
    /**
     * Null means no category chosen; during a send both ids are briefly set to "" and are restored
     * to null if the send fails.
     */
    private String mWorkCategoryId;
    private String mWorkSubCategoryId;
    /**
     * Request codes handed to the pickers via setTargetFragment and matched in onActivityResult.
     */
    private static final int REQUEST_GET_DATE = 1;
    private static final int REQUEST_CATEGORY_PICKER = 4;
    private static final int REQUEST_SUBCATEGORY_PICKER = 8;
    /**
     * Mirror the two checkboxes and are sent as "1" or "0".
     */
    private boolean isCriminal = false;
    private boolean hasDriverLic = false;
    private TextInputLayout mSubcategoryBlock;

    /**
     * Layouts whose floating label is swapped with the inner hint when focus changes.
     */
    private TextInputLayout mEducationInput;
    private TextInputLayout mInfoInput;
    /**
     * Inflates the layout and wires every listener inside one try block, so a lookup or cast
     * failure is printed and reported, and the view is still returned with only part of the form
     * wired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_second_info, container, false);
        try {
            mDateOfBirth = (EditText) v.findViewById(R.id.fragment_second_info_dob);
            mCitizen = (EditText) v.findViewById(R.id.fragment_second_info_citizen);
            mEducation = (EditText) v.findViewById(R.id.fragment_second_info_education);
            mInformation = (EditText) v.findViewById(R.id.fragment_second_info_about_text);
            mCarModel = (EditText) v.findViewById(R.id.fragment_second_info_auto_text);
            mDriverLic = (CheckBox) v.findViewById(R.id.fragment_second_info_chbx_driver_lic);
            mCategory = (EditText) v.findViewById(R.id.fragment_second_info_category);
            mCriminal = (CheckBox) v.findViewById(R.id.fragment_second_info_judge);

            mCarContainer = (TextInputLayout) v.findViewById(R.id.fragment_second_info_auto_text_input);
            mCatContainer = (TextInputLayout) v.findViewById(R.id.fragment_second_info_category_input);

            mSaveInfo = (TextView) v.findViewById(R.id.fragment_second_info_save);
            mWorkCategory = (EditText) v.findViewById(R.id.fragment_second_info_work_category);
            mSubCategory = (EditText) v.findViewById(R.id.fragment_second_info_subcategory_name);

            mSubcategoryBlock = (TextInputLayout) v.findViewById(R.id.fragment_second_info_textInput_subcategory);

            mEducationInput = (TextInputLayout) v.findViewById(R.id.fragment_second_info_education_input);
            mInfoInput = (TextInputLayout) v.findViewById(R.id.fragment_second_info_about_text_input);

            // The long hints start on the EditTexts themselves; the layouts get their short label
            // only while the field has focus.
            mEducation.setHint(getString(R.string.education_hint));
            mInformation.setHint(getString(R.string.info_hint));
            // On focus the short label moves to the TextInputLayout and the inner hint is cleared;
            // on blur the long hint returns and the label is emptied, so only one of the two ever
            // shows.
            mEducation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mEducationInput.setHint("Образование");
                        mEducation.setHint("");
                    } else {
                        mEducation.setHint(getString(R.string.education_hint));
                        mEducationInput.setHint("");
                    }
                }
            });
            mInformation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        mInfoInput.setHint("Информация о себе");
                        mInformation.setHint("");
                    } else {
                        mInformation.setHint(getString(R.string.info_hint));
                        mInfoInput.setHint("");
                    }
                }
            });

            // Making these fields non-focusable keeps the keyboard and cursor away, while their
            // click listeners still open the pickers.
            mDateOfBirth.setFocusable(false);
            mDateOfBirth.setCursorVisible(false);

            mWorkCategory.setFocusable(false);
            mWorkCategory.setCursorVisible(false);

            mSubCategory.setFocusable(false);
            mSubCategory.setCursorVisible(false);

            // Unchecking also clears car model and licence category, because the save tasks read
            // these EditTexts whether or not they are visible; without clearing, hidden stale
            // values would be sent.
            mDriverLic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        mCarContainer.setVisibility(View.VISIBLE);
                        mCatContainer.setVisibility(View.VISIBLE);
                        hasDriverLic = true;
                    } else {
                        mCarContainer.setVisibility(View.GONE);
                        mCatContainer.setVisibility(View.GONE);
                        hasDriverLic = false;
                        mCategory.setText("");
                        mCarModel.setText("");
                    }
                }
            });

            mCriminal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isCriminal = isChecked;
                }
            });


            // Each picker gets this fragment as target with its own request code, so its result is
            // delivered to onActivityResult here.
            mDateOfBirth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager manager = getFragmentManager();
                    DateOfBirthPicker dialog = new DateOfBirthPicker();
                    dialog.setTargetFragment(SecondInfoFragment.this, REQUEST_GET_DATE);
                    dialog.show(manager, TAG_DATE_PICKER);
                }
            });

            mWorkCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager manager = getFragmentManager();
                    CategoryPickerFragment dialog = new CategoryPickerFragment();
                    dialog.setTargetFragment(SecondInfoFragment.this, REQUEST_CATEGORY_PICKER);
                    dialog.show(manager, TAG_CATEGORY_PICKER);
                }
            });

            // A subcategory can only be picked after a main category; both a null id and an empty
            // id produce the same toast.
            mSubCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWorkCategoryId == null){
                        Toast.makeText(getActivity(), "Выберите основную категорию", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(mWorkCategoryId)){
                        Toast.makeText(getActivity(), "Выберите основную категорию", Toast.LENGTH_SHORT).show();
                    } else {
                        FragmentManager manager = getFragmentManager();
                        // The current category id is passed to the picker's factory method.
                        SubCategoriesPicker dialog = SubCategoriesPicker.newIntence(mWorkCategoryId);
                        dialog.setTargetFragment(SecondInfoFragment.this, REQUEST_SUBCATEGORY_PICKER);
                        dialog.show(manager, SUBCATEGORIES_PICKER);
                    }
                }
            });

            // Saving is triggered only from this button.
            mSaveInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    attemptSendInfo();
                }
            });

        } catch (Exception e){
            // The message and full stack trace are joined into one string for the error report.
            e.printStackTrace();
            String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
            sendErrorReport(error);
        }
        return v;
    }

    /**
     * Dispatches on the request code; each branch reads the picker's extras from data, and the
     * branches are independent ifs.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GET_DATE){
            // The date is formatted twice: needFormat for the server and titleFormat for display.
            // For 5 March 1990, dateOfBirth becomes "1990.03.05" and the field shows "05" followed
            // by the month name in the device language and "1990".
            Date date = (Date) data.getSerializableExtra("com.Syvedor.android.Syvedor.fragments.birth_date");
            String dateTitle = "dd MMMM yyyy";
            SimpleDateFormat titleFormat = new SimpleDateFormat(dateTitle, Locale.getDefault());

            String dateNeed = "yyyy.MM.dd";
            SimpleDateFormat needFormat = new SimpleDateFormat(dateNeed, Locale.getDefault());
            dateOfBirth = needFormat.format(date);
            Log.e(TAG, "birth d " + dateOfBirth);
            String dateText = titleFormat.format(date);
            mDateOfBirth.setText(dateText);
        }

        // A category id of "0" clears the choice: both ids go to null, both texts are emptied and
        // the subcategory block is hidden. Any other id shows the block and drops the old
        // subcategory, because it belonged to the previous category.
        if (requestCode == REQUEST_CATEGORY_PICKER){
            String categoryTitle = data.getStringExtra("com.syvedor.android.syvedor.fragments.categoryTitlePicker");
            mWorkCategoryId = data.getStringExtra("com.syvedor.android.syvedor.fragments.categoryIdPicker");
            if (mWorkCategoryId.equals("0")){
                mWorkCategoryId = null;
                mWorkSubCategoryId = null;
                mSubCategory.setText("");
                mWorkCategory.setText("");
                mSubcategoryBlock.setVisibility(View.GONE);
            } else {
                mWorkCategory.setText(categoryTitle);
                mSubcategoryBlock.setVisibility(View.VISIBLE);
                mSubCategory.setText("");
                mWorkSubCategoryId = null;
            }

        }
        // Stores the chosen subcategory's id and shows its title.
        if (requestCode == REQUEST_SUBCATEGORY_PICKER){
            String subcategoryTitle = data.getStringExtra("com.syvedor.android.syvedor.fragments.subcategoryTitlePicker");
            mWorkSubCategoryId = data.getStringExtra("com.syvedor.android.syvedor.fragments.subcategoryIdPicker");
            mSubCategory.setText(subcategoryTitle);
        }

    }


    /**
     * Checks run in a fixed else-if order and stop at the first failure: date not picked, date
     * text empty, citizenship empty, citizenship equal to the literal label text, then a category
     * chosen without a subcategory. Only that one error is shown and focused. Having no category
     * at all passes, since both ids are then null.
     */
    private void attemptSendInfo() {
        boolean cancel = false;
        View focusView = null;

        String birth = mDateOfBirth.getText().toString();
        String citizen = mCitizen.getText().toString();

        // dateOfBirth is null until the date picker returns, even if the field somehow has text.
        if(dateOfBirth == null){
            cancel = true;
            focusView = mDateOfBirth;
            Toast toast = Toast.makeText(getActivity(), "Укажите дату рождения", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mDateOfBirth.setError("Укажите дату рождения");
        } else if (TextUtils.isEmpty(birth)){
            cancel = true;
            focusView = mDateOfBirth;
            Toast toast = Toast.makeText(getActivity(), "Укажите дату рождения", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mDateOfBirth.setError("Укажите дату рождения");
        }  else if (TextUtils.isEmpty(citizen)){
            cancel = true;
            focusView = mCitizen;
            Toast toast = Toast.makeText(getActivity(), "Укажите гражданство", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mCitizen.setError("Укажите гражданство");
        } else if (citizen.equals("Гражданство")){
            cancel = true;
            focusView = mCitizen;
            Toast toast = Toast.makeText(getActivity(), "Укажите гражданство", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            mCitizen.setError("Укажите гражданство");
        } else if (mWorkCategoryId != null && mWorkSubCategoryId == null){
            cancel = true;
            focusView = mEducation;
            Toast toast = Toast.makeText(getActivity(), "Выберите подкатегорию", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        Log.e("attemptSendInfo", "DONE");
        Log.e("attemptSendInfo", SyvedorShareds.getHowEnter(getActivity()));
        // focusView is set in every branch that sets cancel, so it is non-null here.
        if (cancel){
            focusView.requestFocus();
        } else {
            // The stored sign-in method picks the endpoint: "" and "email" both use the email
            // task, and "vk" and "google" use their own tasks. Any other value starts no task and
            // shows nothing.
            switch (SyvedorShareds.getHowEnter(getActivity())) {
                case "":
                    // email
                    new SaveInformationEmail().execute();
                    break;
                case "email":
                    new SaveInformationEmail().execute();
                    break;
                case "vk":
                    new SaveInformationVK().execute();
                    break;
                case "google":
                    new SaveInformationGoogle().execute();
                    break;
            }
        }
    }

    /**
     * Avoids repeating the maker when the model string already begins with it; the comparison is
     * case-sensitive. For example, manufacturer "acme" with model "X1" gives "Acme X1", while
     * manufacturer "Acme" with model "Acme X1" gives "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input gives
     * "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Makes a blocking HTTP GET, so it must run off the main thread; each save task calls it from
     * doInBackground. It parses "status" and "message" from the JSON reply and stores both through
     * SyvedorShareds, and every exception is caught here.
     */
    private void getSystemMessage(){
        try {
            OkHttpClient client = new OkHttpClient();

            final String urlPath = SyvedorConst.url("https://api.example/api_2/count_all_orders.php");
            final Request request1 = new Request.Builder()
                    .url(urlPath)
                    .build();

            // An IOException leaves response null; it then becomes "", parsing fails with a
            // JSONException, and status and message are stored as null.
            String response = null;

            try {
                Response responses = client.newCall(request1).execute();
                response = responses.body().string();
                responses.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            String status = null;
            String message = null;

            try {
                if (response == null) response = "";
                JSONObject json = new JSONObject(response);
                Log.e("response", response);
                status = json.getString("status");
                message = json.getString("message");
                Log.e("status", status);
                Log.e("message", message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SyvedorShareds.setAppStatus(getActivity(), status);
            SyvedorShareds.setPrivateMessage(getActivity(), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an email account. onPreExecute snapshots the form text on the main thread,
     * doInBackground builds and posts the form and parses the reply, and onPostExecute navigates
     * or shows an error dialog. mWorkCategoryId, mWorkSubCategoryId and dateOfBirth are read from
     * the fragment, not from the snapshot.
     */
    private class SaveInformationEmail extends AsyncTask<Void, Void, Boolean>{
        private String birth;
        private String citiz;
        private String educ;
        private String info;
        private String categ;
        private String isCrim;
        private String hasDrLic;
        private String model;
        /**
         * Stays "" unless the server reply carries an error_code; "5" selects BadEmailDialog in
         * onPostExecute.
         */
        private String errorCode = "";
        /**
         * Set when the single retry after a SocketException also fails; it adds a retry toast on
         * top of the normal result handling.
         */
        private boolean hasCritError = false;
        private ProgressDialog progressDialog;
        private String androidId;
        private String devModel;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Сохранение информации");
            progressDialog.show();
            birth = mDateOfBirth.getText().toString();
            citiz = mCitizen.getText().toString();
            educ = mEducation.getText().toString();
            info = mInformation.getText().toString();
            model = mCarModel.getText().toString();
            categ = mCategory.getText().toString();
            // Boolean flags are converted to the "1" or "0" strings the form expects.
            isCrim = isCriminal ? "1" : "0";
            hasDrLic = hasDriverLic ? "1" : "0";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Device identifiers are read off the main thread; if either lookup throws, the
                // literal "error" is sent instead.
                androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e){
                e.printStackTrace();
                androidId = "error";
            }

            try {
                devModel = getDeviceName();
            } catch (Exception e) {
                e.printStackTrace();
                devModel = "error";
            }
            String response = "";
            boolean success = false;

            if (TextUtils.isEmpty(birth)){
                birth = "";
            }
            if (TextUtils.isEmpty(citiz)){
                citiz = "";
            }
            if (TextUtils.isEmpty(educ)){
                educ = "";
            }
            if (TextUtils.isEmpty(info)){
                info = "";
            }
            if (TextUtils.isEmpty(model)){
                model = "";
            }
            if (TextUtils.isEmpty(categ)){
                categ = "";
            }
            // FormBody needs non-null values, so missing ids are sent as "". This writes the
            // fragment's fields, which onPostExecute turns back into null on failure.
            if (mWorkCategoryId == null){
                mWorkCategoryId = "";
            }
            if (mWorkSubCategoryId == null){
                mWorkSubCategoryId = "";
            }

            // Registration details come from the "PersonalAccount" preferences written by earlier
            // steps; any missing key reads as "".
            SharedPreferences personalAccount = getActivity().getSharedPreferences(
                    "PersonalAccount", Context.MODE_PRIVATE);
            String countryId = personalAccount.getString("privateCabinetCountryId", "");
            String countryTitle = personalAccount.getString("privateCabinetCountryName", "");
            String regionId = personalAccount.getString("privateCabinetRegionId", "");
            String regionTitle = personalAccount.getString("privateCabinetRegionName", "");
            String cityId = personalAccount.getString("privateCabinetCityId", "");
            String cityTitle = personalAccount.getString("privateCabinetCityName", "");
            String area = personalAccount.getString("privateCabinetCityArea", "");
            String regEmail = personalAccount.getString("regEmail", "");
            String regFirst = personalAccount.getString("regFirst", "");
            String regLast = personalAccount.getString("regLast", "");
            String regPhone = personalAccount.getString("regPhone", "");
            String regPass = personalAccount.getString("derParol", "");
            String vkID = personalAccount.getString("vkID", "");

            try {
                // The client uses a 20-second read timeout and OkHttp's own retry on connection
                // failure, in addition to the one manual retry below.
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Log.d("OKHTTP3", "start");
                // "dob" carries the yyyy.MM.dd value, not the displayed text. "version" is fixed
                // at "3.0", the same value the error reports carry.
                RequestBody body = new FormBody.Builder()
                        .add("email", regEmail)
                        .add("first_name", regFirst)
                        .add("last_name", regLast)
                        .add("country_id", countryId)
                        .add("region_id", regionId)
                        .add("city_id", cityId)
                        .add("phone_number", regPhone)
                        .add("pass", regPass)
                        .add("hardware_id", androidId)
                        .add("hardware_name", devModel)
                        .add("info", info)
                        .add("dob", dateOfBirth)
                        .add("citizenship", citiz)
                        .add("education", educ)
                        .add("personal_transport", model)
                        .add("driver_category", categ)
                        .add("driver_license", hasDrLic)
                        .add("previous_conviction", isCrim)
                        .add("work_category_id", mWorkCategoryId)
                        .add("work_subcategory_id", mWorkSubCategoryId)
                        .add("version", "3.0")
                        .build();

                final String urlPath = SyvedorConst.url("https://api.example/api_2/users/registration_email.php");
                final Request request1 = new Request.Builder()
                        .url(urlPath)
                        .post(body)
                        .build();

                Response responses = null;
                // Only a SocketException triggers one more identical call; any other IOException
                // goes to the outer catch, which reports it and returns false. Setting success
                // here is provisional, because the JSON check below decides the result.
                try {
                    responses = client.newCall(request1).execute();
                    response = responses.body().string();
                    success = true;
                } catch (SocketException e){
                    try {
                        responses = client.newCall(request1).execute();
                        response = responses.body().string();
                        success = true;
                    } catch (Exception e1){
                        e1.getStackTrace();
                        hasCritError = true;
                    }
                }
                responses.close();

                JSONObject jsonObj = null;

                String id = null;
                String token = null;

                // The reply is expected to be either an object with an "error" object inside, or
                // an object holding "id_users" and "token".
                jsonObj = new JSONObject(response);
                // The nested error object replaces jsonObj, and errorCode is set only when it has
                // "error_code"; without that code, onPostExecute shows the generic dialog.
                if(jsonObj.has("error")){
                    jsonObj = jsonObj.getJSONObject("error");
                    if (jsonObj.has("error_code")){
                        errorCode = jsonObj.getString("error_code");
                    }
                    success = false;
                } else {
                    // if we have user id, then we are true
                    success = true;
                    try {
                        id = jsonObj.getString("id_users");
                        token = jsonObj.getString("token");
                        // setup SharedPrefs
                        SyvedorShareds.setUserId(getActivity(), id);
                        SyvedorShareds.setUserToken(getActivity(), token);
                    } catch (Exception e) {
                        // the registration result stays successful, only the error is reported
                        e.printStackTrace();
                        String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
                        sendErrorReport(error);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
                sendErrorReport(error);
                success = false;
            }
            // Runs after every outcome, including failures, so the stored app status and message
            // are refreshed either way.
            try {
                getSystemMessage();
            } catch (Exception e){
                e.printStackTrace();
            }

            return success;
        }

        /**
         * On success it schedules the main service alarm unless the stored services flag equals
         * "block", then opens AddAvatarActivity and finishes the host activity. On failure it
         * turns the temporary "" ids back into null, so attemptSendInfo and the subcategory click
         * behave as before the send, and shows a dialog chosen by errorCode.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if (aBoolean){
                if (!(SyvedorShareds.getAllowAllServices(getActivity()).equals("block"))){
                    // если нет блокировки
                    MainInfoService.setMainServiceAlarm(getActivity(), true);
                }
                // переход в другую активити
                Intent intent = new Intent(getActivity(), AddAvatarActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                if (TextUtils.isEmpty(mWorkCategoryId)){
                    mWorkCategoryId = null;
                }
                if (TextUtils.isEmpty(mWorkSubCategoryId)){
                    mWorkSubCategoryId = null;
                }
                // Error code "5" gets its own dialog; every other failure, including an exception
                // with no code, gets the generic one.
                if (errorCode.equals("5")){
                    FragmentManager fm = getFragmentManager();
                    BadEmailDialog recoverPassword = new BadEmailDialog();
                    recoverPassword.show(fm, TAG_RECOVER_PASS);
                } else {
                    FragmentManager fm = getFragmentManager();
                    AttentionRegistration attentionDialog = new AttentionRegistration();
                    attentionDialog.show(fm, TAG_REGISTRATION);
                }
            }
            if (hasCritError) Toast.makeText(getActivity(), "Повторите попытку", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same flow as the email task, posting to the VK registration endpoint and adding the stored
     * "vkID" preference as "vk_id"; a missing vkID is sent as "".
     */
    private class SaveInformationVK extends AsyncTask<Void, Void, Boolean>{
        private String birth;
        private String citiz;
        private String educ;
        private String info;
        private String categ;
        private String isCrim;
        private String hasDrLic;
        private String model;
        private String errorCode = "";
        private boolean hasCritError = false;
        private ProgressDialog progressDialog;
        private String androidId;
        private String devModel;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Сохранение информации");
            progressDialog.show();
            birth = mDateOfBirth.getText().toString();
            citiz = mCitizen.getText().toString();
            educ = mEducation.getText().toString();
            info = mInformation.getText().toString();
            model = mCarModel.getText().toString();
            categ = mCategory.getText().toString();
            isCrim = isCriminal ? "1" : "0";
            hasDrLic = hasDriverLic ? "1" : "0";
        }

        /**
         * Identifier lookup, null handling and preference reads match the email task, so a change
         * to one of the three tasks usually needs to be repeated in the others.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e){
                e.printStackTrace();
                androidId = "error";
            }

            try {
                devModel = getDeviceName();
            } catch (Exception e) {
                e.printStackTrace();
                devModel = "error";
            }

            String response = "";
            boolean success = false;

            if (TextUtils.isEmpty(birth)){
                birth = "";
            }
            if (TextUtils.isEmpty(citiz)){
                citiz = "";
            }
            if (TextUtils.isEmpty(educ)){
                educ = "";
            }
            if (TextUtils.isEmpty(info)){
                info = "";
            }
            if (TextUtils.isEmpty(model)){
                model = "";
            }
            if (TextUtils.isEmpty(categ)){
                categ = "";
            }
            if (mWorkCategoryId == null){
                mWorkCategoryId = "";
            }
            if (mWorkSubCategoryId == null){
                mWorkSubCategoryId = "";
            }

            SharedPreferences personalAccount = getActivity().getSharedPreferences(
                    "PersonalAccount", Context.MODE_PRIVATE);
            String countryId = personalAccount.getString("privateCabinetCountryId", "");
            String countryTitle = personalAccount.getString("privateCabinetCountryName", "");
            String regionId = personalAccount.getString("privateCabinetRegionId", "");
            String regionTitle = personalAccount.getString("privateCabinetRegionName", "");
            String cityId = personalAccount.getString("privateCabinetCityId", "");
            String cityTitle = personalAccount.getString("privateCabinetCityName", "");
            String area = personalAccount.getString("privateCabinetCityArea", "");
            String regEmail = personalAccount.getString("regEmail", "");
            String regFirst = personalAccount.getString("regFirst", "");
            String regLast = personalAccount.getString("regLast", "");
            String regPhone = personalAccount.getString("regPhone", "");
            String regPass = personalAccount.getString("derParol", "");
            String vkID = personalAccount.getString("vkID", "");

            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Log.d("OKHTTP3", "start");
                // Same fields as the email form plus vk_id.
                RequestBody body = new FormBody.Builder()
                        .add("email", regEmail)
                        .add("first_name", regFirst)
                        .add("last_name", regLast)
                        .add("country_id", countryId)
                        .add("region_id", regionId)
                        .add("city_id", cityId)
                        .add("phone_number", regPhone)
                        .add("pass", regPass)
                        .add("vk_id", vkID)
                        .add("hardware_id", androidId)
                        .add("hardware_name", devModel)
                        .add("info", info)
                        .add("dob", dateOfBirth)
                        .add("citizenship", citiz)
                        .add("education", educ)
                        .add("personal_transport", model)
                        .add("driver_category", categ)
                        .add("driver_license", hasDrLic)
                        .add("previous_conviction", isCrim)
                        .add("work_category_id", mWorkCategoryId)
                        .add("work_subcategory_id", mWorkSubCategoryId)
                        .add("version", "3.0")
                        .build();

                final String urlPath = SyvedorConst.url("https://api.example/api_2/users/registration_vk.php");
                final Request request1 = new Request.Builder()
                        .url(urlPath)
                        .post(body)
                        .build();
                Response responses = null;
                // Same one-shot manual retry on SocketException as the email task.
                try {
                    responses = client.newCall(request1).execute();
                    response = responses.body().string();
                    success = true;
                } catch (SocketException e){
                    try {
                        responses = client.newCall(request1).execute();
                        response = responses.body().string();
                        success = true;
                    } catch (Exception e1){
                        e1.getStackTrace();
                        hasCritError = true;
                    }
                }
                responses.close();

                JSONObject jsonObj = null;

                String id = null;
                String token = null;

                jsonObj = new JSONObject(response);
                // Same reply contract: a nested "error" object means failure, otherwise the id and
                // token are stored.
                if(jsonObj.has("error")){
                    jsonObj = jsonObj.getJSONObject("error");
                    if (jsonObj.has("error_code")){
                        errorCode = jsonObj.getString("error_code");
                    }
                    success = false;
                } else {
                    // if we have user id, then we are true
                    success = true;
                    try {
                        id = jsonObj.getString("id_users");
                        token = jsonObj.getString("token");
                        // setup SharedPrefs
                        SyvedorShareds.setUserId(getActivity(), id);
                        SyvedorShareds.setUserToken(getActivity(), token);
                    } catch (Exception e) {
                        // the registration result stays successful, only the error is reported
                        e.printStackTrace();
                        String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
                        sendErrorReport(error);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
                sendErrorReport(error);
                success = false;
            }
            // As in the email task, the status refresh runs whatever the registration outcome was.
            try {
                getSystemMessage();
            } catch (Exception e){
                e.printStackTrace();
            }

            return success;
        }

        /**
         * Result handling is identical to the email task: alarm unless blocked, then the avatar
         * screen, or on failure restored ids and an error dialog.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if (aBoolean){
                if (!(SyvedorShareds.getAllowAllServices(getActivity()).equals("block"))){
                    // если нет блокировки
                    MainInfoService.setMainServiceAlarm(getActivity(), true);
                }
                // переход в другую активити
                Intent intent = new Intent(getActivity(), AddAvatarActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                if (TextUtils.isEmpty(mWorkCategoryId)){
                    mWorkCategoryId = null;
                }
                if (TextUtils.isEmpty(mWorkSubCategoryId)){
                    mWorkSubCategoryId = null;
                }
                if (errorCode.equals("5")){
                    FragmentManager fm = getFragmentManager();
                    BadEmailDialog recoverPassword = new BadEmailDialog();
                    recoverPassword.show(fm, TAG_RECOVER_PASS);
                } else {
                    FragmentManager fm = getFragmentManager();
                    AttentionRegistration attentionDialog = new AttentionRegistration();
                    attentionDialog.show(fm, TAG_REGISTRATION);
                }
            }
            if (hasCritError) Toast.makeText(getActivity(), "Повторите попытку", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same form as the email task, without vk_id, posted to the Google registration endpoint; it
     * differs in when the status refresh runs.
     */
    private class SaveInformationGoogle extends AsyncTask<Void, Void, Boolean>{
        private String birth;
        private String citiz;
        private String educ;
        private String info;
        private String categ;
        private String isCrim;
        private String hasDrLic;
        private String model;
        private String errorCode = "";
        private boolean hasCritError = false;
        private ProgressDialog progressDialog;
        private String androidId;
        private String devModel;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Сохранение информации");
            progressDialog.show();
            birth = mDateOfBirth.getText().toString();
            citiz = mCitizen.getText().toString();
            educ = mEducation.getText().toString();
            info = mInformation.getText().toString();
            model = mCarModel.getText().toString();
            categ = mCategory.getText().toString();
            isCrim = isCriminal ? "1" : "0";
            hasDrLic = hasDriverLic ? "1" : "0";
        }

        /**
         * Reads the device identifiers and the stored registration preferences exactly as the
         * email task does.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e){
                e.printStackTrace();
                androidId = "error";
            }

            try {
                devModel = getDeviceName();
            } catch (Exception e) {
                e.printStackTrace();
                devModel = "error";
            }

            String response = "";
            boolean success = false;

            if (TextUtils.isEmpty(birth)){
                birth = "";
            }
            if (TextUtils.isEmpty(citiz)){
                citiz = "";
            }
            if (TextUtils.isEmpty(educ)){
                educ = "";
            }
            if (TextUtils.isEmpty(info)){
                info = "";
            }
            if (TextUtils.isEmpty(model)){
                model = "";
            }
            if (TextUtils.isEmpty(categ)){
                categ = "";
            }
            if (mWorkCategoryId == null){
                mWorkCategoryId = "";
            }
            if (mWorkSubCategoryId == null){
                mWorkSubCategoryId = "";
            }

            SharedPreferences personalAccount = getActivity().getSharedPreferences(
                    "PersonalAccount", Context.MODE_PRIVATE);
            String countryId = personalAccount.getString("privateCabinetCountryId", "");
            String countryTitle = personalAccount.getString("privateCabinetCountryName", "");
            String regionId = personalAccount.getString("privateCabinetRegionId", "");
            String regionTitle = personalAccount.getString("privateCabinetRegionName", "");
            String cityId = personalAccount.getString("privateCabinetCityId", "");
            String cityTitle = personalAccount.getString("privateCabinetCityName", "");
            String area = personalAccount.getString("privateCabinetCityArea", "");
            String regEmail = personalAccount.getString("regEmail", "");
            String regFirst = personalAccount.getString("regFirst", "");
            String regLast = personalAccount.getString("regLast", "");
            String regPhone = personalAccount.getString("regPhone", "");
            String regPass = personalAccount.getString("derParol", "");
            String vkID = personalAccount.getString("vkID", "");

            try {
                OkHttpClient client = new OkHttpClient.Builder()
                        .readTimeout(20, TimeUnit.SECONDS)
                        .retryOnConnectionFailure(true)
                        .build();
                Log.d("OKHTTP3", "start");
                // Field set and order match the email form.
                RequestBody body = new FormBody.Builder()
                        .add("email", regEmail)
                        .add("first_name", regFirst)
                        .add("last_name", regLast)
                        .add("country_id", countryId)
                        .add("region_id", regionId)
                        .add("city_id", cityId)
                        .add("phone_number", regPhone)
                        .add("pass", regPass)
                        .add("hardware_id", androidId)
                        .add("hardware_name", devModel)
                        .add("info", info)
                        .add("dob", dateOfBirth)
                        .add("citizenship", citiz)
                        .add("education", educ)
                        .add("personal_transport", model)
                        .add("driver_category", categ)
                        .add("driver_license", hasDrLic)
                        .add("previous_conviction", isCrim)
                        .add("work_category_id", mWorkCategoryId)
                        .add("work_subcategory_id", mWorkSubCategoryId)
                        .add("version", "3.0")
                        .build();

                final String urlPath = SyvedorConst.url("https://api.example/api_2/users/registration_google.php");
                final Request request1 = new Request.Builder()
                        .url(urlPath)
                        .post(body)
                        .build();
                Response responses = null;
                // Same single manual retry on SocketException, with hasCritError set if it also
                // fails.
                try {
                    responses = client.newCall(request1).execute();
                    response = responses.body().string();
                    success = true;
                } catch (SocketException e){
                    try {
                        responses = client.newCall(request1).execute();
                        response = responses.body().string();
                        success = true;
                    } catch (Exception e1){
                        e1.getStackTrace();
                        hasCritError = true;
                    }
                }
                responses.close();

                JSONObject jsonObj = null;

                String id = null;
                String token = null;

                jsonObj = new JSONObject(response);
                if(jsonObj.has("error")){
                    jsonObj = jsonObj.getJSONObject("error");
                    if (jsonObj.has("error_code")){
                        errorCode = jsonObj.getString("error_code");
                        // Only this task logs the received error code.
                        Log.e("errorCode", errorCode);
                    }
                    success = false;
                } else {
                    // if we have user id, then we are true
                    success = true;
                    try {
                        id = jsonObj.getString("id_users");
                        token = jsonObj.getString("token");
                        // setup SharedPrefs
                        SyvedorShareds.setUserId(getActivity(), id);
                        SyvedorShareds.setUserToken(getActivity(), token);
                    } catch (Exception e) {
                        // the result stays successful, but the system message is not loaded
                        e.printStackTrace();
                        String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
                        sendErrorReport(error);
                        return success;
                    }
                }
                // Runs only when nothing above threw and the id and token step did not return
                // early; an error reply from the server still reaches it.
                try {
                    getSystemMessage();
                } catch (Exception e){
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                String error = e.getMessage() + ": " + Arrays.toString(e.getStackTrace());
                sendErrorReport(error);
                success = false;
            }

            return success;
        }

        /**
         * Same navigation and dialog choice as the other two tasks.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if (aBoolean){
                if (!(SyvedorShareds.getAllowAllServices(getActivity()).equals("block"))){
                    // если нет блокировки
                    MainInfoService.setMainServiceAlarm(getActivity(), true);
                }
                // переход в другую активити
                Intent intent = new Intent(getActivity(), AddAvatarActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else {
                if (TextUtils.isEmpty(mWorkCategoryId)){
                    mWorkCategoryId = null;
                }
                if (TextUtils.isEmpty(mWorkSubCategoryId)){
                    mWorkSubCategoryId = null;
                }
                if (errorCode.equals("5")){
                    FragmentManager fm = getFragmentManager();
                    BadEmailDialog recoverPassword = new BadEmailDialog();
                    recoverPassword.show(fm, TAG_RECOVER_PASS);
                } else {
                    FragmentManager fm = getFragmentManager();
                    AttentionRegistration attentionDialog = new AttentionRegistration();
                    attentionDialog.show(fm, TAG_REGISTRATION);
                }
            }
            if (hasCritError) Toast.makeText(getActivity(), "Повторите попытку", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fire-and-forget reporting: a new thread posts the user id (or ""), the message and the stage
     * tag, and only prints its own failures, with no retry. For example, err "boom: [...]" is sent
     * as "VERSION  3.0  boom: [...]".
     */
    private void sendErrorReport(final String err){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The user id is read through the application context returned by VKUIHelper,
                    // not through getActivity().
                    String id = SyvedorShareds.getUserId(VKUIHelper.getApplicationContext());
                    if (id == null) id = "";
                    String errr = "VERSION  3.0" + "  " + err;
                    OkHttpClient client = new OkHttpClient();
                    Log.e("REPORT", "SEND ERROR");
                    Log.e("REPORT", err);
                    RequestBody body = new FormBody.Builder()
                            .add("id_users", id)
                            .add("error", errr)
                            .add("stage", TAG)
                            .build();
                    final String urlPath = SyvedorConst.url("https://api.example/api_2/system/error_insert.php");
                    final Request request1 = new Request.Builder()
                            .url(urlPath)
                            .post(body)
                            .build();

                    // The reply body is only logged; nothing depends on its content.
                    Response responses = client.newCall(request1).execute();
                    String response = responses.body().string();
                    responses.close();

                    Log.e("sendErrorReport", response);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }
}
