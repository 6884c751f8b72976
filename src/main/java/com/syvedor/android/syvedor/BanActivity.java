/*
 * Blocks the user on a ban notice. It reads the ban end time saved under "dateEndBan" in the
 * "PersonalAccount" preferences, reformats it for display and offers a button that opens the
 * developer chat. Back does nothing, so the chat button is the only way out this screen provides.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BanActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ban);

        SharedPreferences sharedPreferences = getSharedPreferences("PersonalAccount", MODE_PRIVATE);

        String date = sharedPreferences.getString("dateEndBan", null);
        Log.e("banDate", date);

        // The stored form includes seconds and the shown form drops them, so seconds are cut off
        // rather than rounded.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        DateFormat dateFormat2 = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());

        final Date banDate = new Date();

        // If parsing fails, banDate keeps the current time set by its constructor, and that is the
        // time shown.
        try {
            banDate.setTime(dateFormat.parse(date).getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String banDateTitle = "Вы будете заблокированны до " + dateFormat2.format(banDate);
        TextView textView = (TextView) findViewById(R.id.ban_date_title);
        textView.setText(banDateTitle);

        Button button = (Button) findViewById(R.id.ban_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(BanActivity.this, DeveloperChatActivity.class);
                startActivity(intent);

            }
        });


    }

    @Override
    public void onBackPressed() {
    }
}
