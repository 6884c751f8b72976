/*
 * Shows a plain screen whose only content is the private message held in SyvedorShareds, which
 * StartActivity's check writes through setPrivateMessage.
 */
package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

public class TechBlockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tech_block);

        TextView tv = (TextView) findViewById(R.id.activity_tech_block_text);
        tv.setText(SyvedorShareds.getPrivateMessage(TechBlockActivity.this));
    }
}
