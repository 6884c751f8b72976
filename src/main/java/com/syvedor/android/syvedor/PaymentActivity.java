/*
 * Reads an amount and hands the trimmed text to the payment call. A true result closes the screen
 * with a success toast. A false one keeps the screen open and shows payment_failed both in the
 * result view and as a toast.
 */
package com.syvedor.android.syvedor;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import billing.BillingStandIn;

/**
 * Пополнение баланса: сумма и кнопка «Пополнить», оплату выполняет платёжный сервис.
 */
public class PaymentActivity extends AppCompatActivity {

    private EditText mAmount;
    private TextView mResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        setTitle(R.string.payment_title);

        mAmount = (EditText) findViewById(R.id.activity_payment_amount);
        mResult = (TextView) findViewById(R.id.activity_payment_result);

        findViewById(R.id.activity_payment_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the text is not parsed as a number, so any non-empty
                // string reaches the payment call.
                String amount = mAmount.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    Toast.makeText(PaymentActivity.this, "Введите сумму", Toast.LENGTH_LONG).show();
                } else if (BillingStandIn.pay(amount)) {
                    Toast.makeText(PaymentActivity.this, "Баланс пополнен", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    mResult.setText(R.string.payment_failed);
                    Toast.makeText(PaymentActivity.this, R.string.payment_failed, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
