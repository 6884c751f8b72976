/*
 * Gives a user pay_status "1" and has them publish a work. Pressing OK on the dialog that follows
 * must lead to PaymentActivity. On that screen, an empty amount is rejected, and a top-up of 500
 * is reported as not paid, both in a toast and in the layout.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 36: top up the balance; the billing stand-in answers unpaid and the screen says so. */
public class PaymentTest extends AppTestBase {

    @Test
    public void userWhoMustPayGetsBalanceDialogOnPublishAndTopUpIsReportedUnpaid() throws Exception {
        ReplacementServer.User user = server.addUser("pay@example.org", "secret1", "Павел", "Зайцев");
        user.set("pay_status", "1");
        signIn(user);
        // Starts StartActivity and consumes the intent it fires, so the publish flow begins after
        // the start screen has run.
        nextStarted(start(StartActivity.class));
        EmployerActivity employer = PublishWorkTest.fill("Собрать кухню");
        click(employer, R.id.employer_publish);
        // Pressing OK on the dialog raised by publishing is what produces the next intent, which
        // must target the payment screen.
        pressOk(ShadowDialog.getLatestDialog());
        Intent next = nextStarted(employer);
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());

        PaymentActivity payment = start(PaymentActivity.class, next);
        // Pressing pay with no amount must be refused with a prompt before any payment is tried.
        click(payment, R.id.activity_payment_pay);
        assertEquals("Введите сумму", ShadowToast.getTextOfLatestToast());
        type(payment, R.id.activity_payment_amount, "500");
        click(payment, R.id.activity_payment_pay);
        assertEquals("Оплата не прошла", ShadowToast.getTextOfLatestToast());
        // The failure must also appear in the view tree, not only as a toast.
        assertTrue(screenText(payment.getWindow().getDecorView()).contains("Оплата не прошла"));
    }
}
