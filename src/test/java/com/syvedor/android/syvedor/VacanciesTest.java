/*
 * Covers the vacancies search screen and its navigation panel through Robolectric and the
 * replacement server. The first test lists works by stored place and typed query, refreshes, and
 * opens a row. The others check the region and city pickers, and that a country or region chosen
 * in the panel is still shown when the screen is started again. Lists are polled with waitFor
 * because they fill in after the action that triggers them.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: find vacancies lists the works of the user's place that the typed query finds; refresh reloads; a row opens its work. */
public class VacanciesTest extends AppTestBase {

    @Test
    public void vacanciesOfThePlaceAndQueryAreListedRefreshedAndOpen() throws Exception {
        ReplacementServer.User clinic = server.addUser("clinic@example.org", "secret1", "Клиника", "Здоровье");
        // Three works go to the new city and one to city "1". workCityId is stored as the new city
        // before the screen starts, so only that city's works are expected.
        String cityId = server.addCity("1", "1053480", "Московская область", "Лечебск").s("city_id");
        server.addWork(clinic, "Врач-терапевт в поликлинику", cityId, "12");
        server.addWork(clinic, "Врач-стоматолог", cityId, "12");
        server.addWork(clinic, "Медсестра в процедурный", cityId, "12");
        server.addWork(clinic, "Врач в Москве", "1", "12");
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCityId", cityId).apply();
        VacanciesSearchActivity activity = start(VacanciesSearchActivity.class);
        // Before any query all works of the place show, so the nurse work appearing means the
        // first load is done. Submitting "Врач" then reloads by the query.
        waitFor(() -> listText(list(activity)).contains("Медсестра в процедурный"));
        ((SearchView) activity.findViewById(R.id.vacancies_search_search_view)).setQuery("Врач", true);
        waitFor(() -> listText(list(activity)).contains("Врач-стоматолог"));

        // A work added after the first load can only appear through the pull-to-refresh.
        server.addWork(clinic, "Врач-хирург", cityId, "12");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_layout_vacancies_list);
        pullToRefresh(swipe);
        waitFor(() -> listText(list(activity)).contains("Врач-хирург"));
        String text = listText(list(activity));
        // The query survives the refresh: the nurse work stays out, and the work in city "1" never
        // appears.
        assertFalse(text.contains("Медсестра") || text.contains("Врач в Москве"));

        // The first click opens the navigation panel, shown by its country spinner. The second
        // click closes it, and the list must show the query's works again.
        click(activity, R.id.activity_vacancies_search_bar_search_navigation);
        assertNotNull(activity.findViewById(R.id.work_search_navigation_country_spinner));
        click(activity, R.id.activity_vacancies_search_bar_search_navigation);
        waitFor(() -> listText(list(activity)).contains("Врач-стоматолог"));
        // Tapping the row must start WorkActivity, which must then show that work's title.
        row(list(activity), "Врач-стоматолог").performClick();
        Intent next = nextStarted(activity);
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        WorkActivity work = start(WorkActivity.class, next);
        waitFor(() -> screenText(work.getWindow().getDecorView()).contains("Врач-стоматолог"));
    }

    @Test
    public void regionTypedWhileTheRegionsLoadNarrowsTheList() throws Exception {
        context().getSharedPreferences("PersonalAccount", 0).edit().putString("workCountryId", "1").apply();
        VacanciesSearchActivity activity = start(VacanciesSearchActivity.class);
        click(activity, R.id.activity_vacancies_search_bar_search_navigation);
        click(activity, R.id.work_search_navigation_region_card);
        // The regions load is held until the user has typed.
        List<Runnable> load = new ArrayList<>();
        // AsyncTasks now queue into load instead of running, so the region list cannot arrive
        // before "моск" is typed.
        ShadowPausedAsyncTask.overrideExecutor(load::add);
        click(activity, R.id.work_search_navigation_select_region);
        View regions = dialog(activity, "RegionAddressFragment").getWindow().getDecorView();
        type(regions, R.id.fragment_region_list_work_address_search, "моск");
        // Iterating a copy keeps any task queued while running from changing the list being
        // walked.
        for (Runnable task : new ArrayList<>(load)) {
            task.run();
        }
        RecyclerView list = regions.findViewById(R.id.fragment_region_2_rec_view);
        waitFor(() -> list.getAdapter() != null);
        String text = listText(list);
        // The filter typed before the data arrived must still apply: both Moscow entries show and
        // the Leningrad region does not.
        assertTrue(text.contains("Московская область") && text.contains("Москва"));
        assertFalse(text.contains("Ленинградская область"));
    }

    @Test
    public void armeniaChosenInThePanelIsShownNextTime() throws Exception {
        VacanciesSearchActivity activity = start(VacanciesSearchActivity.class);
        click(activity, R.id.activity_vacancies_search_bar_search_navigation);
        ((Spinner) activity.findViewById(R.id.work_search_navigation_country_spinner)).setSelection(5);
        // Idling the main looper runs the pending selection work before a second screen is
        // started.
        shadowOf(Looper.getMainLooper()).idle();

        VacanciesSearchActivity again = start(VacanciesSearchActivity.class);
        click(again, R.id.activity_vacancies_search_bar_search_navigation);
        assertEquals("Армения", ((Spinner) again.findViewById(R.id.work_search_navigation_country_spinner))
                .getSelectedItem().toString());
    }

    @Test
    public void cityPickedAfterRegionIsSavedWithThatRegionsName() throws Exception {
        VacanciesSearchActivity activity = start(VacanciesSearchActivity.class);
        click(activity, R.id.activity_vacancies_search_bar_search_navigation);
        ((Spinner) activity.findViewById(R.id.work_search_navigation_country_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(activity, R.id.work_search_navigation_region_card);
        click(activity, R.id.work_search_navigation_select_region);
        clickRow(dialog(activity, "RegionAddressFragment").getWindow().getDecorView(), "Ленинградская область");
        click(activity, R.id.work_search_navigation_city_card);
        click(activity, R.id.work_search_navigation_select_city);
        View city = dialog(activity, "CityAddressFragment").getWindow().getDecorView();
        type(city, R.id.fragment_city_list_work_address_search, "Санкт");
        clickRow(city, "Санкт-Петербург");

        VacanciesSearchActivity again = start(VacanciesSearchActivity.class);
        click(again, R.id.activity_vacancies_search_bar_search_navigation);
        click(again, R.id.work_search_navigation_region_card);
        assertEquals("Ленинградская область", text(again, R.id.work_search_navigation_select_region));
    }

    /**
     * Returns the vacancies list that listText and row read from.
     */
    private static RecyclerView list(VacanciesSearchActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.fragment_vacancies_list_rec_view);
    }
}
