/*
 * Tests the executor search screen. Its side panel picks a country, a city or a region, and a
 * category filter; the results list loads in pages of 100, and a row opens a profile. The executor
 * helper adds users to the server with their city, region and category fields set. The chosen
 * region id lands in the "PersonalAccount" preferences, and the country is restored on the next
 * start. One test sets the server's blockedVersion flag, which the @After method resets.
 */
package com.syvedor.android.syvedor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: search executors by city or region and category, page by 100, open a profile. */
public class ExecutorSearchTest extends AppTestBase {

    @After
    public void unblock() {
        // server is static and shared, so resetting here stops a set flag from carrying into later
        // tests.
        server.blockedVersion = false;
    }

    @Test
    public void cityListPagesByHundredWhileCountSaysMoreAndRowOpensProfile() throws Exception {
        ReplacementServer.Rec city = server.addCity("1", "1053480", "Московская область", "Звенигород");
        ReplacementServer.User last = null;
        // 150 executors in one city are more than one page of 100, so the list must fetch a second
        // page.
        for (int i = 0; i < 150; i++) {
            last = executor("zv" + i + "@example.org", "Мастер" + i, city.s("city_id"), "1053480", "5");
        }
        ExecutorSearchActivity activity = start(ExecutorSearchActivity.class);
        openPanel(activity);
        chooseCountry(activity, 1);
        click(activity, R.id.executors_search_navigation_select_city);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((EditText) picker.findViewById(R.id.fragment_city_list_work_address_search)).setText("Звениг");
        RecyclerView cities = picker.findViewById(R.id.fragment_city_list_work_address_search_recycler);
        waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getItemCount() > 0);
        row(cities, "Звенигород").performClick();
        click(activity, R.id.activity_executors_list_content_search_settings);

        // The first page holds 100 items. Scrolling to its last row and idling four seconds lets
        // the next page arrive, bringing the count to 150. Scrolling to row 149 and idling again
        // must not change that count, since the server has no more executors in this city.
        RecyclerView list = results(activity, 100);
        list.scrollToPosition(99);
        listText(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> list.getAdapter().getItemCount() == 150);
        list.scrollToPosition(149);
        listText(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(150, list.getAdapter().getItemCount());

        // The last executor's row must open ProfileActivity with that user's id among the intent
        // extras.
        row(list, "Мастер149 Исполнитель").performClick();
        Intent profile = nextStarted(activity);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getExtras().toString().contains(last.id()));
    }

    @Test
    public void regionWithCategoryListsOnlyThatCategory() throws Exception {
        // Both executors are in the same region, with categories "7" and "5". With cb7 checked,
        // only the "7" executor may be listed.
        executor("lv1@example.org", "Сварщик", "", "2002", "7");
        executor("lv2@example.org", "Плотник", "", "2002", "5");
        ExecutorSearchActivity activity = start(ExecutorSearchActivity.class);
        openPanel(activity);
        chooseCountry(activity, 2);
        click(activity, R.id.executors_search_navigation_region_card);
        click(activity, R.id.executors_search_navigation_select_region);
        pickRegion("Львовская область");
        click(activity, R.id.executors_search_navigation_groups_filter);
        Dialog categories = ShadowDialog.getLatestDialog();
        ((CheckBox) categories.findViewById(R.id.cb7)).setChecked(true);
        categories.findViewById(R.id.category_filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.activity_executors_list_content_search_settings);

        RecyclerView list = results(activity, 1);
        assertTrue(listText(list).contains("Сварщик Исполнитель"));
        assertFalse(listText(list).contains("Плотник"));
    }

    @Test
    public void armeniaOffersItsRegionsAndIsRestoredNextTime() throws Exception {
        ExecutorSearchActivity activity = start(ExecutorSearchActivity.class);
        openPanel(activity);
        chooseCountry(activity, 5);
        click(activity, R.id.executors_search_navigation_region_card);
        click(activity, R.id.executors_search_navigation_select_region);
        pickRegion("Ширакская область");
        // Picking this region stores "6002" under executorsRegionId, and a new screen must show
        // the country at spinner position 5 again.
        assertEquals("6002", context().getSharedPreferences("PersonalAccount", 0).getString("executorsRegionId", null));

        ExecutorSearchActivity again = start(ExecutorSearchActivity.class);
        openPanel(again);
        assertEquals("Армения", ((Spinner) again.findViewById(R.id.executors_search_navigation_country_spinner))
                .getSelectedItem().toString());
    }

    @Test
    public void categoryStaysOnWhenCityModeHasNoCityYet() throws Exception {
        signIn(server.addUser("cat-city@example.org", "secret1", "Ольга", "Искатель"));
        executor("ln1@example.org", "Кровельщик", "", "1045244", "7");
        executor("ln2@example.org", "Садовник", "", "1045244", "5");
        // The preferences already hold a region, an active filter and category "7". Switching to
        // the city card without picking a city must still apply that category.
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("executorsRegionId", "1045244")
                .putBoolean("executorsFilterActive", true).putString("category_executors_filter", "7").apply();
        ExecutorSearchActivity activity = start(ExecutorSearchActivity.class);
        openPanel(activity);
        click(activity, R.id.executors_search_navigation_city_card);
        click(activity, R.id.activity_executors_list_content_search_settings);

        RecyclerView list = results(activity, 1);
        assertTrue(listText(list).contains("Кровельщик Исполнитель"));
        assertFalse(listText(list).contains("Садовник"));
    }

    @Test
    public void cityPickedAfterRegionKeepsThatRegionsName() throws Exception {
        ExecutorSearchActivity activity = start(ExecutorSearchActivity.class);
        openPanel(activity);
        chooseCountry(activity, 1);
        click(activity, R.id.executors_search_navigation_region_card);
        click(activity, R.id.executors_search_navigation_select_region);
        pickRegion("Ленинградская область");
        click(activity, R.id.executors_search_navigation_city_card);
        click(activity, R.id.executors_search_navigation_select_city);
        View city = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(city, R.id.fragment_city_list_work_address_search, "Санкт");
        clickRow(city, "Санкт-Петербург");

        ExecutorSearchActivity again = start(ExecutorSearchActivity.class);
        openPanel(again);
        click(again, R.id.executors_search_navigation_region_card);
        assertEquals("Ленинградская область", text(again, R.id.executors_search_navigation_select_region));
    }

    @Test
    public void blockedVersionOpensBlockScreen() throws Exception {
        // With the flag set, starting the search screen must go straight to BlockActivity.
        server.blockedVersion = true;
        ExecutorSearchActivity activity = start(ExecutorSearchActivity.class);
        assertEquals(BlockActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    private static ReplacementServer.User executor(String email, String name, String cityId, String regionId, String category) {
        ReplacementServer.User u = server.addUser(email, "secret1", name, "Исполнитель");
        synchronized (server) {
            // The fields are set under the server's monitor; the calls chain because set returns
            // something with set.
            u.set("city_id", cityId).set("region_id", regionId).set("work_category_id", category);
        }
        return u;
    }

    private static void openPanel(ExecutorSearchActivity activity) {
        // Posted start-up work runs before the panel button is tapped, and the short idle after
        // the tap lets the panel open.
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.activity_executors_list_content_search_settings);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void chooseCountry(ExecutorSearchActivity activity, int position) {
        ((Spinner) activity.findViewById(R.id.executors_search_navigation_country_spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void pickRegion(String title) throws Exception {
        ListView regions = ShadowDialog.getLatestDialog().findViewById(R.id.fragment_region_list_work_address_list);
        waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 0);
        // Clicks the first item whose text equals the title, passing its index as both position
        // and id; the test fails if no item matches.
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            if (regions.getAdapter().getItem(i).toString().equals(title)) {
                regions.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no region " + title);
    }

    /** The list of the search the screen shows now, once it holds the given number of rows. */
    private static RecyclerView results(ExecutorSearchActivity activity, int count) throws Exception {
        // A one-element array is used because the lambda cannot assign a local variable. The view
        // is looked up on each poll, and the wait ends only on the exact count, for example 100
        // for a first page.
        RecyclerView[] list = new RecyclerView[1];
        waitFor(() -> {
            list[0] = activity.findViewById(R.id.fragment_executors_list_rec_view);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getItemCount() == count;
        });
        return list[0];
    }
}
