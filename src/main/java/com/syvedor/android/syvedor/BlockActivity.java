/*
 * Shows one screen whose text is the private message stored through SyvedorShareds. LoginActivity
 * opens it and closes itself when the server answers a login with error code 10.
 */
package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

/**
 * Приложение заблокировано (ошибка версии 10 или статус приложения не 1): показывает сохранённое
 * системное сообщение.
 */
public class BlockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        TextView tv = (TextView) findViewById(R.id.activity_block_text);
        // The message is read once in onCreate, so a message saved later appears only after this
        // screen is created again.
        tv.setText(SyvedorShareds.getPrivateMessage(BlockActivity.this));
    }
}
