/*
 * Builds a settings screen with notification switches, a switch for showing the user's face, links
 * to other screens, logout and a two-step account removal. onCreateView reads the stored
 * preferences and user id once. It sets the switch states from those values before attaching any
 * listeners, and disables the notification switches when no user id is stored. Every request posts
 * form fields that include the stored user id and token. changeFollow runs on a bare thread, while
 * GetConfirmCode, RemoveAccount and UserExit are AsyncTasks that treat any JSON reply with a
 * "response" key as success. Removal first asks the server for a code and then sends that code
 * back; a stored flag keeps the code entry block visible the next time the view is built.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.syvedor.android.syvedor.FAQActivity;
import com.syvedor.android.syvedor.SyvedorServices.CommentsService;
import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorApproveService;
import com.syvedor.android.syvedor.SyvedorServices.ExecutorRatingService;
import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.SyvedorServices.NewAnswerService;
import com.syvedor.android.syvedor.SyvedorServices.PrivateDialogService;
import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;
import com.syvedor.android.syvedor.PrivateCabinetActivity;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.WorkNotificationActivity;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The four per-service switches are fields because switchOnAll and switchOffAll change them
 * outside onCreateView. The master switch stays a local, since only its own listener touches it.
 */
public class SettingsFragment extends Fragment {

    /**
     * Log tag used for the server replies printed by changeFollow, GetConfirmCode and
     * RemoveAccount.
     */
    private static final String TAG = "SettingsFragment";
    /**
     * Fragment-manager tag for the authorization dialog, shared by the profile and
     * work-notification clicks when no user is stored.
     */
    private static final String TAG_AUTHORIZ_DIALOG = "AuthorizationDialogFragment";

    private Switch switchPrivateDialogs;
    private Switch switchComments;
    private Switch switchWorkAnswers;
    private Switch switchExecutorApprove;

    /**
     * These views belong to the removal flow: the task classes hide and show them around each
     * request and read the typed code from mRemoveCode.
     */
    private TextView mRemoveAccount;
    private EditText mRemoveCode;
    private ProgressBar mRemoveProgressBar;
    private View mRemoveView;
    private View mSubRemoveView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this object, and the inner tasks that refer to it, alive
        // across configuration changes. onCreateView still runs again on each change and rebinds
        // every view field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        /** настройки уведомлений */
        final Switch switchAllNotifications = (Switch) v.findViewById(R.id.switch_all_notifications);
        switchPrivateDialogs = (Switch) v.findViewById(R.id.switch__private_dialog);
        switchComments = (Switch) v.findViewById(R.id.switch_comments);
        switchWorkAnswers = (Switch) v.findViewById(R.id.switch_work_answers);
        switchExecutorApprove = (Switch) v.findViewById(R.id.switch_executor_approve);
        // The stored values are read once here into finals, so a later change to the stored values
        // does not reach the code below until the view is rebuilt.
        final String allowAllServices = SyvedorShareds.getAllowAllServices(getActivity());
        final String allowPDService = SyvedorShareds.getAllowPDService(getActivity());
        final String allowNAService = SyvedorShareds.getAllowNAService(getActivity());
        final String allowEAService = SyvedorShareds.getAllowEAService(getActivity());
        final String allowCService = SyvedorShareds.getAllowCService(getActivity());
        // Listeners that capture this final userId see the login state from when the view was
        // created. The face switch listener re-reads the stored id on every change instead.
        final String userId = SyvedorShareds.getUserId(getActivity());


        /** удаление аккаунта */
        mRemoveProgressBar = (ProgressBar) v.findViewById(R.id.dialog_email_confirm_progress);
        mRemoveCode = (EditText) v.findViewById(R.id.fragment_settings_remove_code);
        mRemoveView = v.findViewById(R.id.fragment_settings_remove_block);
        // Without a stored user there is no account to remove, so the whole removal block is
        // hidden.
        if (userId == null) mRemoveView.setVisibility(View.GONE);
        mSubRemoveView = v.findViewById(R.id.fragment_settings_remove_sub_block);

        TextView mEditProfile = (TextView) v.findViewById(R.id.fragment_settings_edit_profile);
        mEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A stored user opens the profile screen; otherwise the authorization dialog is
                // shown under the shared tag.
                if (userId != null) {
                    Intent intent = new Intent(getActivity(), PrivateCabinetActivity.class);
                    startActivity(intent);
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    AuthorizationDialogFragment authorizationDialog = new AuthorizationDialogFragment();
                    authorizationDialog.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                }

            }
        });

        TextView mWorkNotifications = (TextView) v.findViewById(R.id.fragment_settings_work_notifications);
        mWorkNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same login gate as the profile link, but it leads to the work-notification
                // screen.
                if (userId != null) {
                    Intent intent = new Intent(getActivity(), WorkNotificationActivity.class);
                    startActivity(intent);
                } else {
                    FragmentManager fragmentManager = getFragmentManager();
                    AuthorizationDialogFragment authorizationDialog = new AuthorizationDialogFragment();
                    authorizationDialog.show(fragmentManager, TAG_AUTHORIZ_DIALOG);
                }

            }
        });

        TextView mAboutApp = (TextView) v.findViewById(R.id.fragment_settings_about_app);
        mAboutApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FAQActivity.class);
                startActivity(intent);
            }
        });


        final Switch showFace = (Switch) v.findViewById(R.id.fragment_settings_show_face);

        String follow = SyvedorShareds.getFollow(getActivity());
        // A stored follow value of "1" means the face is hidden, so the switch starts unchecked.
        // Any other value, for example "2", leaves it checked with the mood icon. A null stored
        // value would make equals throw here.
        if (follow.equals("1")) showFace.setChecked(false);
        else {
            showFace.setChecked(true);
            showFace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mood_grey_600_24dp, 0, 0, 0);
        }
        showFace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Checked sends "2" to the server and stores "2"; unchecked sends and stores "1", and
            // each case swaps the icon. The local value is stored right after the background
            // request starts, so it is kept even if that request fails. Without a stored user the
            // switch still flips on screen but nothing is saved, and the next onCreateView resets
            // it from the stored value.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // если авторизован или зарегистрирован
                if (SyvedorShareds.getUserId(getActivity()) != null) {
                    // проверяем отмечена галочка или нет
                    if (b) {
                        changeFollow("2");
                        SyvedorShareds.setFollow(getActivity(), "2");
                        showFace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mood_grey_600_24dp, 0, 0, 0);
                    } else {
                        changeFollow("1");
                        SyvedorShareds.setFollow(getActivity(), "1");
                        showFace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mood_bad_grey_600_24dp, 0, 0, 0);
                    }
                }
            }
        });


        mRemoveAccount = (TextView) v.findViewById(R.id.fragment_settings_remove_account);
        mRemoveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on each click because an AsyncTask instance can be
                // executed only once.
                GetConfirmCode getConfirmCode = new GetConfirmCode();
                getConfirmCode.execute();
            }
        });

        Button mRemoveButton = (Button) v.findViewById(R.id.fragment_settings_remove_button);
        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code field shows a toast and sends no request.
                if (TextUtils.isEmpty(mRemoveCode.getText().toString())) {
                    Toast.makeText(getActivity(), "Введите код подтверждения", Toast.LENGTH_LONG).show();
                    return;
                }

                RemoveAccount removeAccount = new RemoveAccount();
                removeAccount.execute();
            }
        });


        TextView mExit = (TextView) v.findViewById(R.id.fragment_settings_exit);
        // Logout is hidden for the same reason as the removal block, since there is no session to
        // end.
        if (userId == null) mExit.setVisibility(View.GONE);
        mExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserExit mUserExit = new UserExit();
                mUserExit.execute();
            }
        });

        // The switch states are restored before the listeners are attached further down, so
        // restoring them does not fire a listener that would store the value again and reschedule
        // an alarm. A missing stored value makes equals throw, and the catch leaves that switch
        // and any later ones at their layout defaults.
        if (SyvedorShareds.getUserId(getActivity()) != null) {
            try {
                // Общий сервис уведомлений
                if (allowAllServices.equals("allow")) switchAllNotifications.setChecked(true);
                else switchAllNotifications.setChecked(false);

                // PrivateDialogService
                if (allowPDService.equals("allow")) switchPrivateDialogs.setChecked(true);
                else switchPrivateDialogs.setChecked(false);

                // NewAnswerService
                if (allowNAService.equals("allow")) switchWorkAnswers.setChecked(true);
                else switchWorkAnswers.setChecked(false);

                // ExecutorApproveService
                if (allowEAService.equals("allow")) switchExecutorApprove.setChecked(true);
                else switchExecutorApprove.setChecked(false);


                // CommentsService
                if (allowCService.equals("allow")) switchComments.setChecked(true);
                else switchComments.setChecked(false);
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        // If a code was already requested earlier, the code entry block shows at once and the link
        // text offers to resend.
        boolean isSendRemoveCode = SyvedorShareds.isSendRemoveCode(getActivity());
        if (isSendRemoveCode) {
            mSubRemoveView.setVisibility(View.VISIBLE);
            mRemoveAccount.setText("Удалить аккаунт\n(выслать код ещё раз)");
        }

        if (SyvedorShareds.getUserId(getActivity()) != null) {

            // Общий сервис уведомлений
            switchAllNotifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Turning the master switch on stores "allow" and arms only the main alarm
                    // here. switchOnAll then checks the four sub-switches, and each one that
                    // changes state runs its own listener, which stores "allow" and arms its
                    // alarm. Turning it off stores "block", cancels the main alarm and six service
                    // alarms directly, then calls switchOffAll.
                    if (checked) {
                        SyvedorShareds.setAllowAllServices(getActivity(), "allow");
                        MainInfoService.setMainServiceAlarm(getActivity(), true);
                        switchOnAll();
                    } else {
                        SyvedorShareds.setAllowAllServices(getActivity(), "block");
                        MainInfoService.setMainServiceAlarm(getActivity(), false);
                        ExecutorApproveService.setEAServiceAlarm(getActivity(), false);
                        ExecutorRatingService.setERServiceAlarm(getActivity(), false);
                        NewAnswerService.setNAServiceAlarm(getActivity(), false);
                        PrivateDialogService.setPDServiceAlarm(getActivity(), false);
                        WorkNotificationService.setServiceAlarm(getActivity(), false);
                        DeveloperMessageService.setDMServiceAlarm(getActivity(), false);
                        switchOffAll();
                    }
                }
            });

            // PrivateDialogService
            switchPrivateDialogs.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // Each sub-switch listener keeps the stored allow/block string and that
                    // service's alarm in step. The next three listeners follow the same pattern
                    // for their own keys and services.
                    if (checked) {
                        SyvedorShareds.setAllowPDService(getActivity(), "allow");
                        PrivateDialogService.setPDServiceAlarm(getActivity(), true);
                    } else {
                        SyvedorShareds.setAllowPDService(getActivity(), "block");
                        PrivateDialogService.setPDServiceAlarm(getActivity(), false);
                    }
                }
            });

            // NewAnswerService
            switchWorkAnswers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        SyvedorShareds.setAllowNAService(getActivity(), "allow");
                        NewAnswerService.setNAServiceAlarm(getActivity(), true);
                    } else {
                        SyvedorShareds.setAllowNAService(getActivity(), "block");
                        NewAnswerService.setNAServiceAlarm(getActivity(), false);
                    }
                }
            });

            // ExecutorApproveService
            switchExecutorApprove.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        SyvedorShareds.setAllowEAService(getActivity(), "allow");
                        ExecutorApproveService.setEAServiceAlarm(getActivity(), true);
                    } else {
                        SyvedorShareds.setAllowEAService(getActivity(), "block");
                        ExecutorApproveService.setEAServiceAlarm(getActivity(), false);
                    }
                }
            });


            // CommentsService
            switchComments.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (checked) {
                        SyvedorShareds.setAllowCService(getActivity(), "allow");
                        CommentsService.setCServiceAlarm(getActivity(), true);
                    } else {
                        SyvedorShareds.setAllowCService(getActivity(), "block");
                        CommentsService.setCServiceAlarm(getActivity(), false);
                    }
                }
            });
        } else {
            // With no stored user, no listeners are attached and every notification switch is
            // disabled, so the stored values cannot change from this screen.
            switchAllNotifications.setEnabled(false);
            switchPrivateDialogs.setEnabled(false);
            switchWorkAnswers.setEnabled(false);
            switchExecutorApprove.setEnabled(false);
            switchComments.setEnabled(false);
        }

        return v;
    }

    /**
     * Posts the new follow value with the stored user id and token on a new thread, so the network
     * call stays off the UI thread. The reply is only logged, and an IOException is printed and
     * otherwise ignored. getActivity is called on that thread, after this method has already
     * returned.
     */
    private void changeFollow(final String follow) {
        new Thread(new Runnable() {   // запускаем отдельный поток
            @Override
            public void run() {
                OkHttpClient client = new OkHttpClient();
                Log.d("OKHTTP3", "start");
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("follow", follow)
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/update_users.php"))
                        .post(formBody)
                        .build();

                try {
                    Response response = client.newCall(request).execute();
                    String result = response.body().string();
                    Log.e(TAG, result);
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Each setChecked(false) fires that switch's listener when its state actually changes, which
     * stores "block" and cancels that service's alarm. The switches are then made non-clickable
     * while the master switch is off.
     */
    private void switchOffAll() {
        switchPrivateDialogs.setChecked(false);
        switchComments.setChecked(false);
        switchWorkAnswers.setChecked(false);
        switchExecutorApprove.setChecked(false);

        switchPrivateDialogs.setClickable(false);
        switchComments.setClickable(false);
        switchWorkAnswers.setClickable(false);
        switchExecutorApprove.setClickable(false);
    }

    /**
     * setChecked(true) fires a sub-switch's listener only if that switch was unchecked, storing
     * "allow" and arming its alarm. Clickability is then restored.
     */
    private void switchOnAll() {
        switchPrivateDialogs.setChecked(true);
        switchComments.setChecked(true);
        switchWorkAnswers.setChecked(true);
        switchExecutorApprove.setChecked(true);

        switchPrivateDialogs.setClickable(true);
        switchComments.setClickable(true);
        switchWorkAnswers.setClickable(true);
        switchExecutorApprove.setClickable(true);
    }


    /**
     * If the model already begins with the manufacturer, only the model is used; otherwise the two
     * are joined with a space. For example, manufacturer "samsung" and model "SM-G950F" give
     * "Samsung SM-G950F".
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
     * Returns "" for null or empty input. A string that starts with an uppercase letter is
     * returned unchanged; otherwise only its first char is uppercased, so "pixel" becomes "Pixel".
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
     * AsyncTask
     * отправка кода удаления аккаунта
     */
    private class GetConfirmCode extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // The removal block is swapped for the progress bar while the request runs, and
            // onPostExecute swaps them back.
            mRemoveView.setVisibility(View.GONE);
            mRemoveProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // If the device id or name lookup throws, the literal "error" is sent in its place, so
            // the request is still made.
            String androidId = "error";
            try {
                androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String deviceName = "error";
            try {
                deviceName = getDeviceName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient();

            FormBody formBody = new FormBody.Builder()
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                    .add("hardware_id", androidId)
                    .add("hardware_name", deviceName)
                    .add("version", "3.0")
                    .build();

            // The same endpoint as RemoveAccount, but without a "code" field; this request asks
            // for a confirmation code to be sent.
            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/delete_user.php"))
                    .post(formBody)
                    .build();


            try {
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                Log.e(TAG, "GetConfirmCode  " + result);

                JSONObject jsonResponse = new JSONObject(result);
                response.close();

                // Success means only that the JSON reply has a "response" key; its value is not
                // checked. A network failure, an unreadable body or non-JSON text all give false.
                return jsonResponse.has("response");

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }


        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mRemoveView.setVisibility(View.VISIBLE);
            mRemoveProgressBar.setVisibility(View.GONE);

            // The code entry block becomes visible whatever the outcome. Only a success changes
            // the link text, stores the sent-code flag that onCreateView reads, and shows the
            // email toast.
            mSubRemoveView.setVisibility(View.VISIBLE);

            if (aBoolean) {
                mRemoveAccount.setText("Удалить аккаунт\n(выслать код ещё раз)");
                SyvedorShareds.setSendRemoveCode(getActivity(), true);
                Toast.makeText(getActivity(), "Код подтверждения отправлен на ваш email",
                        Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * AsyncTask
     * удаление аккаунта
     */
    private class RemoveAccount extends AsyncTask<Void, Void, Boolean> {

        private String mCode;

        @Override
        protected void onPreExecute() {
            // The typed code is read here because onPreExecute runs on the UI thread, while
            // doInBackground must not touch views.
            mCode = mRemoveCode.getText().toString();

            mRemoveView.setVisibility(View.GONE);
            mRemoveProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String androidId = "error";
            try {
                androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String deviceName = "error";
            try {
                deviceName = getDeviceName();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            OkHttpClient client = new OkHttpClient();

            // This request matches GetConfirmCode's fields plus the "code" the user typed.
            FormBody formBody = new FormBody.Builder()
                    .add("token", SyvedorShareds.getUserToken(getActivity()))
                    .add("id_users", SyvedorShareds.getUserId(getActivity()))
                    .add("hardware_id", androidId)
                    .add("hardware_name", deviceName)
                    .add("code", mCode)
                    .add("version", "3.0")
                    .build();

            Request request = new Request.Builder()
                    .url(SyvedorConst.url("https://api.example/api_2/users/delete_user.php"))
                    .post(formBody)
                    .build();


            try {
                Response response = client.newCall(request).execute();
                String result = response.body().string();
                Log.e(TAG, "RemoveAccount  " + result);

                JSONObject jsonResponse = new JSONObject(result);
                response.close();

                // As in GetConfirmCode, any reply with a "response" key counts as a deleted
                // account.
                return jsonResponse.has("response");

            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mRemoveView.setVisibility(View.VISIBLE);
            mRemoveProgressBar.setVisibility(View.GONE);

            mSubRemoveView.setVisibility(View.VISIBLE);

            // On success, Syvedor.clearAndExit is called with the activity. Any false result,
            // including a network error, is reported to the user as a wrong code.
            if (aBoolean) {
                Toast.makeText(getActivity(), "Аккаунт удален", Toast.LENGTH_LONG).show();
                Syvedor.clearAndExit(getActivity(), getActivity());
            } else {
                Toast.makeText(getActivity(), "Неправильный код", Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * AsyncTask
     * Выход
     */
    private class UserExit extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("Выход");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Both device lookups fall back to "error" when they throw, as in the other tasks.
                // Here everything else sits in the outer try, so any other failure makes the task
                // return false.
                String androidId;
                try {
                    androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    androidId = "error";
                }
                String deviceName;
                try {
                    deviceName = getDeviceName();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    deviceName = "error";
                }
                OkHttpClient client = new OkHttpClient();
                FormBody formBody = new FormBody.Builder()
                        .add("id_users", SyvedorShareds.getUserId(getActivity()))
                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                        .add("hardware_id", androidId)
                        .add("hardware_name", deviceName)
                        .add("version", "3.0")
                        .build();
                Request request = new Request.Builder()
                        .url(SyvedorConst.url("https://api.example/api_2/users/exit.php"))
                        .post(formBody).build();


                Response response = client.newCall(request).execute();
                String result = response.body().string();

                // The response is closed before parsing, which is fine because the body has
                // already been read into result.
                response.close();

                JSONObject jsonResponse = new JSONObject(result);

                return jsonResponse.has("response");


            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                // The dialog's window went with an activity recreated during the request.
                ex.printStackTrace();
            }
            // A reply with a "response" key leads to Syvedor.clearAndExit; anything else leaves
            // the user on this screen with a retry toast.
            if (aBoolean) {
                Syvedor.clearAndExit(getActivity(), getActivity());
            } else {
                Toast.makeText(getActivity(), "Выход не удался, повторите попытку!",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

}
