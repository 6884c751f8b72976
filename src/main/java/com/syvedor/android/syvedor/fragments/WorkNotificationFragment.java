/*
 * Shows eighteen category check boxes and a city field, lets the user pick up to five categories,
 * and subscribes to or unsubscribes from work notifications. The picks live in five string slots,
 * cat1 to cat5, holding box numbers "1" to "18", and count tracks how many boxes are checked.
 * onCreateView restores the slots, count and city from the "PersonalAccount" preferences and
 * checks the matching boxes before any listener is attached, so the restore does not pass through
 * the slot logic. Each box listener fills or clears a slot and, once count reaches five, locks the
 * unchecked boxes. The subscribe button runs a background POST that fetches a subscription date,
 * saves the date, slots, count and city back to the same preferences, and starts the service
 * alarm; the unsubscribe button stops the alarm, unchecks every box and removes those keys.
 */
package com.syvedor.android.syvedor.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.syvedor.android.syvedor.SyvedorServices.WorkNotificationService;
import com.syvedor.android.syvedor.R;
import com.syvedor.android.syvedor.noDisplayMethods.Syvedor;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps all selection state in instance fields. These fields are shared by the view setup, the
 * click handlers, the eighteen check listeners, the subscribe worker thread and onActivityResult,
 * so each of them sees and changes the same slots, count and city values.
 */
public class WorkNotificationFragment extends Fragment {

    /**
     * Log tag under which the raw server reply of the subscribe request is written.
     */
    private static final String TAG = "WorkNotification";
    /**
     * One box per category number: checkBox1 stands for "1", up to checkBox18 for "18". That
     * number is the string written into a slot when the box is checked and the string the restore
     * loop looks for.
     */
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox checkBox7;
    private CheckBox checkBox8;
    private CheckBox checkBox9;
    private CheckBox checkBox10;
    private CheckBox checkBox11;
    private CheckBox checkBox12;
    private CheckBox checkBox13;
    private CheckBox checkBox14;
    private CheckBox checkBox15;
    private CheckBox checkBox16;
    private CheckBox checkBox17;
    private CheckBox checkBox18;

    private ArrayList<HashMap<String, String>> dateList;

    /**
     * The five selection slots. Each holds "" when free or a box number as a string. A check fills
     * the lowest free slot and an uncheck clears the highest slot holding that number. They must
     * stay non-null because the listeners call equals on them.
     */
    private String cat1, cat2, cat3, cat4, cat5;

    /**
     * Number of checked boxes as counted by the listeners. It goes up or down by one on every
     * state change and is compared with 5 to cap the selection. It is saved as a decimal string
     * under "count" and parsed back with Integer.parseInt.
     */
    private int count;

    private String category1, category2, category3, category4, category5;

    /**
     * Shows the chosen city name; it is never typed into and only opens the city picker when
     * tapped.
     */
    private EditText mCity;
    /**
     * Country id from the private cabinet key, handed to CityAddressFragment.newInstance; "" when
     * nothing is stored.
     */
    private String mCountryId;

    /*Переменные для добавления города (ему же принадлежат) */
    private static final String TAG_CITY = "CityAddressFragment";
    /**
     * Request code given to the city dialog with setTargetFragment and matched again in
     * onActivityResult.
     */
    private static final int REQUEST_CITY = 1;

    /*property for getting userId*/
    private String userID;
    /*Дата, которой подписался пользователь*/
    private String dateInsNew;

    /**
     * Chosen city id and name. They are loaded from the notification keys with a fallback to the
     * private cabinet city, replaced by the dialog result, and written back to preferences only by
     * the subscribe thread.
     */
    private String mCityId;
    private String mCityName;

    /**
     * The framework recreates fragments through this no-argument constructor, so all starting
     * state is read from preferences in onCreateView rather than passed in.
     */
    public WorkNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes. onCreateView still runs again on each
        // rebuild and reloads the slots, the city and, when stored, count from preferences, so
        // those fields are reset to the saved values each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_work_notification, container, false);

        // The whole setup sits in one try. Any exception here, such as a non-numeric "count" value
        // or a missing view, is only printed. The view is then returned with just the widgets and
        // listeners set up before the failure.
        try {
            // Mode 0 is Context.MODE_PRIVATE. This same "PersonalAccount" file is read here,
            // written by the subscribe thread and cleared by the unsubscribe button.
            SharedPreferences sharedPreferences =
                    getActivity().getSharedPreferences("PersonalAccount", 0);

            // Null when no user id is stored; the subscribe thread replaces null with "" before
            // putting it into the form.
            userID = sharedPreferences.getString("userId",null);

            // Each slot defaults to "" when its key is missing, for example after the unsubscribe
            // button has removed it.
            cat1 = sharedPreferences.getString("c1","");
            cat2 = sharedPreferences.getString("c2","");
            cat3 = sharedPreferences.getString("c3","");
            cat4 = sharedPreferences.getString("c4","");
            cat5 = sharedPreferences.getString("c5","");

            // Null when "count" was never saved or was removed. In that case count keeps its
            // current value, 0 on a new instance. Example: a stored "3" sets count to 3.
            String sCount = sharedPreferences.getString("count",null);

            mCountryId = sharedPreferences.getString("privateCabinetCountryId","");
            if (sCount != null) {
                count = Integer.parseInt(sCount);
            }

            // Keeps every slot non-null before the listeners compare it with equals.
            if (cat1 == null) cat1 = "";
            if (cat2 == null) cat2 = "";
            if (cat3 == null) cat3 = "";
            if (cat4 == null) cat4 = "";
            if (cat5 == null) cat5 = "";

            // Snapshot of the slots for the restore loop; later changes to cat1–cat5 do not touch
            // this array.
            String[] cArray = {cat1, cat2, cat3, cat4, cat5};

            Log.d("cArray", Arrays.toString(cArray));

            // The notification-specific city wins. If it was never saved, the private cabinet city
            // is used instead, and "" if neither key exists.
            mCityId = sharedPreferences.getString("cityIdWorkNot",null);
            mCityName = sharedPreferences.getString("cityNameWorkNot",null);

            if (mCityId == null)
                mCityId = sharedPreferences.getString("privateCabinetCityId","");

            if (mCityName == null)
                mCityName = sharedPreferences.getString("privateCabinetCityName","");

            // The boxes must be found here, before the restore loop checks them and before the
            // listeners and helper methods use the fields.
            checkBox1 = (CheckBox) v.findViewById(R.id.cb1_not);
            checkBox2 = (CheckBox) v.findViewById(R.id.cb2_not);
            checkBox3 = (CheckBox) v.findViewById(R.id.cb3_not);
            checkBox4 = (CheckBox) v.findViewById(R.id.cb4_not);
            checkBox5 = (CheckBox) v.findViewById(R.id.cb5_not);
            checkBox6 = (CheckBox) v.findViewById(R.id.cb6_not);
            checkBox7 = (CheckBox) v.findViewById(R.id.cb7_not);
            checkBox8 = (CheckBox) v.findViewById(R.id.cb8_not);
            checkBox9 = (CheckBox) v.findViewById(R.id.cb9_not);
            checkBox10 = (CheckBox) v.findViewById(R.id.cb10_not);
            checkBox11 = (CheckBox) v.findViewById(R.id.cb11_not);
            checkBox12 = (CheckBox) v.findViewById(R.id.cb12_not);
            checkBox13 = (CheckBox) v.findViewById(R.id.cb13_not);
            checkBox14 = (CheckBox) v.findViewById(R.id.cb14_not);
            checkBox15 = (CheckBox) v.findViewById(R.id.cb15_not);
            checkBox16 = (CheckBox) v.findViewById(R.id.cb16_not);
            checkBox17 = (CheckBox) v.findViewById(R.id.cb17_not);
            checkBox18 = (CheckBox) v.findViewById(R.id.cb18_not);

            // Restores the saved selection: each slot holding "1" to "18" checks the matching box.
            // No listener is attached yet, so count and the slots are not changed again. An empty
            // or unknown value checks nothing, and a number found in two slots checks its box
            // once. Example: slots "3","7","","","" check boxes 3 and 7, and count stays as
            // loaded.
            for (int i = 0; i < 5; i++) {
                if (cArray[i] != null) {

                    // The comparisons are independent, so one slot value can match at most one
                    // box.
                    if (cArray[i].equals("1")) {
                        checkBox1.setChecked(true);
                    }
                    if (cArray[i].equals("2")) {
                        checkBox2.setChecked(true);
                    }
                    if (cArray[i].equals("3")) {
                        checkBox3.setChecked(true);
                    }
                    if (cArray[i].equals("4")) {
                        checkBox4.setChecked(true);
                    }
                    if (cArray[i].equals("5")) {
                        checkBox5.setChecked(true);
                    }
                    if (cArray[i].equals("6")) {
                        checkBox6.setChecked(true);
                    }
                    if (cArray[i].equals("7")) {
                        checkBox7.setChecked(true);
                    }
                    if (cArray[i].equals("8")) {
                        checkBox8.setChecked(true);
                    }
                    if (cArray[i].equals("9")) {
                        checkBox9.setChecked(true);
                    }
                    if (cArray[i].equals("10")) {
                        checkBox10.setChecked(true);
                    }
                    if (cArray[i].equals("11")) {
                        checkBox11.setChecked(true);
                    }
                    if (cArray[i].equals("12")) {
                        checkBox12.setChecked(true);
                    }
                    if (cArray[i].equals("13")) {
                        checkBox13.setChecked(true);
                    }
                    if (cArray[i].equals("14")) {
                        checkBox14.setChecked(true);
                    }
                    if (cArray[i].equals("15")) {
                        checkBox15.setChecked(true);
                    }
                    if (cArray[i].equals("16")) {
                        checkBox16.setChecked(true);
                    }
                    if (cArray[i].equals("17")) {
                        checkBox17.setChecked(true);
                    }
                    if (cArray[i].equals("18")) {
                        checkBox18.setChecked(true);
                    }
                }
            }

            //чтобы клавиатура не появлялась по нажатию на поле города
            mCity = (EditText) v.findViewById(R.id.fragment_work_notification_city);

            // Without focus and cursor, a tap goes to the click listener and does not edit the
            // text. The text changes only through onActivityResult.
            mCity.setText(mCityName);
            mCity.setFocusable(false);
            mCity.setCursorVisible(false);
            mCity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens only when Syvedor.isNetworkAvailableAndConnected reports a
                    // connection. Otherwise a short toast is shown and nothing else changes.
                    if (Syvedor.isNetworkAvailableAndConnected(getActivity())) {

                        FragmentManager fm = getFragmentManager();
                        // The dialog receives the stored country id, which is "" when none was
                        // saved.
                        CityAddressFragment dialog = CityAddressFragment.newInstance(mCountryId);
                        // Making this fragment the target with REQUEST_CITY routes the dialog's
                        // result Intent back to onActivityResult in this class.
                        dialog.setTargetFragment(WorkNotificationFragment.this, REQUEST_CITY);
                        dialog.show(fm, TAG_CITY);

                    } else {
                        Toast.makeText(getActivity(),
                                "Интернет соединение отсутствует"
                                ,Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Subscribe button: saves the current selection and starts the notification alarm.
            Button button = (Button) v.findViewById(R.id.category_not_button);

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // When no box is checked the click does nothing at all: no request, no alarm
                    // and no toast.
                    boolean anyChecked = isAnyBoxChecked();

                    if (anyChecked) {
                        // The request runs on its own thread because Android refuses network calls
                        // on the main thread. The click handler carries on at once to start the
                        // alarm.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                // A fresh instance has dateInsNew null. These guards turn it and
                                // userID into strings before they are sent and stored.
                                if (dateInsNew == null) {
                                    dateInsNew = "";
                                }
                                if (userID == null) {
                                    userID = "";
                                }

                                // The slots are made non-null again before they are logged and
                                // written on this thread.
                                checkNull();

                                // Stays null if the request or the parsing fails before any
                                // element is read. In that case the old dateInsNew is kept below.
                                String dateIns = null;

                                // A new client is built for each subscribe click.
                                OkHttpClient client = new OkHttpClient();

                                Log.d("OKHTTP3", "getDateIns");

                                // The form carries the token from SyvedorShareds and the user id,
                                // which is "" when none was stored.
                                FormBody formBody = new FormBody.Builder()
                                        .add("token", SyvedorShareds.getUserToken(getActivity()))
                                        .add("id_users", userID)

                                        .build();
                                // The endpoint address goes through SyvedorConst.url before it is
                                // set, and the form is sent as the POST body.
                                Request request = new Request.Builder()
                                        .url(SyvedorConst.url("https://jobs-board.example/api_2/notices/notices_rabota.php"))
                                        .post(formBody)
                                        .build();

                                try {
                                    // A blocking call; it is only acceptable because this code
                                    // runs on the worker thread.
                                    Response response = client.newCall(request).execute();
                                    // Reads the whole reply body into one string, which is logged
                                    // and then parsed.
                                    String dataResult = response.body().string();
                                    Log.e(TAG, dataResult);

                                    // The reply must be a JSON array. Anything else throws
                                    // JSONException and jumps to the catch with dateIns still
                                    // null.
                                    JSONArray data = new JSONArray(dataResult);

                                    Log.d("OKHTTP3", "dateInsNew get DONE");
                                    Log.d("data", String.valueOf(data));

                                    response.close();

                                    dateList = new ArrayList<HashMap<String, String>>();

                                    // looping through all entries, the last one wins
                                    for (int i = 0; i < data.length(); i++) {

                                        // Each element must be an object with "date_ins_new"; a
                                        // missing key throws. The value from the last element read
                                        // is kept. Example: two elements with values "a" and then
                                        // "b" leave dateIns at "b".
                                        JSONObject c = data.getJSONObject(i);

                                        // Storing each json item in variable
                                        dateIns = c.getString("date_ins_new");

                                    }
                                } catch (IOException | JSONException e) {
                                    // Failures are only printed. The thread goes on and still
                                    // saves the slots, count and city.
                                    e.printStackTrace();
                                }

                                // A null or "0" result leaves dateInsNew unchanged. A failed or
                                // zero reply therefore stores the previous date, or "" on a fresh
                                // instance.
                                if (dateIns != null && !dateIns.equals("0")) {
                                    dateInsNew = dateIns;
                                }

                                // The slots are non-null here thanks to checkNull, so these log
                                // calls always get strings.
                                Log.d("cat1", cat1);
                                Log.d("cat2", cat2);
                                Log.d("cat3", cat3);
                                Log.d("cat4", cat4);
                                Log.d("cat5", cat5);

                                // The fragment may have detached while the request ran. Then
                                // getActivity() returns null and nothing is saved.
                                Activity activity = getActivity();
                                if (activity != null) {
                                    SharedPreferences prefs =
                                            activity.getSharedPreferences("PersonalAccount", 0);
                                    SharedPreferences.Editor e =
                                            prefs.edit();
                                    // Writes the values the fields hold when the thread reaches
                                    // this point, not at the moment of the click. count goes back
                                    // as a string to match the parseInt in onCreateView.
                                    e.putString("dateInsNew", dateInsNew);
                                    e.putString("c1", cat1);
                                    e.putString("c2", cat2);
                                    e.putString("c3", cat3);
                                    e.putString("c4", cat4);
                                    e.putString("c5", cat5);
                                    e.putString("count",String.valueOf(count));
                                    e.putString("cityIdWorkNot", mCityId);
                                    e.putString("cityNameWorkNot", mCityName);
                                    // apply() updates the in-memory preferences at once and writes
                                    // to disk in the background.
                                    e.apply();
                                }

                            }
                        }).start();

                        /*запуск сервиса*/
                        WorkNotificationService.setServiceAlarm(getActivity(), true);

                        // This toast appears right after the thread starts, before the request or
                        // the save has finished.
                        Toast.makeText(getActivity(),"Подписан!",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Unsubscribe button: stops the alarm and wipes the saved selection and city.
            Button offButton = (Button) v.findViewById(R.id.off_notification);
            offButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                        /*отключение сервиса*/
                        WorkNotificationService.setServiceAlarm(getActivity(), false);

                        // The listeners are attached by now, so each box that was checked fires
                        // its listener. count drops by one per box, its slot is cleared, and
                        // setClickTrue unlocks every box. Example: three checked boxes with count
                        // 3 end with count 0 and all slots "".
                        setFalse();

                        // Removes the saved date, slots, count and city keys, each with its own
                        // apply. The next onCreateView then reads "" slots, keeps count as it is,
                        // and falls back to the private cabinet city.
                        SharedPreferences prefs =
                            getActivity().getSharedPreferences("PersonalAccount", 0);
                        prefs.edit().remove("dateInsNew").apply();
                        prefs.edit().remove("c1").apply();
                        prefs.edit().remove("c2").apply();
                        prefs.edit().remove("c3").apply();
                        prefs.edit().remove("c4").apply();
                        prefs.edit().remove("c5").apply();
                        prefs.edit().remove("count").apply();
                        prefs.edit().remove("cityIdWorkNot").apply();
                        prefs.edit().remove("cityNameWorkNot").apply();

                        Toast.makeText(getActivity(),"Отписан!",Toast.LENGTH_SHORT).show();
                }
            });

            // Listener for box 1; all eighteen listeners follow this pattern with their own
            // number. Checking the box increments count and writes "1" into the first empty slot
            // from cat1 to cat5. If all five slots are taken, no slot changes but count still
            // rises. Unchecking decrements count and clears the last slot holding "1".
            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (isChecked) {
                            count++;

                            // Example: with slots "4","","","","", checking box 1 gives
                            // "4","1","","","" and count 2.
                            if (cat1.equals("")) {
                                cat1 = "1";
                            }
                            else if (cat2.equals("")) {
                                cat2 = "1";
                            } else if (cat3.equals("")) {
                                cat3 = "1";
                            } else if (cat4.equals("")) {
                                cat4 = "1";
                            } else if (cat5.equals("")) {
                                cat5 = "1";
                            }

                            if (cat1 != null) {Log.d("cat1",cat1);}
                            if (cat2 != null) {Log.d("cat2",cat2);}
                            if (cat3 != null) {Log.d("cat3",cat3);}
                            if (cat4 != null) {Log.d("cat4",cat4);}
                            if (cat5 != null) {Log.d("cat5",cat5);}
                        }
                        if (!isChecked) {
                            count--;

                            // The search runs from cat5 backwards and clears only one slot, even
                            // if "1" appears twice. Example: "4","1","","","" becomes
                            // "4","","","","", and the freed slot is reused by the next check.
                            if (cat5.equals("1")) {
                                cat5 = "";
                            } else if (cat4.equals("1")) {
                                cat4 = "";
                            } else if (cat3.equals("1")) {
                                cat3 = "";
                            } else if (cat2.equals("1")) {
                                cat2 = "";
                            } else if (cat1.equals("1")) {
                                cat1 = "";
                            }

                            if (cat1 != null) {Log.d("cat1",cat1);}
                            if (cat2 != null) {Log.d("cat2",cat2);}
                            if (cat3 != null) {Log.d("cat3",cat3);}
                            if (cat4 != null) {Log.d("cat4",cat4);}
                            if (cat5 != null) {Log.d("cat5",cat5);}
                        }

                        // The non-short-circuit | still means count >= 5. At 5 the unchecked boxes
                        // are locked so a sixth cannot be picked. Checked boxes stay clickable, so
                        // unchecking one drops count to 4 and unlocks every box.
                        boolean isFull = count == 5 | count > 5;

                        if (isFull) {
                            setClickFalse();

                        }else {setClickTrue();}
                    }
                });

            // Box 2 listener, same slot and count handling with "2". Example: slots
            // "1","","","","" become "1","2","","","" on check, with count going from 1 to 2.
            checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "2";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "2";
                        } else if (cat3.equals("")) {
                            cat3 = "2";
                        } else if (cat4.equals("")) {
                            cat4 = "2";
                        } else if (cat5.equals("")) {
                            cat5 = "2";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Clears the highest slot holding "2"; example: "2","5","2","","" becomes
                        // "2","5","","","".
                        if (cat5.equals("2")) {
                            cat5 = "";
                        } else if (cat4.equals("2")) {
                            cat4 = "";
                        } else if (cat3.equals("2")) {
                            cat3 = "";
                        } else if (cat2.equals("2")) {
                            cat2 = "";
                        } else if (cat1.equals("2")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }

                    // Locks or unlocks the boxes by the updated count, exactly as in the box 1
                    // listener.
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 3 listener, same handling with "3". Example: checking it as the fifth box fills
            // cat5 and raises count to 5, which locks the thirteen unchecked boxes.
            checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "3";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "3";
                        } else if (cat3.equals("")) {
                            cat3 = "3";
                        } else if (cat4.equals("")) {
                            cat4 = "3";
                        } else if (cat5.equals("")) {
                            cat5 = "3";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Unchecking from count 5 drops it to 4; the next test then calls
                        // setClickTrue and every box becomes clickable again.
                        if (cat5.equals("3")) {
                            cat5 = "";
                        } else if (cat4.equals("3")) {
                            cat4 = "";
                        } else if (cat3.equals("3")) {
                            cat3 = "";
                        } else if (cat2.equals("3")) {
                            cat2 = "";
                        } else if (cat1.equals("3")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }

                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 4 listener, same handling with "4". The slot is chosen by emptiness, not by box
            // order: with slots "","9","","","", a check fills cat1 with "4".
            checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "4";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "4";
                        } else if (cat3.equals("")) {
                            cat3 = "4";
                        } else if (cat4.equals("")) {
                            cat4 = "4";
                        } else if (cat5.equals("")) {
                            cat5 = "4";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // If no slot holds "4", the slots stay as they are and only count goes
                        // down.
                        if (cat5.equals("4")) {
                            cat5 = "";
                        } else if (cat4.equals("4")) {
                            cat4 = "";
                        } else if (cat3.equals("4")) {
                            cat3 = "";
                        } else if (cat2.equals("4")) {
                            cat2 = "";
                        } else if (cat1.equals("4")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 5 listener, same handling with "5".
            checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "5";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "5";
                        } else if (cat3.equals("")) {
                            cat3 = "5";
                        } else if (cat4.equals("")) {
                            cat4 = "5";
                        } else if (cat5.equals("")) {
                            cat5 = "5";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search from cat5 for "5" as in the other listeners.
                        if (cat5.equals("5")) {
                            cat5 = "";
                        } else if (cat4.equals("5")) {
                            cat4 = "";
                        } else if (cat3.equals("5")) {
                            cat3 = "";
                        } else if (cat2.equals("5")) {
                            cat2 = "";
                        } else if (cat1.equals("5")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    // Count reaches the cap of 5 here as well, locking only the unchecked boxes.
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 6 listener, same handling with "6". Example: with count 2 and slots
            // "1","3","","","", checking gives "1","3","6","","" and count 3.
            checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "6";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "6";
                        } else if (cat3.equals("")) {
                            cat3 = "6";
                        } else if (cat4.equals("")) {
                            cat4 = "6";
                        } else if (cat5.equals("")) {
                            cat5 = "6";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Clears the last slot holding "6"; the other slots keep their positions.
                        if (cat5.equals("6")) {
                            cat5 = "";
                        } else if (cat4.equals("6")) {
                            cat4 = "";
                        } else if (cat3.equals("6")) {
                            cat3 = "";
                        } else if (cat2.equals("6")) {
                            cat2 = "";
                        } else if (cat1.equals("6")) {
                            cat1 = "";
                        }


                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 7 listener, same handling with "7".
            checkBox7.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "7";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "7";
                        } else if (cat3.equals("")) {
                            cat3 = "7";
                        } else if (cat4.equals("")) {
                            cat4 = "7";
                        } else if (cat5.equals("")) {
                            cat5 = "7";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Unchecking box 7 clears the highest slot with "7" and decrements count.
                        if (cat5.equals("7")) {
                            cat5 = "";
                        } else if (cat4.equals("7")) {
                            cat4 = "";
                        } else if (cat3.equals("7")) {
                            cat3 = "";
                        } else if (cat2.equals("7")) {
                            cat2 = "";
                        } else if (cat1.equals("7")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 8 listener, same handling with "8".
            checkBox8.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "8";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "8";
                        } else if (cat3.equals("")) {
                            cat3 = "8";
                        } else if (cat4.equals("")) {
                            cat4 = "8";
                        } else if (cat5.equals("")) {
                            cat5 = "8";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "8".
                        if (cat5.equals("8")) {
                            cat5 = "";
                        } else if (cat4.equals("8")) {
                            cat4 = "";
                        } else if (cat3.equals("8")) {
                            cat3 = "";
                        } else if (cat2.equals("8")) {
                            cat2 = "";
                        } else if (cat1.equals("8")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 9 listener, same handling with "9".
            checkBox9.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "9";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "9";
                        } else if (cat3.equals("")) {
                            cat3 = "9";
                        } else if (cat4.equals("")) {
                            cat4 = "9";
                        } else if (cat5.equals("")) {
                            cat5 = "9";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "9".
                        if (cat5.equals("9")) {
                            cat5 = "";
                        } else if (cat4.equals("9")) {
                            cat4 = "";
                        } else if (cat3.equals("9")) {
                            cat3 = "";
                        } else if (cat2.equals("9")) {
                            cat2 = "";
                        } else if (cat1.equals("9")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 10 listener, same handling with "10". Slots compare whole strings, so "10" never
            // matches a slot holding "1".
            checkBox10.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "10";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "10";
                        } else if (cat3.equals("")) {
                            cat3 = "10";
                        } else if (cat4.equals("")) {
                            cat4 = "10";
                        } else if (cat5.equals("")) {
                            cat5 = "10";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Example: slots "1","10","","","" become "1","","","","" on unchecking
                        // box 10.
                        if (cat5.equals("10")) {
                            cat5 = "";
                        } else if (cat4.equals("10")) {
                            cat4 = "";
                        } else if (cat3.equals("10")) {
                            cat3 = "";
                        } else if (cat2.equals("10")) {
                            cat2 = "";
                        } else if (cat1.equals("10")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 11 listener, same handling with "11".
            checkBox11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "11";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "11";
                        } else if (cat3.equals("")) {
                            cat3 = "11";
                        } else if (cat4.equals("")) {
                            cat4 = "11";
                        } else if (cat5.equals("")) {
                            cat5 = "11";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "11".
                        if (cat5.equals("11")) {
                            cat5 = "";
                        } else if (cat4.equals("11")) {
                            cat4 = "";
                        } else if (cat3.equals("11")) {
                            cat3 = "";
                        } else if (cat2.equals("11")) {
                            cat2 = "";
                        } else if (cat1.equals("11")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 12 listener, same handling with "12".
            checkBox12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "12";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "12";
                        } else if (cat3.equals("")) {
                            cat3 = "12";
                        } else if (cat4.equals("")) {
                            cat4 = "12";
                        } else if (cat5.equals("")) {
                            cat5 = "12";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "12".
                        if (cat5.equals("12")) {
                            cat5 = "";
                        } else if (cat4.equals("12")) {
                            cat4 = "";
                        } else if (cat3.equals("12")) {
                            cat3 = "";
                        } else if (cat2.equals("12")) {
                            cat2 = "";
                        } else if (cat1.equals("12")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 13 listener, same handling with "13".
            checkBox13.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "13";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "13";
                        } else if (cat3.equals("")) {
                            cat3 = "13";
                        } else if (cat4.equals("")) {
                            cat4 = "13";
                        } else if (cat5.equals("")) {
                            cat5 = "13";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "13".
                        if (cat5.equals("13")) {
                            cat5 = "";
                        } else if (cat4.equals("13")) {
                            cat4 = "";
                        } else if (cat3.equals("13")) {
                            cat3 = "";
                        } else if (cat2.equals("13")) {
                            cat2 = "";
                        } else if (cat1.equals("13")) {
                            cat1 = "";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 14 listener, same handling with "14".
            checkBox14.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "14";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "14";
                        } else if (cat3.equals("")) {
                            cat3 = "14";
                        } else if (cat4.equals("")) {
                            cat4 = "14";
                        } else if (cat5.equals("")) {
                            cat5 = "14";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "14".
                        if (cat5.equals("14")) {
                            cat5 = "";
                        } else if (cat4.equals("14")) {
                            cat4 = "";
                        } else if (cat3.equals("14")) {
                            cat3 = "";
                        } else if (cat2.equals("14")) {
                            cat2 = "";
                        } else if (cat1.equals("14")) {
                            cat1 = "";
                        }


                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 15 listener, same handling with "15".
            checkBox15.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "15";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "15";
                        } else if (cat3.equals("")) {
                            cat3 = "15";
                        } else if (cat4.equals("")) {
                            cat4 = "15";
                        } else if (cat5.equals("")) {
                            cat5 = "15";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "15".
                        if (cat5.equals("15")) {
                            cat5 = "";
                        } else if (cat4.equals("15")) {
                            cat4 = "";
                        } else if (cat3.equals("15")) {
                            cat3 = "";
                        } else if (cat2.equals("15")) {
                            cat2 = "";
                        } else if (cat1.equals("15")) {
                            cat1 = "";
                        }


                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 16 listener, same handling with "16".
            checkBox16.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "16";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "16";
                        } else if (cat3.equals("")) {
                            cat3 = "16";
                        } else if (cat4.equals("")) {
                            cat4 = "16";
                        } else if (cat5.equals("")) {
                            cat5 = "16";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "16".
                        if (cat5.equals("16")) {
                            cat5 = "";
                        } else if (cat4.equals("16")) {
                            cat4 = "";
                        } else if (cat3.equals("16")) {
                            cat3 = "";
                        } else if (cat2.equals("16")) {
                            cat2 = "";
                        } else if (cat1.equals("16")) {
                            cat1 = "";
                        }


                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 17 listener, same handling with "17".
            checkBox17.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;

                        if (cat1.equals("")) {
                            cat1 = "17";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "17";
                        } else if (cat3.equals("")) {
                            cat3 = "17";
                        } else if (cat4.equals("")) {
                            cat4 = "17";
                        } else if (cat5.equals("")) {
                            cat5 = "17";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "17".
                        if (cat5.equals("17")) {
                            cat5 = "";
                        } else if (cat4.equals("17")) {
                            cat4 = "";
                        } else if (cat3.equals("17")) {
                            cat3 = "";
                        } else if (cat2.equals("17")) {
                            cat2 = "";
                        } else if (cat1.equals("17")) {
                            cat1 = "";
                        }


                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });

            // Box 18 listener, the last one, same handling with "18".
            checkBox18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        count++;
                        if (cat1.equals("")) {
                            cat1 = "18";
                        }
                        else if (cat2.equals("")) {
                            cat2 = "18";
                        } else if (cat3.equals("")) {
                            cat3 = "18";
                        } else if (cat4.equals("")) {
                            cat4 = "18";
                        } else if (cat5.equals("")) {
                            cat5 = "18";
                        }

                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    if (!isChecked) {
                        count--;
                        // Same backward search for "18".
                        if (cat5.equals("18")) {
                            cat5 = "";
                        } else if (cat4.equals("18")) {
                            cat4 = "";
                        } else if (cat3.equals("18")) {
                            cat3 = "";
                        } else if (cat2.equals("18")) {
                            cat2 = "";
                        } else if (cat1.equals("18")) {
                            cat1 = "";
                        }


                        if (cat1 != null) {Log.d("cat1",cat1);}
                        if (cat2 != null) {Log.d("cat2",cat2);}
                        if (cat3 != null) {Log.d("cat3",cat3);}
                        if (cat4 != null) {Log.d("cat4",cat4);}
                        if (cat5 != null) {Log.d("cat5",cat5);}
                    }
                    // Final cap check, identical to the other seventeen listeners.
                    boolean isFull = count == 5 | count > 5;

                    if (isFull) {
                        setClickFalse();

                    }else {setClickTrue();}
                }
            });



        } catch (Exception e) {
            // Prints the exception that stopped the setup; the view is still returned below.
            e.printStackTrace();
        }

        return v;
    }

    /**
     * Takes the city picked in the dialog and shows it. The new values are only stored on the next
     * subscribe.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // После закрытия диалога города
        if (requestCode == REQUEST_CITY) {

            // Reads the picked name and id from the dialog's extras and shows the name at once.
            // The id is what the subscribe thread later saves under "cityIdWorkNot".
            mCityName = data.getStringExtra("CityAddressFragment_city_title");
            mCityId = data.getStringExtra("CityAddressFragment_city_id");
            mCity.setText(mCityName);

        }
    }

    /**
     * Called when count reaches 5. It makes every unchecked box unclickable and leaves checked
     * ones clickable so they can still be deselected. Example: with boxes 2, 5, 9, 11 and 14
     * checked, the other thirteen are locked.
     */
    private void setClickFalse() {
        if (!checkBox1.isChecked()) {checkBox1.setClickable(false);}
        if (!checkBox2.isChecked()) {checkBox2.setClickable(false);}
        if (!checkBox3.isChecked()) {checkBox3.setClickable(false);}
        if (!checkBox4.isChecked()) {checkBox4.setClickable(false);}
        if (!checkBox5.isChecked()) {checkBox5.setClickable(false);}
        if (!checkBox6.isChecked()) {checkBox6.setClickable(false);}
        if (!checkBox7.isChecked()) {checkBox7.setClickable(false);}
        if (!checkBox8.isChecked()) {checkBox8.setClickable(false);}
        if (!checkBox9.isChecked()) {checkBox9.setClickable(false);}
        if (!checkBox10.isChecked()) {checkBox10.setClickable(false);}
        if (!checkBox11.isChecked()) {checkBox11.setClickable(false);}
        if (!checkBox12.isChecked()) {checkBox12.setClickable(false);}
        if (!checkBox13.isChecked()) {checkBox13.setClickable(false);}
        if (!checkBox14.isChecked()) {checkBox14.setClickable(false);}
        if (!checkBox15.isChecked()) {checkBox15.setClickable(false);}
        if (!checkBox16.isChecked()) {checkBox16.setClickable(false);}
        if (!checkBox17.isChecked()) {checkBox17.setClickable(false);}
        if (!checkBox18.isChecked()) {checkBox18.setClickable(false);}
    }

    /**
     * Called after any change that leaves count below 5. It unlocks all eighteen boxes, including
     * those that were never locked.
     */
    private void setClickTrue() {
        checkBox1.setClickable(true);
        checkBox2.setClickable(true);
        checkBox3.setClickable(true);
        checkBox4.setClickable(true);
        checkBox5.setClickable(true);
        checkBox6.setClickable(true);
        checkBox7.setClickable(true);
        checkBox8.setClickable(true);
        checkBox9.setClickable(true);
        checkBox10.setClickable(true);
        checkBox11.setClickable(true);
        checkBox12.setClickable(true);
        checkBox13.setClickable(true);
        checkBox14.setClickable(true);
        checkBox15.setClickable(true);
        checkBox16.setClickable(true);
        checkBox17.setClickable(true);
        checkBox18.setClickable(true);
    }

    private void disableUncheckedCheckBoxes() {
        if (!checkBox1.isChecked()) {checkBox1.setClickable(false);}
        if (!checkBox2.isChecked()) {checkBox2.setClickable(false);}
        if (!checkBox3.isChecked()) {checkBox3.setClickable(false);}
        if (!checkBox4.isChecked()) {checkBox4.setClickable(false);}
        if (!checkBox5.isChecked()) {checkBox5.setClickable(false);}
        if (!checkBox6.isChecked()) {checkBox6.setClickable(false);}
        if (!checkBox7.isChecked()) {checkBox7.setClickable(false);}
        if (!checkBox8.isChecked()) {checkBox8.setClickable(false);}
        if (!checkBox9.isChecked()) {checkBox9.setClickable(false);}
        if (!checkBox10.isChecked()) {checkBox10.setClickable(false);}
        if (!checkBox11.isChecked()) {checkBox11.setClickable(false);}
        if (!checkBox12.isChecked()) {checkBox12.setClickable(false);}
    }

    /**
     * Unchecks all eighteen boxes. Only boxes whose state actually changes fire their listener, so
     * boxes that were already unchecked leave count alone.
     */
    private void setFalse() {
        checkBox1.setChecked(false);
        checkBox2.setChecked(false);
        checkBox3.setChecked(false);
        checkBox4.setChecked(false);
        checkBox5.setChecked(false);
        checkBox6.setChecked(false);
        checkBox7.setChecked(false);
        checkBox8.setChecked(false);
        checkBox9.setChecked(false);
        checkBox10.setChecked(false);
        checkBox11.setChecked(false);
        checkBox12.setChecked(false);
        checkBox13.setChecked(false);
        checkBox14.setChecked(false);
        checkBox15.setChecked(false);
        checkBox16.setChecked(false);
        checkBox17.setChecked(false);
        checkBox18.setChecked(false);
    }

    private void enableCheckBoxes() {
        checkBox1.setClickable(true);
        checkBox2.setClickable(true);
        checkBox3.setClickable(true);
        checkBox4.setClickable(true);
        checkBox5.setClickable(true);
        checkBox6.setClickable(true);
        checkBox7.setClickable(true);
        checkBox8.setClickable(true);
        checkBox9.setClickable(true);
        checkBox10.setClickable(true);
        checkBox11.setClickable(true);
        checkBox12.setClickable(true);
    }

    /**
     * Runs on the subscribe thread before the slots are logged and saved, so those calls always
     * get strings.
     */
    private void checkNull() {
        if (cat1 == null) {cat1 = "";}
        if (cat2 == null) {cat2 = "";}
        if (cat3 == null) {cat3 = "";}
        if (cat4 == null) {cat4 = "";}
        if (cat5 == null) {cat5 = "";}
    }

    /**
     * Stops at the first checked box. It returns false only when all eighteen are unchecked, which
     * makes the subscribe click do nothing.
     */
    private boolean isAnyBoxChecked() {
        return checkBox1.isChecked() || checkBox2.isChecked() || checkBox3.isChecked() || checkBox4.isChecked() || checkBox5.isChecked()
                || checkBox6.isChecked() || checkBox7.isChecked() || checkBox8.isChecked() || checkBox9.isChecked() || checkBox10.isChecked()
                || checkBox11.isChecked() || checkBox12.isChecked() || checkBox13.isChecked() || checkBox14.isChecked() || checkBox15.isChecked()
                || checkBox16.isChecked() || checkBox17.isChecked() || checkBox18.isChecked();
    }

}
