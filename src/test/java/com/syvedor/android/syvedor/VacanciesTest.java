package com.syvedor.android.syvedor;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: find vacancies shows the works its query finds; the text filter narrows them; a row opens its work. */
public class VacanciesTest extends AppTestBase {

    @Test
    public void vacanciesOfTheQueryAreListedFilteredAndOpen() throws Exception {
        ReplacementServer.User clinic = server.addUser("clinic@example.org", "secret1", "Клиника", "Здоровье");
        server.addWork(clinic, "Врач-терапевт в поликлинику", "1", "12").set("region_id", "2800000000000");
        server.addWork(clinic, "Врач-стоматолог", "1", "12").set("region_id", "2800000000000");
        server.addWork(clinic, "Медсестра в процедурный", "1", "12").set("region_id", "2800000000000");
        server.addWork(clinic, "Врач в Москве", "1", "12");
        VacanciesSearchActivity activity = start(VacanciesSearchActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.fragment_vacancies_list_rec_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        String text = screenText(list);
        assertTrue(text.contains("Врач-терапевт в поликлинику"));
        assertFalse(text.contains("Медсестра"));

        ((SearchView) activity.findViewById(R.id.vacancies_search_search_view)).setQuery("стомат", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).performClick();
        Intent next = nextStarted(activity);
        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        WorkActivity work = start(WorkActivity.class, next);
        waitFor(() -> screenText(work.getWindow().getDecorView()).contains("Врач-стоматолог"));
    }
}
