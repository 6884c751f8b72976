/*
 * Drives the work-publishing form, EmployerActivity, under Robolectric against the in-process
 * ReplacementServer and checks what the server ends up holding. The helper fill types the text
 * fields, picks currency, category and city rows from their dialogs, sets both dates through
 * pickDate and a map point through pickPlace, and leaves the form ready for the publish click.
 * Tests then read the stored work back through workTitled, or through the Work handle they
 * created. Each test signs in a fresh user first, because the form is opened for the signed-in
 * user.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: publish a work through the form, find it on the server, and edit it. */
public class PublishWorkTest extends AppTestBase {

    @Test
    public void filledFormPublishesWork() throws Exception {
        ReplacementServer.User customer = server.addUser("publish@example.org", "secret1", "Олег", "Кузнецов");
        signIn(customer);
        EmployerActivity activity = fill("Перевезти шкаф");

        click(activity, R.id.employer_publish);
        // The publish click leaves a dialog up, and the test accepts it before expecting the work
        // list to start.
        pressOk(ShadowDialog.getLatestDialog());
        assertEquals(MyWorkListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("Задание опубликовано", ShadowToast.getTextOfLatestToast());

        // The ids come from the rows picked in fill. time_start is 2027-03-10 10:00:00 because
        // DatePicker months are zero-based, so updateDate(2027, 2, 10) with 10:00 on the time
        // picker means March 10. lat is the 55.9 passed to pickPlace.
        ReplacementServer.Work work = workTitled("Перевезти шкаф");
        assertEquals("10", work.s("city_id"));
        assertEquals("2", work.s("category_id"));
        assertEquals("4", work.s("currency"));
        assertEquals("2027-03-10 10:00:00", work.s("time_start"));
        assertEquals("55.9", work.s("lat"));
    }

    @Test
    public void emptyTitleIsCaughtAndNothingIsSent() throws Exception {
        ReplacementServer.User customer = server.addUser("empty@example.org", "secret1", "Вера", "Орлова");
        signIn(customer);
        // The count is taken before the form opens, so the last check shows that the refused
        // publish added no work, whatever earlier tests left on the server.
        int works = server.works.size();
        EmployerActivity activity = start(EmployerActivity.class);
        pressOk(ShadowDialog.getLatestDialog());
        // Info and price are filled and the title is left empty, so the refusal can be pinned on
        // the missing title.
        type(activity, R.id.employer_info, "Без названия");
        type(activity, R.id.employer_price, "100");
        click(activity, R.id.employer_publish);
        assertEquals("Введите название задания", ShadowToast.getTextOfLatestToast());
        // No started activity and an unchanged work count show that the refusal stops both
        // navigation and the upload.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(works, server.works.size());
    }

    @Test
    public void authorEditsTheWorkFromItsScreen() throws Exception {
        ReplacementServer.User customer = server.addUser("edit@example.org", "secret1", "Игорь", "Белов");
        ReplacementServer.Work work = server.addWork(customer, "Покрасить забор", "1", "1");
        signIn(customer);
        WorkActivity screen = openWork(work);
        // The edit button is not visible at first, so the test waits for it before clicking.
        waitFor(() -> screen.findViewById(R.id.work_details_edit_button).getVisibility() == View.VISIBLE);
        click(screen, R.id.work_details_edit_button);
        // The form is started with the intent the work screen sent, which is how it gets the work
        // to edit.
        EmployerActivity activity = start(EmployerActivity.class, nextStarted(screen));
        // Waiting for the stored title shows the form was prefilled before the test overwrites its
        // fields.
        waitFor(() -> text(activity, R.id.employer_title).equals("Покрасить забор"));
        type(activity, R.id.employer_title, "Покрасить забор и ворота");
        type(activity, R.id.employer_price, "1500");
        click(activity, R.id.employer_publish);
        assertEquals(MyWorkListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The Work handle created above now carries the edited title and price. city_id was never
        // touched on the form and stays 1.
        assertEquals("Покрасить забор и ворота", work.s("title"));
        assertEquals("1500", work.s("oplata"));
        assertEquals("1", work.s("city_id"));
    }

    @Test
    public void currencyPickerStaysOpenWhenTheScreenTurns() throws Exception {
        signIn(server.addUser("turn@example.org", "secret1", "Роман", "Поворотов"));
        // setup() takes the activity through create, start and resume, and the controller is kept
        // so that recreate can imitate a rotation.
        ActivityController<EmployerActivity> controller = Robolectric.buildActivity(EmployerActivity.class).setup();
        pressOk(ShadowDialog.getLatestDialog());
        click(controller.get(), R.id.employer_currency);
        // The activity is recreated while the currency dialog is open. The row is then clicked in
        // the dialog found by its fragment tag on the new activity, and the choice must show in
        // the new activity's field.
        controller.recreate();
        clickRow(dialog(controller.get(), "EmployerFragmentDialog").getWindow().getDecorView(), "Евро");
        assertEquals("Евро", text(controller.get(), R.id.employer_currency));
    }

    @Test
    public void datePickersOpenAtTheDatesAlreadyChosen() throws Exception {
        signIn(server.addUser("dates@example.org", "secret1", "Нина", "Сроков"));
        EmployerActivity activity = start(EmployerActivity.class);
        pressOk(ShadowDialog.getLatestDialog());
        // Both pickers are set to March 2027 (month index 2), on days 10 and 12, and then
        // reopened.
        pickDate(activity, R.id.employer_start_date, R.id.dialog_start_date_picker_date_picker, R.id.dialog_start_date_picker_time_picker, 10);
        pickDate(activity, R.id.employer_end_date, R.id.dialog_end_date_picker_date_picker, R.id.dialog_end_date_picker_time_picker, 12);
        click(activity, R.id.employer_start_date);
        DatePicker start = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_start_date_picker_date_picker);
        // getMonth is zero-based, so the reopened picker must read 2027-2-10 instead of its
        // default date.
        assertEquals("2027-2-10", start.getYear() + "-" + start.getMonth() + "-" + start.getDayOfMonth());
        click(activity, R.id.employer_end_date);
        DatePicker end = (DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_end_date_picker_date_picker);
        assertEquals("2027-2-12", end.getYear() + "-" + end.getMonth() + "-" + end.getDayOfMonth());
    }

    @Test
    public void parcelSizeTooLongIsRefusedWithToast() throws Exception {
        signIn(server.addUser("parcel@example.org", "secret1", "Пётр", "Посылкин"));
        EmployerActivity activity = start(EmployerActivity.class);
        pressOk(ShadowDialog.getLatestDialog());
        click(activity, R.id.employer_type_parcel);
        click(activity, R.id.employer_pkg_size);
        Dialog size = ShadowDialog.getLatestDialog();
        // 30000000000 is above the int maximum of 2147483647 and the length is ordinary, so the
        // toast shows that an oversized height is refused.
        type(size.getWindow().getDecorView(), R.id.dialog_pkg_size_height, "30000000000");
        type(size.getWindow().getDecorView(), R.id.dialog_pkg_size_length, "40");
        pressOk(size);
        assertEquals("Неверный размер посылки", ShadowToast.getTextOfLatestToast());
    }

    /** The signed-in user's publish form, filled in with that title. */
    static EmployerActivity fill(String title) throws Exception {
        // The form opens with a dialog showing, and it is accepted before any field is typed.
        EmployerActivity activity = start(EmployerActivity.class);
        pressOk(ShadowDialog.getLatestDialog());
        type(activity, R.id.employer_title, title);
        type(activity, R.id.employer_info, "Шкаф с третьего этажа");
        type(activity, R.id.employer_price, "2500");
        click(activity, R.id.employer_currency);
        // Each picker is a dialog whose row is chosen by its visible text. The latest dialog is
        // read right after each click, so every click must come just before its clickRow.
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Доллар");
        click(activity, R.id.employer_category);
        clickRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Грузоперевозки");
        click(activity, R.id.employer_city);
        Dialog city = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) city.findViewById(R.id.fragment_city_list_work_address_search)).setText("Хим");
        // The search prefix is typed into the city dialog before the matching row is clicked.
        clickRow(city.getWindow().getDecorView(), "Химки");
        pickDate(activity, R.id.employer_start_date, R.id.dialog_start_date_picker_date_picker, R.id.dialog_start_date_picker_time_picker, 10);
        pickDate(activity, R.id.employer_end_date, R.id.dialog_end_date_picker_date_picker, R.id.dialog_end_date_picker_time_picker, 12);
        // This point's latitude, 55.9, is what filledFormPublishesWork later finds in the lat
        // field.
        pickPlace(activity, new LatLng(55.9, 37.43));
        return activity;
    }

    private static ReplacementServer.Work workTitled(String title) {
        // Holds the server's monitor while iterating its works, so the scan does not overlap other
        // code that locks server. Returns the first work whose title matches, or null when none
        // does.
        synchronized (server) {
            for (ReplacementServer.Work w : server.works.values()) {
                if (w.s("title").equals(title)) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Opens the date field, sets the given day of March 2027 (month index 2) at 10:00 on that
     * dialog's pickers, and confirms. The start and end fields use different picker ids, so each
     * call passes its own.
     */
    private static void pickDate(Activity activity, int field, int dateId, int timeId, int day) {
        click(activity, field);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(dateId)).updateDate(2027, 2, day);
        ((TimePicker) dialog.findViewById(timeId)).setCurrentHour(10);
        ((TimePicker) dialog.findViewById(timeId)).setCurrentMinute(0);
        pressOk(dialog);
    }

    /**
     * Runs the map round trip by hand: the intent the form started builds MapActivityForGetMarker,
     * a map click places the point, the send button sets the result, and receiveResult hands that
     * result back to the form.
     */
    private static void pickPlace(Activity activity, LatLng point) throws Exception {
        click(activity, R.id.employer_map);
        Intent request = nextStarted(activity);
        MapActivityForGetMarker map = Robolectric.buildActivity(MapActivityForGetMarker.class, request).setup().get();
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map_get_markers))
                .getMap().getOnMapClickListener().onMapClick(point);
        click(map, R.id.sendCoordinatButton);
        shadowOf(activity).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        // Idling the main looper runs whatever the form posted while it handled the result, before
        // the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes each intent it returns, so the loop drains every pending
        // start and later nextStarted calls see only new ones.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the map screen's location permission request
        }
    }

}
