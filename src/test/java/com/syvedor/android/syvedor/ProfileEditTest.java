/*
 * Edits the profile from the private cabinet against ReplacementServer. The tests check what the
 * server stored, what a reopened cabinet shows, and how an expired token, a rotation and a lost
 * connection are handled. openCabinet signs in, goes from settings to the cabinet and waits until
 * its form is filled before any typing. Picker dialogs are found by fragment tag through dialog()
 * and driven by clickRow or pressOk. The address test also follows the round trip to
 * AddressActivity and hands its result intent back to the cabinet by hand.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListView;

import com.syvedor.android.syvedor.SyvedorServices.DeveloperMessageService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: edit the profile in the cabinet (Info2Fragment) and its address (AddressActivity). */
public class ProfileEditTest extends AccountTestBase {

    @Test
    public void savedProfileFieldsComeBackFromServer() throws Exception {
        ReplacementServer.User user = server.addUser("profile@example.org", "secret1", "Игорь", "Лебедев");
        PrivateCabinetActivity cabinet = openCabinet(user);
        click(cabinet, R.id.fragment_privatecab_dob);
        // DatePicker.updateDate takes a zero-based month, so (1985, 5, 1) is the first of June,
        // which is stored below as "1985.06.01".
        AlertDialog dob = (AlertDialog) dialog(cabinet, "DateOfBirthPicker");
        ((DatePicker) dob.findViewById(R.id.dialog_birth_date_picker_date_picker)).updateDate(1985, 5, 1);
        pressOk(dob);
        type(cabinet, R.id.fragment_info2_citizen, "Беларусь");
        type(cabinet, R.id.fragment_info2_education, "БГУ");
        type(cabinet, R.id.fragment_info2_about_text, "Опытный мастер");
        click(cabinet, R.id.fragment_info2_chbx_driver_lic);
        type(cabinet, R.id.fragment_info2_category, "B");
        type(cabinet, R.id.fragment_info2_auto_text, "Лада");
        // Ticking this box is expected to store previous_conviction as "1", the eighth value in
        // the joined check below.
        click(cabinet, R.id.fragment_info2_judge);
        click(cabinet, R.id.fragment_info2_work_category);
        // The category is chosen first, then the subcategory picker is opened for it.
        clickRow(dialog(cabinet, "CategoryPickerFragment").getWindow().getDecorView(), "Грузоперевозки");
        click(cabinet, R.id.fragment_info2_subcategory_name);
        clickRow(dialog(cabinet, "SubCategoriesPicker").getWindow().getDecorView(), "Переезды");
        click(cabinet, R.id.fragment_info2_save_info);
        waitForToast("Информация сохранена");
        // Saving must also schedule an alarm for DeveloperMessageService.
        assertNotNull(alarm(DeveloperMessageService.class));
        // All ten stored fields are joined with "|" so one comparison shows which value is off.
        // The order is dob, citizenship, education, info, driver_license, driver_category,
        // personal_transport, previous_conviction, work_category_id and work_subcategory_id.
        assertEquals("1985.06.01|Беларусь|БГУ|Опытный мастер|1|B|Лада|1|2|4", String.join("|", user.s("dob"),
                user.s("citizenship"), user.s("education"), user.s("info"), user.s("driver_license"),
                user.s("driver_category"), user.s("personal_transport"), user.s("previous_conviction"),
                user.s("work_category_id"), user.s("work_subcategory_id")));

        // A second openCabinet loads the form again from the server, so these values prove the
        // round trip and not just the first screen's widgets.
        PrivateCabinetActivity again = openCabinet(user);
        assertEquals("1985.06.01", text(again, R.id.fragment_privatecab_dob));
        assertEquals("Беларусь", text(again, R.id.fragment_info2_citizen));
        assertEquals("БГУ", text(again, R.id.fragment_info2_education));
        assertEquals("Опытный мастер", text(again, R.id.fragment_info2_about_text));
        assertEquals("Лада", text(again, R.id.fragment_info2_auto_text));
        assertTrue(((CheckBox) again.findViewById(R.id.fragment_info2_judge)).isChecked());
    }

    @Test
    public void anotherWorkCategoryDropsTheOldSubcategory() throws Exception {
        ReplacementServer.User user = server.addUser("subcat@example.org", "secret1", "Игорь", "Лебедев");
        PrivateCabinetActivity cabinet = openCabinet(user);
        click(cabinet, R.id.fragment_info2_work_category);
        clickRow(dialog(cabinet, "CategoryPickerFragment").getWindow().getDecorView(), "Грузоперевозки");
        click(cabinet, R.id.fragment_info2_subcategory_name);
        clickRow(dialog(cabinet, "SubCategoriesPicker").getWindow().getDecorView(), "Переезды");
        click(cabinet, R.id.fragment_info2_save_info);
        // The test waits for the stored subcategory id so the next cabinet loads the saved pair.
        waitFor(() -> user.s("work_subcategory_id").equals("4"));

        PrivateCabinetActivity again = openCabinet(user);
        assertEquals("Переезды", text(again, R.id.fragment_info2_subcategory_name));
        click(again, R.id.fragment_info2_work_category);
        clickRow(dialog(again, "CategoryPickerFragment").getWindow().getDecorView(), "Курьерские услуги");
        click(again, R.id.fragment_info2_save_info);
        waitFor(() -> user.s("work_category_id").equals("3"));
        // After a different category is saved, both the trimmed work_subcategory_id and
        // work_subcategory must be empty. Concatenating them checks both in one assertion.
        assertEquals("", user.s("work_subcategory_id").trim() + user.s("work_subcategory"));
    }

    @Test
    public void saveWithInvalidSessionLogsOut() throws Exception {
        ReplacementServer.User user = server.addUser("expired@example.org", "secret1", "Игорь", "Лебедев");
        PrivateCabinetActivity cabinet = openCabinet(user);
        // Changing the stored token invalidates the session: saving must then open LoginActivity
        // and clear the stored user id.
        user.set("token", "replaced-elsewhere");
        click(cabinet, R.id.fragment_info2_save_info);
        assertEquals(LoginActivity.class.getName(), nextStarted(cabinet).getComponent().getClassName());
        assertNull(SyvedorShareds.getUserId(context()));
    }

    @Test
    public void rotationKeepsOneCabinetAndTheOpenBirthDateDialog() throws Exception {
        signIn(server.addUser("rotate@example.org", "secret1", "Игорь", "Лебедев"));
        // The activity is built with a controller rather than openCabinet so that recreate() can
        // be used. The date dialog is opened without waiting for the form to load.
        ActivityController<PrivateCabinetActivity> controller = Robolectric.buildActivity(PrivateCabinetActivity.class).setup();
        click(controller.get(), R.id.fragment_privatecab_dob);
        dialog(controller.get(), "DateOfBirthPicker");
        // recreate() simulates a configuration change. Afterwards the container must hold one
        // child, not a second cabinet fragment, and the date dialog must still be present.
        PrivateCabinetActivity cabinet = controller.recreate().get();
        waitFor(() -> cabinet.findViewById(R.id.fragment_info2_horiz_pb).getVisibility() == View.GONE);
        assertEquals(1, ((ViewGroup) cabinet.findViewById(R.id.fragment_container_private_cabinet)).getChildCount());
        AlertDialog dob = (AlertDialog) dialog(cabinet, "DateOfBirthPicker");
        ((DatePicker) dob.findViewById(R.id.dialog_birth_date_picker_date_picker)).updateDate(1985, 5, 1);
        pressOk(dob);
        // After OK, the field must end with 1985, which shows the restored dialog writes into the
        // recreated cabinet.
        assertTrue(text(cabinet, R.id.fragment_privatecab_dob).endsWith("1985"));
    }

    @Test
    public void saveWithoutConnectionSaysItFailed() throws Exception {
        ReplacementServer.User user = server.addUser("offline@example.org", "secret1", "Игорь", "Лебедев");
        PrivateCabinetActivity cabinet = openCabinet(user);
        // The server address is switched to an unreachable port only after the form has loaded, so
        // only the save fails. The test passes when the AttentionRegistration dialog is found.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        click(cabinet, R.id.fragment_info2_save_info);
        dialog(cabinet, "AttentionRegistration");
    }

    @Test
    public void countryAndCityPickedInAddressScreenAreStored() throws Exception {
        ReplacementServer.User user = server.addUser("address@example.org", "secret1", "Вера", "Попова");
        PrivateCabinetActivity cabinet = openCabinet(user);
        click(cabinet, R.id.fragment_private_cabinet_city);
        // The request intent is kept because its result is later delivered to the cabinet with
        // receiveResult.
        Intent request = nextStarted(cabinet);
        AddressActivity address = start(AddressActivity.class, request);

        ListView countries = (ListView) address.findViewById(R.id.fragment_country_list_work_address_list);
        // Clicking the first country row opens the city dialog; idling the main looper lets it
        // show before it is looked up.
        countries.performItemClick(null, 0, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View city = dialog(address, "CityAddressFragment").getWindow().getDecorView();
        // Typing a prefix filters the city list before the row is clicked.
        type(city, R.id.fragment_city_list_work_address_search, "Хим");
        clickRow(city, "Химки");
        assertEquals("Химки", text(address, R.id.work_address_bar_city));
        // clickMenuItem returns true only if the submit item was found and handled.
        assertTrue(shadowOf(address).clickMenuItem(R.id.address_menu_submit));
        assertEquals(Activity.RESULT_OK, shadowOf(address).getResultCode());

        // Robolectric does not pass results between these activities on its own, so the address
        // result is handed to the cabinet here.
        shadowOf(cabinet).receiveResult(request, Activity.RESULT_OK, shadowOf(address).getResultIntent());
        assertEquals("Химки", text(cabinet, R.id.fragment_private_cabinet_city));
        // The city is saved asynchronously, hence the wait on city_id before the other stored ids
        // are read.
        waitFor(() -> user.s("city_id").equals("10"));
        assertEquals("1|1053480|Химки", user.s("country_id") + "|" + user.s("region_id") + "|" + user.s("city_ru"));

        // Reopening the address screen must preload the chosen city, and the city dialog must
        // still appear.
        click(cabinet, R.id.fragment_private_cabinet_city);
        AddressActivity reopened = start(AddressActivity.class, nextStarted(cabinet));
        assertEquals("Химки", text(reopened, R.id.work_address_bar_city));
        dialog(reopened, "CityAddressFragment");
    }

    /** Settings → edit profile, waiting until the cabinet and its form are filled from the server. */
    private static PrivateCabinetActivity openCabinet(ReplacementServer.User user) throws Exception {
        signIn(user);
        SettingsActivity settings = start(SettingsActivity.class);
        click(settings, R.id.fragment_settings_edit_profile);
        PrivateCabinetActivity cabinet = start(PrivateCabinetActivity.class, nextStarted(settings));
        // The progress bar being GONE and the name showing the user's first name are both required
        // before the form counts as loaded.
        waitFor(() -> cabinet.findViewById(R.id.fragment_info2_horiz_pb).getVisibility() == View.GONE
                && text(cabinet, R.id.fragment_private_cabinet_name).contains(user.s("first_name")));
        return cabinet;
    }
}
