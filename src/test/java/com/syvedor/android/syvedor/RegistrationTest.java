/*
 * Walks the two-page registration in InformationActivity, reached from LoginActivity by email, VK
 * or Google. It checks the user that ReplacementServer stores and the session saved in
 * SyvedorShareds. fillFirstPage enters names, contacts, password, country and city and moves to
 * the second page. fillSecondPage sets date of birth and citizenship, and the save click then
 * registers the user and starts AddAvatarActivity. Validation, taken emails and rotation are
 * covered by walking the same pages with parts left out.
 */
package com.syvedor.android.syvedor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;

import com.syvedor.android.syvedor.SyvedorServices.MainInfoService;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: register by email (and the VK / Google entries) through both information pages. */
public class RegistrationTest extends AccountTestBase {

    @Test
    public void emailRegistrationStoresEveryFieldAndOpensAvatarScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_registration);
        // InformationActivity is built from the intent the registration button started, so it
        // receives whatever the login screen passed.
        InformationActivity info = start(InformationActivity.class, nextStarted(login));
        fillFirstPage(info, "newcomer@example.org", "+79990000001");
        fillSecondPage(info);
        // Education, category and subcategory are filled only in this test; the other paths save
        // without them.
        type(info, R.id.fragment_second_info_education, "МГУ");
        click(info, R.id.fragment_second_info_work_category);
        clickRow(dialog(info, "CategoryPickerFragment").getWindow().getDecorView(), "Строительство и ремонт");
        click(info, R.id.fragment_second_info_subcategory_name);
        clickRow(dialog(info, "SubCategoriesPicker").getWindow().getDecorView(), "Сантехника");
        click(info, R.id.fragment_second_info_save);

        assertEquals(AddAvatarActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        ReplacementServer.User user = server.userByEmail("newcomer@example.org");
        // All stored fields are joined with "|" into one string, so a mismatch shows every value
        // at once. The dob 1990.03.15 comes from updateDate(1990, 2, 15), because DatePicker
        // months are zero-based.
        assertEquals("Олег|Кузнецов|+79990000001|secret1|1|1053480|10|Химки|1990.03.15|Россия|МГУ|1|2|email",
                String.join("|", user.s("first_name"), user.s("last_name"), user.s("phone_number"), user.s("pass"),
                        user.s("country_id"), user.s("region_id"), user.s("city_id"), user.s("city_ru"), user.s("dob"),
                        user.s("citizenship"), user.s("education"), user.s("work_category_id"),
                        user.s("work_subcategory_id"), user.s("reg_type")));
        // Registration also stores the user's id and token locally and schedules the
        // MainInfoService alarm.
        assertEquals(user.id(), SyvedorShareds.getUserId(context()));
        assertEquals(user.token(), SyvedorShareds.getUserToken(context()));
        assertNotNull(alarm(MainInfoService.class));
    }

    @Test
    public void takenEmailOffersPasswordRecoveryAndEmptyFieldsAreCaught() throws Exception {
        server.addUser("taken@example.org", "secret1", "Анна", "Смирнова");
        InformationActivity info = start(InformationActivity.class);
        click(info, R.id.fragment_first_info_next);
        // Next on an empty first page is refused with the name toast.
        assertEquals("Укажите имя", ShadowToast.getTextOfLatestToast());

        fillFirstPage(info, "taken@example.org", "+79990000002");
        // After the first page the save button is reachable, and without a birth date the save is
        // refused.
        click(info, R.id.fragment_second_info_save);
        assertEquals("Укажите дату рождения", ShadowToast.getTextOfLatestToast());

        fillSecondPage(info);
        click(info, R.id.fragment_second_info_save);
        // With every field filled, the taken email brings up a dialog tagged ForgotPassActivity,
        // whose tip leads to the password-recovery screen.
        Dialog badEmail = dialog(info, "ForgotPassActivity");
        click(badEmail.getWindow().getDecorView(), R.id.dialog_bab_email_tip);
        assertEquals(ForgotPassActivity.class.getName(), nextStarted(info).getComponent().getClassName());
    }

    @Test
    public void rotationOnSecondPageKeepsThePagesSoBackReturnsToFirst() throws Exception {
        ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class).setup();
        fillFirstPage(controller.get(), "rotated@example.org", "+79990000005");
        // recreate imitates a rotation while the second page is shown. Back must then return to
        // the first page and not finish the activity.
        InformationActivity info = controller.recreate().get();
        info.onBackPressed();
        // Idling runs the work posted by the back press before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(info.isFinishing());
        assertTrue(info.findViewById(R.id.fragment_first_info_next).isShown());
    }

    @Test
    public void unknownVkIdRegistersThroughVkPathWithItsId() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_vk);
        Intent vk = nextStarted(login);
        assertEquals(TieVKAccount.class.getName(), vk.getComponent().getClassName());
        // The VK screen is not run. Its result is handed straight back with VK id 777, as a
        // successful VK login would return it.
        shadowOf(login).receiveResult(vk, Activity.RESULT_OK, new Intent().putExtra(TieVKAccount.EXTRA_VK_ID, "777"));
        InformationActivity info = start(InformationActivity.class, nextStarted(login));
        // On the VK path the password input is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.fragment_first_info_pass_input).getVisibility());
        fillFirstPage(info, "vk@example.org", "+79990000003");
        fillSecondPage(info);
        click(info, R.id.fragment_second_info_save);
        assertEquals(AddAvatarActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        ReplacementServer.User user = server.userByEmail("vk@example.org");
        // The stored user records the VK registration type and the id from the result.
        assertEquals("vk|777", user.s("reg_type") + "|" + user.s("vk_id"));
    }

    @Test
    public void googleEntryRegistersThroughGooglePathAndKeepsSession() throws Exception {
        // A Google account is added to the AccountManager before the login screen starts, so the
        // Google button finds an account on the device.
        shadowOf(AccountManager.get(context())).addAccount(new Account("google@example.org", "com.google"));
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.activity_login_google);
        InformationActivity info = start(InformationActivity.class, nextStarted(login));
        fillFirstPage(info, "google@example.org", "+79990000004");
        fillSecondPage(info);
        click(info, R.id.fragment_second_info_save);

        assertEquals(AddAvatarActivity.class.getName(), nextStarted(info).getComponent().getClassName());
        ReplacementServer.User user = server.userByEmail("google@example.org");
        assertEquals("google", user.s("reg_type"));
        assertEquals(user.id(), SyvedorShareds.getUserId(context()));
        assertEquals(user.token(), SyvedorShareds.getUserToken(context()));
    }

    /**
     * Searches the city dialog with a prefix before choosing its row, and ends by pressing next,
     * so the second page is showing when the method returns.
     */
    private static void fillFirstPage(InformationActivity info, String email, String phone) throws Exception {
        type(info, R.id.fragment_first_info_first, "Олег");
        type(info, R.id.fragment_first_info_last, "Кузнецов");
        type(info, R.id.fragment_first_info_email, email);
        type(info, R.id.fragment_first_info_phone, phone);
        type(info, R.id.fragment_first_info_pass, "secret1");
        click(info, R.id.fragment_first_info_country);
        clickRow(dialog(info, "CountryDialog").getWindow().getDecorView(), "Россия");
        click(info, R.id.fragment_first_info_city);
        View city = dialog(info, "CityAddressFragment").getWindow().getDecorView();
        type(city, R.id.fragment_city_list_work_address_search, "Хим");
        clickRow(city, "Химки");
        click(info, R.id.fragment_first_info_next);
    }

    private static void fillSecondPage(InformationActivity info) throws Exception {
        // Leaves saving to the caller, so tests can add more fields or check validation first.
        // Month 2 in updateDate is March.
        click(info, R.id.fragment_second_info_dob);
        AlertDialog dob = (AlertDialog) dialog(info, "DateOfBirthPicker");
        ((DatePicker) dob.findViewById(R.id.dialog_birth_date_picker_date_picker)).updateDate(1990, 2, 15);
        pressOk(dob);
        type(info, R.id.fragment_second_info_citizen, "Россия");
    }
}
