package com.syvedor.android.syvedor;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.syvedor.android.syvedor.fragments.AttentionBalanceDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 36: top up the balance; the billing stand-in answers unpaid and the screen says so. */
public class PaymentTest extends AppTestBase {

    @Test
    public void topUpIsRefusedWithoutAmountAndReportedUnpaid() throws Exception {
        EmployerActivity employer = start(EmployerActivity.class);
        AttentionBalanceDialog.newInstance("100").show(employer.getSupportFragmentManager(), "balance");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(employer);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());

        PaymentActivity payment = start(PaymentActivity.class, next);
        click(payment, R.id.activity_payment_pay);
        assertEquals("Введите сумму", ShadowToast.getTextOfLatestToast());
        type(payment, R.id.activity_payment_amount, "500");
        click(payment, R.id.activity_payment_pay);
        assertEquals("Оплата не прошла", ShadowToast.getTextOfLatestToast());
        assertTrue(screenText(payment.getWindow().getDecorView()).contains("Оплата не прошла"));
    }
}
