/*
 * Drives the work search screen against the in-process replacement server: each test seeds users,
 * cities and works, sets filters, and then reads the RecyclerView's row count and text. The static
 * helpers list, rows, shown and openFromSearch are shared, and openFromSearch is also called by
 * the image and view tests to reach a work's screen. Paging tests rely on a page of fifty rows:
 * they wait for 50, scroll to the fiftieth row and wait for the rest. Filters are set in two ways,
 * through the navigation panel's spinners and dialogs, or by writing "PersonalAccount" preferences
 * before the activity starts.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.syvedor.android.syvedor.fragments.CategoryFilterFragment;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorShareds;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: searching works on the list (WorkSearchActivity + WorkSearchNavigation + WorkListFragment). */
public class WorkSearchTest extends AppTestBase {

    /**
     * Only blockedVersionOpensBlockScreen sets blockedVersion, and it does not reset it itself.
     * Clearing it after every test keeps the blocked state from reaching a later test that uses
     * the same server object.
     */
    @After
    public void unblock() {
        server.blockedVersion = false;
    }

    /**
     * Returns null when the list fragment's view is not inflated yet, which rows turns into -1.
     */
    static RecyclerView list(WorkSearchActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.fragment_work_list_rec_view);
    }

    /**
     * Gives -1 while the list or its adapter is still missing, so waiting for rows > 0 keeps
     * polling instead of throwing. By contrast, rows >= 0 only waits for an adapter to exist, even
     * an empty one.
     */
    static int rows(WorkSearchActivity activity) {
        RecyclerView list = list(activity);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Measures with a spec of 0 (UNSPECIFIED) and lays the list out in a 480-by-4000 area, so rows
     * inside that height are bound before their text is read. A row below 4000 pixels would not
     * appear in the returned text.
     */
    static String shown(WorkSearchActivity activity) {
        RecyclerView list = list(activity);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return screenText(list);
    }

    /** Opens the work with that title from the search list of the city (as chosen earlier); returns its screen. */
    static WorkActivity openFromSearch(String cityId, String title) throws Exception {
        // The city id is saved before the search screen starts, so the list opens on that city.
        // The title must then appear in the first list shown, since no scrolling is done before
        // clicking its row.
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId).apply();
        WorkSearchActivity search = start(WorkSearchActivity.class);
        clickRow(search.getWindow().getDecorView(), title);
        // The Intent the search screen fired on the row click is started by hand as the next
        // activity. The wait that follows lasts until the work's title is drawn, meaning its
        // details have loaded.
        WorkActivity work = start(WorkActivity.class, nextStarted(search));
        waitFor(() -> screenText(work.getWindow().getDecorView()).contains(title));
        return work;
    }

    @Test
    public void guestPicksCityAndCategoriesFiltersByTextAndOpensWork() throws Exception {
        ReplacementServer.User customer = server.addUser("search-customer@example.org", "secret1", "Олег", "Заказов");
        server.addWork(customer, "Собрать шкаф в Химках", "10", "2");
        server.addWork(customer, "Доставить посылку по Химкам", "10", "1");
        server.addWork(customer, "Починить кран в Химках", "10", "4");
        server.addWork(customer, "Собрать шкаф в Москве", "1", "2");
        // With no saved city the list is expected to show the Moscow work (city "1"), as the first
        // assertion checks.
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) > 0);
        assertTrue(shown(activity).contains("Собрать шкаф в Москве"));

        click(activity, R.id.activity_work_search_bar_search_navigation);
        ((Spinner) activity.findViewById(R.id.work_search_navigation_country_spinner)).setSelection(1);
        // Runs the main-thread tasks queued by the spinner selection before the city button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.work_search_navigation_select_city);
        View city = dialog(activity, "CityAddressFragment").getWindow().getDecorView();
        type(city, R.id.fragment_city_list_work_address_search, "Химк");
        // Typing "Химк" narrows the city dialog so that the "Химки" row can be clicked.
        clickRow(city, "Химки");

        click(activity, R.id.work_search_navigation_groups_filter);
        CategoryFilterFragment categories = (CategoryFilterFragment) activity.getSupportFragmentManager().findFragmentByTag("CategoryFilterFragment");
        // The three works in city "10" have categories 2, 1 and 4. With cb1 and cb2 ticked the
        // test expects two rows: the crane job in category 4 is dropped.
        categories.getDialog().findViewById(R.id.cb1).performClick();
        categories.getDialog().findViewById(R.id.cb2).performClick();
        categories.getDialog().findViewById(R.id.category_filter_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(activity, R.id.activity_work_search_bar_search_navigation);
        waitFor(() -> rows(activity) == 2);
        String text = shown(activity);
        assertTrue(text.contains("Собрать шкаф в Химках"));
        assertTrue(text.contains("Доставить посылку по Химкам"));
        assertFalse(text.contains("Починить кран"));

        // The text filter is applied to the rows already loaded. "шкаф" leaves one of the two, so
        // the single child at index 0 is the wardrobe job that is then opened.
        shadowOf(activity).clickMenuItem(R.id.search_work_search_view);
        ((SearchView) activity.findViewById(R.id.work_search_search_view)).setQuery("шкаф", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(activity));
        list(activity).getChildAt(0).performClick();
        Intent next = nextStarted(activity);
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        WorkActivity work = start(WorkActivity.class, next);
        waitFor(() -> screenText(work.getWindow().getDecorView()).contains("Собрать шкаф в Химках"));
    }

    @Test
    public void regionModeWithWorkTypeShowsOnlyThatTypeInTheRegion() throws Exception {
        ReplacementServer.User customer = server.addUser("region-customer@example.org", "secret1", "Ирина", "Волкова");
        // Only the second work is in the region (city "2") and also of type "2". The first has the
        // default type, and the third has the right type but is in city "1", so one row is
        // expected.
        server.addWork(customer, "Разгрузить склад в Петербурге", "2", "3");
        server.addWork(customer, "Отвезти посылку в Петербурге", "2", "3").set("type", "2");
        server.addWork(customer, "Отвезти посылку в Москве", "1", "3").set("type", "2");
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) >= 0);
        click(activity, R.id.activity_work_search_bar_search_navigation);
        ((Spinner) activity.findViewById(R.id.work_search_navigation_country_spinner)).setSelection(1);
        Spinner types = activity.findViewById(R.id.work_search_navigation_work_type_spinner);
        // The parcel item is found by its string resource rather than a fixed position. There is
        // no break, so if two items matched, the last one would be selected.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).toString().equals(context().getString(R.string.employer_type_parcel))) {
                types.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.work_search_navigation_region_card);
        click(activity, R.id.work_search_navigation_select_region);
        DialogFragment region = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RegionAddressFragment");
        ListView regions = (ListView) region.getDialog().findViewById(R.id.fragment_region_list_work_address_list);
        waitFor(() -> regions.getAdapter() != null && regions.getAdapter().getCount() > 0);
        // performItemClick passes the position as both the position and the id. A null view is
        // enough for the region list's item listener in this test.
        for (int i = 0; i < regions.getAdapter().getCount(); i++) {
            if (regions.getAdapter().getItem(i).toString().equals("Ленинградская область")) {
                regions.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.activity_work_search_bar_search_navigation);
        waitFor(() -> shown(activity).contains("Отвезти посылку в Петербурге"));
        String text = shown(activity);
        assertEquals(1, rows(activity));
        // City "2" is expected to show as "Санкт-Петербург, Ленинградская область", which
        // WorkViewTest also checks on the details screen.
        assertTrue(text.contains("Санкт-Петербург, Ленинградская область"));
    }

    @Test
    public void scrollingLoadsTheNextFiftyAndPullToRefreshStartsPagingAnew() throws Exception {
        ReplacementServer.User customer = server.addUser("paging-customer@example.org", "secret1", "Пётр", "Листов");
        String cityId = server.addCity("1", "1053480", "Московская область", "Пагинск").s("city_id");
        // Sixty works in one city means a first page of 50 rows and a second page of 10.
        for (int i = 1; i <= 60; i++) {
            server.addWork(customer, "Задание №" + i, cityId, "1");
        }
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId).apply();
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) == 50);
        // Scrolling to the fiftieth row is expected to load the remaining works: 50 + 10 = 60
        // rows.
        scrollToTheFiftieth(activity);
        waitFor(() -> rows(activity) == 60);
        // The trailing newline makes the match exact, so "Задание №10" to "Задание №19" do not
        // count as work 1.
        assertTrue(shown(activity).contains("Задание №1\n"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        // After the new work is added, the city holds 61 works. A refresh must start again from
        // page one, giving 50 rows that include the fresh one, and then 61 rows after scrolling.
        server.addWork(customer, "Свежее задание", cityId, "1");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout_work_list);
        pullToRefresh(swipe);
        waitFor(() -> rows(activity) == 50 && shown(activity).contains("Свежее задание"));
        scrollToTheFiftieth(activity);
        waitFor(() -> rows(activity) == 61);
    }

    @Test
    public void categoryListPagesOnScrollWithoutRepeatingTheFirstPage() throws Exception {
        ReplacementServer.User customer = server.addUser("paging-cat@example.org", "secret1", "Пётр", "Категорин");
        String cityId = server.addCity("1", "1053480", "Московская область", "Категорийск").s("city_id");
        // The 55 works in category 8 fill one full page plus 5 more. The single work in category 9
        // must never appear.
        for (int i = 1; i <= 55; i++) {
            server.addWork(customer, "Дизайн №" + i, cityId, "8");
        }
        server.addWork(customer, "Чужая категория", cityId, "9");
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId)
                .putBoolean("workFilterActive", true).putString("c1_work_filter", "8").apply();
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) == 50);
        scrollToTheFiftieth(activity);
        waitFor(() -> rows(activity) > 50);
        // Exactly 55 rows rules out both the other category's work and a second page that repeats
        // the first 50, which would give 100.
        assertEquals(55, rows(activity));
        String text = shown(activity);
        assertTrue(text.contains("Дизайн №1\n"));
        assertFalse(text.contains("Чужая категория"));
    }

    @Test
    public void nextFiftyKeepToTheChosenWorkType() throws Exception {
        ReplacementServer.User customer = server.addUser("paging-type@example.org", "secret1", "Пётр", "Посылкин");
        String cityId = server.addCity("1", "1053480", "Московская область", "Посылочный").s("city_id");
        for (int i = 1; i <= 5; i++) {
            server.addWork(customer, "Обычное задание №" + i, cityId, "1");
        }
        // Five works of the default type plus 55 of type "2": only the 55 parcels should be
        // listed, across two pages.
        for (int i = 1; i <= 55; i++) {
            server.addWork(customer, "Посылка №" + i, cityId, "3").set("type", "2");
        }
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId)
                .putInt("workSearchType", 2).apply();
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) == 50);
        scrollToTheFiftieth(activity);
        waitFor(() -> rows(activity) > 50);
        assertEquals(55, rows(activity));
        assertFalse(shown(activity).contains("Обычное задание"));
    }

    @Test
    public void pullToRefreshReloadsTheCategoryListAfterTheFilterWasSwitchedOffElsewhere() throws Exception {
        ReplacementServer.User customer = server.addUser("refresh-cat@example.org", "secret1", "Лиля", "Обновлённая");
        String cityId = server.addCity("1", "1053480", "Московская область", "Обновленск").s("city_id");
        server.addWork(customer, "Дизайн визитки", cityId, "9");
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId)
                .putBoolean("workFilterActive", true).putString("c1_work_filter", "9").apply();
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) == 1);

        // The category filter is switched off in preferences while the screen is open. Both works
        // are in category 9, so 2 rows are expected either way; what is checked is that the
        // refresh reloads the list and stops its spinner.
        SyvedorShareds.setWorkCategoryFilter(context(), false);
        server.addWork(customer, "Дизайн логотипа", cityId, "9");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout_work_list);
        pullToRefresh(swipe);
        waitFor(() -> rows(activity) == 2 && shown(activity).contains("Дизайн логотипа"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void urgentMarkStaysWithTheUrgentWorkWhenTheListIsFilteredByText() throws Exception {
        ReplacementServer.User customer = server.addUser("urgent-customer@example.org", "secret1", "Вера", "Торопова");
        String cityId = server.addCity("1", "1053480", "Московская область", "Торопецк").s("city_id");
        server.addWork(customer, "Уборка офиса", cityId, "4");
        server.addWork(customer, "Уборка дома", cityId, "4");
        // quickly "2" marks this work as urgent, and the label "Срочно" is expected on its row.
        server.addWork(customer, "Помыть окна сегодня", cityId, "4").set("quickly", "2");
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId).apply();
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) == 3);
        assertTrue(shown(activity).contains("Срочно"));

        shadowOf(activity).clickMenuItem(R.id.search_work_search_view);
        ((SearchView) activity.findViewById(R.id.work_search_search_view)).setQuery("офис", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(activity));
        // After filtering to "офис" only the non-urgent office job is left, so "Срочно" must not
        // stay on the row that now sits in the first place.
        assertFalse(shown(activity).contains("Срочно"));
    }

    @Test
    public void guestInRegionModeScrollsToTheNextFifty() throws Exception {
        ReplacementServer.User customer = server.addUser("region-paging@example.org", "secret1", "Гость", "Областной");
        String cityId = server.addCity("1", "1077001", "Тверская область", "Ржев").s("city_id");
        for (int i = 1; i <= 55; i++) {
            server.addWork(customer, "Областное №" + i, cityId, "1");
        }
        // Only a region id is saved here, with region mode switched on and no city chosen.
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workRegionId", "1077001").apply();
        SyvedorShareds.setRegionModeWork(context(), true);
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> rows(activity) == 50);
        scrollToTheFiftieth(activity);
        // The 55 works, all in one city of region 1077001, should load as 50 rows, then 55 after
        // scrolling.
        waitFor(() -> rows(activity) == 55);
    }

    @Test
    public void emptySearchExplainsWhyAndClosesOnOk() throws Exception {
        // A city with no works, so the screen is expected to show its empty-list title.
        String cityId = server.addCity("1", "1053480", "Московская область", "Пустоград").s("city_id");
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId).apply();
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        waitFor(() -> activity.findViewById(R.id.fragment_work_list_no_work_title).isShown());
        click(activity, R.id.fragment_work_list_no_work_title);
        pressOk(dialog(activity, "AttentionDialog"));
        // After OK the dialog's fragment must be gone from the fragment manager, not just hidden.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AttentionDialog"));
    }

    @Test
    public void fiveSavedCategoriesLeaveNoSixthBoxToTick() throws Exception {
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        click(activity, R.id.activity_work_search_bar_search_navigation);
        click(activity, R.id.work_search_navigation_groups_filter);
        View categories = dialog(activity, "CategoryFilterFragment").getWindow().getDecorView();
        // Five boxes are ticked with touch events and then saved with the filter button.
        for (int box : new int[]{R.id.cb1, R.id.cb2, R.id.cb3, R.id.cb4, R.id.cb5}) {
            tap(categories.findViewById(box));
        }
        click(categories, R.id.category_filter_button);

        click(activity, R.id.work_search_navigation_groups_filter);
        View again = dialog(activity, "CategoryFilterFragment").getWindow().getDecorView();
        // After five saved categories, a tap on the sixth box is expected to be refused: the box
        // stays unchecked and a toast names the limit of 5.
        tap(again.findViewById(R.id.cb6));
        assertFalse(((CheckBox) again.findViewById(R.id.cb6)).isChecked());
        assertEquals("Максимальное количество категорий 5", ShadowToast.getTextOfLatestToast());
    }

    /** A finger press and release on the view, as a person taps it. */
    /** Scrolls to the fiftieth row and lets the list ask for its next page. */
    private static void scrollToTheFiftieth(WorkSearchActivity activity) {
        // Position 49 is the fiftieth row, counting from zero. The following six seconds of idling
        // run delayed main-thread work, so the list's request for the next page is made.
        list(activity).scrollToPosition(49);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    /**
     * The press and release land at (1,1), with the release 50 ms after the press. A View posts
     * its click on ACTION_UP, so the main looper is idled afterwards to run that click before the
     * caller reads the box.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockedVersionOpensBlockScreen() throws Exception {
        // With the version marked as blocked, the search screen is expected to start BlockActivity
        // and finish itself.
        server.blockedVersion = true;
        WorkSearchActivity activity = start(WorkSearchActivity.class);
        assertEquals(BlockActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
