/*
 * Edits the signed-in user's extended profile: date of birth, citizenship, education, driver
 * licence and car, conviction flag, free-text info and a work category with subcategory. When the
 * view is created, SetUserInfoText posts to the profile endpoint in the background and copies the
 * returned values into the widgets and into the fragment's id and date fields. The date, category
 * and subcategory pickers are dialogs that report back through onActivityResult, which updates
 * those same fields. Pressing save runs UpdateInfo, which reads the widgets on the UI thread,
 * posts them with the stored ids and date, and then shows a toast, a dialog, or clears the session
 * and returns to login.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorRatingService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;
import com.syvedor.android.syvedor.LoginActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorFiles;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;
import com.vk.sdk.VKSdk;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment whose state lives in its widgets plus a few fields that both async tasks and
 * onActivityResult read and write on the UI thread or in background work.
 */
public class Info2Fragment extends Fragment {

    private final static String TAG = "Info2Fragment";

    private static final String TAG_DATE_PICKER = "DateOfBirthPicker";
    private static final String TAG_CATEGORY_PICKER = "CategoryPickerFragment";
    private static final String SUBCATEGORIES_PICKER = "SubCategoriesPicker";

    /**
     * Value sent as "dob" on save, separate from the displayed text. It starts as the zero date,
     * becomes yyyy.MM.dd when picked, or takes the server's string unchanged when loaded.
     */
    private String dateOfBirth = "0000-00-00";

    private CardView mSubCategoryBlock;

    private ProgressBar progressBar;
    private TextInputEditText mUserInfo;
    private TextInputEditText mWorkCategory;
    private TextInputEditText mSubCategory;
    private TextInputEditText mDobView;
    private TextInputEditText mCitizen;
    private TextInputEditText mEducation;
    private TextInputEditText mCarModel;
    private TextInputEditText mCategory;
    private TextInputLayout mCarContainer;
    private TextInputLayout mCatContainer;
    private TextInputLayout mEducationInput;
    private TextInputLayout mInfoInput;

    private TextView mSaveInfo;

    private CheckBox mDriverLic;
    private CheckBox mCriminal;

    /**
     * Mirrors of the two checkboxes, kept by their listeners and turned into "1"/"0" flags by
     * UpdateInfo.
     */
    private boolean hasDriverLic = false;
    private boolean isCriminal = false;

    /**
     * Request codes passed to setTargetFragment so onActivityResult can tell which dialog
     * returned.
     */
    private static final int REQUEST_GET_DATE = 1;
    private static final int REQUEST_CATEGORY_PICKER = 6;
    private static final int REQUEST_SUBCATEGORY_PICKER = 8;

    /**
     * Category ids sent on save. "0" and null both mean no choice: the picker and the loader map
     * "0" to null, and UpdateInfo sends null as a single space.
     */
    private String mWorkCategoryId = "0";
    private String mWorkSubCategoryId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_info2, container, false);

        progressBar = (ProgressBar) v.findViewById(R.id.fragment_info2_horiz_pb);

        mCitizen = (TextInputEditText) v.findViewById(R.id.fragment_info2_citizen);
        mEducation = (TextInputEditText) v.findViewById(R.id.fragment_info2_education);
        mCarModel = (TextInputEditText) v.findViewById(R.id.fragment_info2_auto_text);
        mDriverLic = (CheckBox) v.findViewById(R.id.fragment_info2_chbx_driver_lic);
        mCategory = (TextInputEditText) v.findViewById(R.id.fragment_info2_category);
        mCriminal = (CheckBox) v.findViewById(R.id.fragment_info2_judge);
        mCarContainer = (TextInputLayout) v.findViewById(R.id.fragment_info2_auto_text_input);
        mCatContainer = (TextInputLayout) v.findViewById(R.id.fragment_info2_category_input);

        mWorkCategory = (TextInputEditText) v.findViewById(R.id.fragment_info2_work_category);
        mUserInfo = (TextInputEditText) v.findViewById(R.id.fragment_info2_about_text);
        // The hint goes on the inner edit text while the layout's floating label stays empty, so
        // the focus listeners below can swap them.
        mUserInfo.setHint(getString(R.string.info_hint));

        mSubCategory = (TextInputEditText) v.findViewById(R.id.fragment_info2_subcategory_name);
        mSubCategoryBlock = (CardView) v.findViewById(R.id.fragment_info2_subcategory_cardview);

        mEducationInput = (TextInputLayout) v.findViewById(R.id.fragment_info2_education_input);
        mInfoInput = (TextInputLayout) v.findViewById(R.id.fragment_info2_about_text_input);

        mEducation.setHint(getString(R.string.education_hint));
        
        mSaveInfo = (TextView) v.findViewById(R.id.fragment_info2_save_info);

        mDobView = (TextInputEditText) v.findViewById(R.id.fragment_privatecab_dob);
        // The picker is given this fragment as target, so its chosen Date comes back through
        // onActivityResult under REQUEST_GET_DATE.
        mDobView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getFragmentManager();
                DateOfBirthPicker dob = new DateOfBirthPicker();
                dob.setTargetFragment(Info2Fragment.this, REQUEST_GET_DATE);
                dob.show(fm, TAG_DATE_PICKER);
            }
        });


        // On focus the label moves to the TextInputLayout and the inner hint is cleared. On blur
        // with empty text the inner hint returns and the label is cleared. If text remains, the
        // floating label stays.
        mEducation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEducationInput.setHint("Образование");
                    mEducation.setHint("");
                    return;
                }
                if (TextUtils.isEmpty(mEducation.getText().toString())) {
                    mEducation.setHint(getString(R.string.education_hint));
                    mEducationInput.setHint("");
                }
            }
        });

        // Same hint swap as the education field, for the about-me text.
        mUserInfo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mInfoInput.setHint("Информация о себе");
                    mUserInfo.setHint("");
                    return;
                }
                if (TextUtils.isEmpty(mUserInfo.getText().toString())) {
                    mUserInfo.setHint(getString(R.string.info_hint));
                    mInfoInput.setHint("");
                }
            }
        });


        
        // Unchecking hides the car and category inputs and empties them, so a later save sends
        // empty strings for those fields.
        mDriverLic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mCarContainer.setVisibility(View.VISIBLE);
                    mCatContainer.setVisibility(View.VISIBLE);
                    hasDriverLic = true;
                }else{
                    mCarContainer.setVisibility(View.GONE);
                    mCatContainer.setVisibility(View.GONE);
                    hasDriverLic = false;
                    mCategory.setText("");
                    mCarModel.setText("");
                }
            }
        });

                // Only records the state. UpdateInfo turns it into "previous_conviction".
                mCriminal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCriminal = isChecked;
            }
        });

        mWorkCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                CategoryPickerFragment categoryPicker = new CategoryPickerFragment();
                categoryPicker.setTargetFragment(Info2Fragment.this, REQUEST_CATEGORY_PICKER);
                categoryPicker.show(fragmentManager, TAG_CATEGORY_PICKER);
            }
        });

        // The subcategory picker is opened for the current category id and needs a non-null,
        // non-empty one, otherwise a toast asks for the main category first.
        mSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mWorkCategoryId == null) {
                    Toast.makeText(getActivity(), "Выберите основную категорию", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(mWorkCategoryId)){
                    Toast.makeText(getActivity(), "Выберите основную категорию", Toast.LENGTH_SHORT).show();
                }else{
                    FragmentManager fragmentManager = getFragmentManager();
                    SubCategoriesPicker subCategoryPicker = SubCategoriesPicker.newIntence(mWorkCategoryId);
                    subCategoryPicker.setTargetFragment(Info2Fragment.this, REQUEST_SUBCATEGORY_PICKER);
                    subCategoryPicker.show(fragmentManager, SUBCATEGORIES_PICKER);
                }
            }
        });

        // Turning off focus makes the first tap go straight to the click listener and keeps the
        // keyboard away, so these fields are filled only by their pickers.
        mDobView.setFocusable(false);
        mDobView.setCursorVisible(false);
        mWorkCategory.setFocusable(false);
        mWorkCategory.setCursorVisible(false);
        mSubCategory.setCursorVisible(false);
        mSubCategory.setFocusable(false);

        // Starts loading the profile at once. The save listener is attached afterwards and runs
        // its own task independently.
        new SetUserInfoText().execute();

        mSaveInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new UpdateInfo().execute();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks are separate ifs, but the request codes differ, so at most one branch
        // handles a given result.
        if (requestCode == REQUEST_GET_DATE) {
            Date date = (Date) data.getSerializableExtra("com.Syvedor.android.Syvedor.fragments.birth_date");

            // The same Date is formatted twice: the month-name form for display and the dotted
            // form for the server. For 5 March 1990 the server value is "1990.03.05" and the shown
            // text is "05 March 1990" in the device language.
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
            SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            dateOfBirth = serverFormat.format(date);        // Дата рождения для отправки на сервер
            String result = dateFormat.format(date);        // Дата рождения для отображения на экране
            mDobView.setText(result);
        }if (requestCode == REQUEST_CATEGORY_PICKER) {
            String mCategoryTitle = data.getStringExtra("com.syvedor.android.syvedor.fragments.categoryTitlePicker");
            mWorkCategoryId = data.getStringExtra("com.syvedor.android.syvedor.fragments.categoryIdPicker");
            Log.e(TAG, "mWorkCategoryId " + mWorkCategoryId);
            // A returned id of "0" means no category. Both ids and both texts are cleared and the
            // subcategory card is hidden.
            if(mWorkCategoryId.equals("0")){
                mWorkCategoryId = null;
                mWorkSubCategoryId = null;
                mSubCategory.setText("");
                mWorkCategory.setText("");
                mSubCategoryBlock.setVisibility(View.GONE);
            }else {
                // A new category invalidates any earlier subcategory, so its text and id are reset
                // while the card is shown for a fresh pick.
                mWorkCategory.setText(mCategoryTitle);
                mSubCategoryBlock.setVisibility(View.VISIBLE);
                mSubCategory.setText("");
                mWorkSubCategoryId = null;
            }
        }if (requestCode == REQUEST_SUBCATEGORY_PICKER) {
            // Title and id come back together from SubCategoriesPicker. The id is sent as
            // "work_subcategory_id" on the next save.
            String mSubcategoryTitle = data.getStringExtra("com.syvedor.android.syvedor.fragments.subcategoryTitlePicker");
            mWorkSubCategoryId = data.getStringExtra("com.syvedor.android.syvedor.fragments.subcategoryIdPicker");
            mSubCategory.setText(mSubcategoryTitle);
            Log.e(TAG, "mWorkSubCategoryId " + mWorkSubCategoryId);
        }
    }

    /**
     * Saves the profile. onPreExecute snapshots the widgets, doInBackground posts the form and
     * parses the reply, and onPostExecute reacts using result and errorCode.
     */
    private class UpdateInfo extends AsyncTask<Void, Void, Boolean> {


        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it blocks the screen for the
         * whole request.
         */
        private ProgressDialog progressDialog;

        private String banStatus = "";
        private String banDate = "";
        private String repTel = "";
        private String repEmail = "";
        private String repNick;

        private String birth;
        private String citiz;
        private String educ;
        private String model;
        private String categ;
        private String hasDrLic;
        private String isCrim;
        private String userInfo;

        private String phoneResponse = "";
        private String emailResponse = "";
        private String countryCode = "";

        /**
         * Stays empty unless the reply carries error.error_code. An empty value reaches the
         * default branch of the switch.
         */
        private String errorCode = "";
        private String androidId;

        private String message;
        private String newMesVer;
        private String first;
        private String last;
        private String email;
        private String tel;
        private String tel2;
        private String devModel;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Сохранение информации");
            progressDialog.show();

            // Widget text must be read on the UI thread, so it is copied here before
            // doInBackground runs.
            birth = mDobView.getText().toString();
            citiz = mCitizen.getText().toString();
            educ = mEducation.getText().toString();
            model = mCarModel.getText().toString();
            categ = mCategory.getText().toString();
            userInfo = mUserInfo.getText().toString();

            // The boolean mirrors become the "1"/"0" strings the form expects.
            if(isCriminal){
                isCrim = "1";
            }else isCrim = "0";
            if(hasDriverLic){
                hasDrLic = "1";
            }else hasDrLic = "0";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            try {
                // FormBody cannot take null values, so a missing id becomes a space. This writes
                // the fragment fields, so after a save they hold a space rather than null.
                if(mWorkCategoryId == null) mWorkCategoryId = " ";
                if(mWorkSubCategoryId == null) mWorkSubCategoryId = " ";
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "start");

                // The "dob" value comes from dateOfBirth, not from the displayed date text. User
                // id and token come from SyvedorShareds, read through getActivity().
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("dob", dateOfBirth)
                        .add("citizenship", citiz)
                        .add("education", educ)
                        .add("personal_transport", model)
                        .add("driver_category", categ)
                        .add("driver_license", hasDrLic)
                        .add("previous_conviction", isCrim)
                        .add("info", userInfo)
                        .add("work_category_id", mWorkCategoryId)
                        .add("work_subcategory_id", mWorkSubCategoryId)
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/update_users.php"))
                        .post(formBody)
                        .build();
                // The inner catch covers network and JSON failures, the outer one anything else.
                // In every failure result stays false and errorCode stays as last set.
                try {
                    Response response = client.newCall(request).execute();
                    String jsonData = response.body().string();
                    Log.e(TAG, "update " + jsonData);

                    // Success means only that a "response" key is present, whatever it holds. An
                    // "error" object without "error_code" leaves errorCode empty.
                    JSONObject jobj = new JSONObject(jsonData);
                    if (jobj.has("response")) {
                        result = true;
                    } else if (jobj.has("error")) {
                        JSONObject errobj = jobj.getJSONObject("error");
                        if (errobj.has("error_code")) errorCode = errobj.getString("error_code");
                    }
                    response.close();
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            // Any exception during this UI work is printed and otherwise ignored.
            try {
                progressDialog.dismiss();
                if(result) {
                    // After a successful save the developer-message service alarm is switched on
                    // through DeveloperMessageService.setDMServiceAlarm(..., true).
                    DeveloperMessageService.setDMServiceAlarm(getActivity(), true);
                    Toast toast = Toast.makeText(getActivity(), "Информация сохранена", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }else{
                    FragmentManager fm = getFragmentManager();
                    AttentionRegistration attentionDialog = new AttentionRegistration();
                    // Codes 2 and 3 both wipe the local session and return to login. Codes 5 and 6
                    // report that the email or phone is already taken. Codes with no case of their
                    // own, including the empty value, reach the default branch.
                    switch (errorCode) {
                        case "1":

                            break;
                        case "2":
                            clearAndExit();
                            break;
                        case "3":
                            clearAndExit();
                            break;
                        case "4":

                            break;
                        case "5":
                            Toast.makeText(getActivity(), "Данный email занят другим пользователем", Toast.LENGTH_LONG).show();
                            break;
                        case "6":
                            Toast.makeText(getActivity(), "Данный телефон занят другим пользователем", Toast.LENGTH_LONG).show();
                            break;
                        case "7":

                            break;
                        default:
                            // No reply or an unreadable one: the save failed.
                            attentionDialog.show(fm, "AttentionRegistration");
                            break;
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads every profile field for the current user. doInBackground fills the task's fields and
     * the fragment's category ids, and onPostExecute copies them into the widgets only when a
     * "user" object was found.
     */
    private class SetUserInfoText extends AsyncTask<String, Void, String> {

        private String workCategory = "";
        private String workSubcategory = "";

        private String userInfo;
        private String follow;
        private String birthDate;
        private String citizenship;
        private String education;
        private String hasDriverLic;
        private String driverCategory;
        private String carModel;
        private String conviction;
        private String regionName;
        private String name;
        private String last;
        private String country;
        private String countryName;
        private String city;
        private String area;
        private String email;
        private String tel;
        private String region;
        private String profileImg;
        private String vkId;

        private String counrtyCode = "";
        private String emailConfim = "0";
        private String countryId;
        private String cityId;
        private String regionId;

        private Drawable profileImage;

        private int len;
        /**
         * Set as soon as a "user" object is present. onPostExecute uses it to decide whether to
         * touch the widgets at all.
         */
        boolean hasItemBlock = false;

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "startSettingInfo");
                // The same user id as the save is sent as "viewed_user", so the server returns
                // this user's own full record.
                FormBody formBody = new FormBody.Builder()
                        .add("get_all_info_user", "1")
                        .add("viewed_user", SyvedorShareds.getUserId(getActivity()))
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://app-backend.example/api_2/users/user_get_all_info.php"))
                        .post(formBody)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    String jsonData = response.body().string();
                    Log.e(TAG, "all_info_user: " + jsonData);
                    JSONObject jObj = new JSONObject(jsonData);
                    if (jObj.has("user")) {
                        hasItemBlock = true;
                        // The body has already been read into jsonData, so closing here does not
                        // affect the parsing below.
                        response.close();
                        JSONObject item = jObj.getJSONObject("user");

                        // getString throws JSONException for any missing key, which stops parsing
                        // at that point and is caught below with the exception printed.
                        name = item.getString("first_name");
                        last = item.getString("last_name");
                        region = item.getString("region_id");
                        city = item.getString("city_ru");
                        area = item.getString("area_ru");
                        cityId = item.getString("city_id");
                        tel = item.getString("phone_number");
                        email = item.getString("email");
                        countryId = item.getString("country_id");
                        regionId = item.getString("region_id");
                        countryName = item.getString("country_ru");
                        regionName = item.getString("region_ru");
                        userInfo = item.getString("info");
                        follow = item.getString("follow");
                        birthDate = item.getString("dob");
                        citizenship = item.getString("citizenship");
                        education = item.getString("education");
                        hasDriverLic = item.getString("driver_license");
                        driverCategory = item.getString("driver_category");
                        carModel = item.getString("personal_transport");
                        conviction = item.getString("previous_conviction");
                        profileImg = item.getString("big_avatar");
                        counrtyCode = item.getString("cc_phone_number");
                        emailConfim = item.getString("confirmed_email");

                        // The subcategory id is read only when a category id exists. Otherwise
                        // both fragment ids keep their earlier values, starting from "0".
                        if(item.has("work_category_id")){
                            mWorkCategoryId = item.getString("work_category_id");
                            if(item.has("work_subcategory_id")){
                                mWorkSubCategoryId = item.getString("work_subcategory_id");
                            }
                        }if(item.has("work_category")) workCategory = item.getString("work_category");
                        if(item.has("work_subcategory")) workSubcategory = item.getString("work_subcategory");
                        // The big avatar is fetched and decoded on this background thread into
                        // profileImage. A bad URL or failed download throws and ends parsing here.
                        URL img_url = new URL(profileImg);
                        vkId = item.getString("vk_id");

                        Bitmap bmp = BitmapFactory.decodeStream(img_url.openConnection().getInputStream());
                        profileImage = new BitmapDrawable(getResources(), bmp);

                        String mSmallAvatar = item.getString("small_avatar");

                        // An empty small-avatar URL skips the download. The getActivity() check
                        // avoids storing the bitmap after the fragment has been detached.
                        if(!mSmallAvatar.equals("")) {
                            Bitmap smallAvatar = BitmapFactory.decodeStream(new URL(mSmallAvatar)
                                    .openConnection().getInputStream());
                            if (getActivity() != null) {
                                SyvedorFiles.setSmallAvatar(getActivity(), smallAvatar);
                            }
                        }

                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        @Override
        protected void onPostExecute(String del) {
            try {
                if (hasItemBlock) {
                    // Empty text and a single space are both treated as no info. In that case the
                    // hint and label keep their initial state.
                    if(!TextUtils.isEmpty(userInfo)){
                        if(!userInfo.equals(" ")) {
                            mInfoInput.setHint("Информация о себе");
                            mUserInfo.setHint("");
                            mUserInfo.setText(userInfo);
                        }
                    }
                    // Both zero-date forms mean no birth date. Any other server string is shown as
                    // is and copied to dateOfBirth, so saving without using the picker sends it
                    // back unchanged.
                    if(!birthDate.equals("0000-00-00 00:00:00")) {
                        if (!birthDate.equals("0000-00-00")) {
                            mDobView.setText(birthDate);
                            dateOfBirth = birthDate;
                        }
                    }

                    mCitizen.setText(citizenship);

                    if (!TextUtils.isEmpty(education)) {
                        mEducationInput.setHint("Образование");
                        mEducation.setHint("");
                        mEducation.setText(education);
                    }
                    // The subcategory card is shown only when a category name came back. The
                    // subcategory text is filled only inside that branch.
                    if(!TextUtils.isEmpty(workCategory)){
                        mWorkCategory.setText(workCategory);
                        mSubCategoryBlock.setVisibility(View.VISIBLE);
                        if(!TextUtils.isEmpty(workSubcategory)){
                            mSubCategory.setText(workSubcategory);
                        }
                    }

                    // Turns the server's "0" into the null convention used by the picker and the
                    // save. Ids left at their initial "0" become null as well.
                    if(mWorkCategoryId.equals("0")) mWorkCategoryId = null;
                    if(mWorkSubCategoryId.equals("0")) mWorkSubCategoryId = null;

                    // setChecked(true) fires the checkbox listener, which shows the car inputs and
                    // sets hasDriverLic, before the texts are filled in.
                    if (hasDriverLic.equals("1")) {
                        mDriverLic.setChecked(true);
                        mCategory.setText(driverCategory);
                        mCarModel.setText(carModel);
                    }
                    // Checking the box also sets isCriminal through its listener. A "0" leaves
                    // both at their defaults.
                    if(conviction.equals("1")){
                        mCriminal.setChecked(true);
                    }

                    // Stores the server's follow value in SyvedorShareds.
                    SyvedorShareds.setFollow(getActivity(), follow);
                }
                // Runs whether or not a user block was found, so the bar is hidden once loading
                // finishes.
                progressBar.setVisibility(View.GONE);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends the local session for error codes 2 and 3. It stops eight service alarms, deletes the
     * smallAvatar file, clears the "PersonalAccount" preferences, logs out of the VK SDK if
     * needed, closes this task's activities and opens LoginActivity.
     */
    private void clearAndExit(){
        MainInfoService.setMainServiceAlarm(getActivity(), false);
        CommentsService.setCServiceAlarm(getActivity(), false);
        ExecutorApproveService.setEAServiceAlarm(getActivity(), false);
        ExecutorRatingService.setERServiceAlarm(getActivity(), false);
        NewAnswerService.setNAServiceAlarm(getActivity(), false);
        PrivateDialogService.setPDServiceAlarm(getActivity(), false);
        WorkNotificationService.setServiceAlarm(getActivity(), false);
        DeveloperMessageService.setDMServiceAlarm(getActivity(), false);

        // Removes the cached small avatar from internal storage. delete() reports a missing file
        // by returning false, which is ignored here.
        File file = new File(getActivity().getFilesDir(), "smallAvatar");
        file.delete();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        if (VKSdk.isLoggedIn()) {
            VKSdk.logout();
        }
        // finishAffinity only schedules the activities to close, so getActivity() and
        // startActivity still work on the lines that follow.
        getActivity().finishAffinity();

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        // NEW_TASK with CLEAR_TASK makes the login screen the only activity in a fresh task, so
        // Back cannot return to the profile.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
