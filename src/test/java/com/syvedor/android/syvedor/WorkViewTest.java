/*
 * Checks the work details screen against the in-process replacement server. The first test seeds a
 * work with a point and a comment, opens it from the search list, and checks the details, the
 * server's view count and the comments tab. It then opens the map screen and reads the stub map's
 * marker and camera target. The other tests check two more cases: a work removed from the server
 * before its download finishes must close with a toast, and two works opened one after the other
 * by id must each show their own details.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21: a work's details and comments, the view counted on the server, the address on the map. */
public class WorkViewTest extends AppTestBase {

    /**
     * Picasso gets its context from PicassoProvider, so the provider is registered before each
     * test so that images can load.
     */
    @Before
    public void startPicasso() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @Test
    public void workFromSearchShowsDetailsCommentsCountsViewAndShowsAddress() throws Exception {
        ReplacementServer.User customer = server.addUser("view-customer@example.org", "secret1", "Зоя", "Смотрова");
        ReplacementServer.User reader = server.addUser("view-reader@example.org", "secret1", "Яков", "Читалов");
        String cityId = server.addCity("1", "1053480", "Московская область", "Видное-Тест").s("city_id");
        ReplacementServer.Work w = server.addWork(customer, "Перевезти пианино", cityId, "2");
        w.set("lat", "55.55").set("lng", "37.71").set("adres", "[{\"lat\":\"55.55\",\"lng\":\"37.71\"}]");
        server.addComment(reader, w, "Есть ли лифт в доме?");

        WorkActivity work = WorkSearchTest.openFromSearch(cityId, "Перевезти пианино");
        // Opening the work is expected to raise its view count on the server to 1, both on screen
        // and in the work's "views" field.
        waitFor(() -> text(work, R.id.work_details_views).equals("Просмотров: 1"));
        assertEquals("1", w.s("views"));
        assertEquals("1000 руб.", text(work, R.id.work_details_price));
        assertEquals("Подробности задания «Перевезти пианино»", text(work, R.id.work_details_info));
        assertEquals("Видное-Тест, Московская область", text(work, R.id.work_details_city));
        assertEquals("Грузоперевозки", text(work, R.id.work_details_category));
        // The action bar title is built from the work's id, not from its title.
        assertEquals("Задание №" + w.id(), work.getSupportActionBar().getTitle().toString());

        ((ViewPager) work.findViewById(R.id.work_app_bar_view_pager)).setCurrentItem(1);
        waitFor(() -> screenText(work.getWindow().getDecorView()).contains("Есть ли лифт в доме?"));

        ((ViewPager) work.findViewById(R.id.work_app_bar_view_pager)).setCurrentItem(0);
        click(work, R.id.work_details_map_button);
        Intent next = nextStarted(work);
        assertEquals(MapsActivitySingleWork.class.getName(), next.getComponent().getClassName());
        MapsActivitySingleWork map = start(MapsActivitySingleWork.class, next);
        // getMap exists only on the stub fragment, which lets the test read the one marker at
        // latitude 55.55 and the camera target at longitude 37.71.
        GoogleMap googleMap = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        assertEquals(1, googleMap.getMarkers().size());
        assertEquals(55.55, googleMap.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(37.71, googleMap.getCameraTarget().longitude, 1e-9);
    }

    @Test
    public void workDeletedBeforeItOpensIsNotShownEmpty() throws Exception {
        ReplacementServer.User customer = server.addUser("gone-customer@example.org", "secret1", "Олег", "Ушедший");
        ReplacementServer.Work w = server.addWork(customer, "Снять шторы", "1", "2");
        // The work is taken off the server under its lock before DownloadWorkActivity asks for it.
        // The activity must then finish with a toast and start nothing.
        synchronized (server) {
            server.works.remove(w.id());
        }
        DownloadWorkActivity download = start(DownloadWorkActivity.class, DownloadWorkActivity.newIntent(context(), w.id()));
        waitFor(download::isFinishing);
        assertEquals("Не удалось загрузить задание", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(download).getNextStartedActivity());
    }

    /**
     * openWork comes from the base class. The wait ends only when the details title matches this
     * work's own title, not the title of a screen opened earlier.
     */
    private static WorkActivity openById(ReplacementServer.Work w) throws Exception {
        WorkActivity work = openWork(w);
        waitFor(() -> text(work, R.id.work_details_title).equals(w.s("title")));
        return work;
    }

    @Test
    public void eachWorkOpenedByIdShowsItsOwnDetails() throws Exception {
        ReplacementServer.User customer = server.addUser("single-customer@example.org", "secret1", "Ефим", "Одинов");
        // A first work is opened before the second, so the checks below also catch a screen that
        // still shows the first work's details.
        openById(server.addWork(customer, "Починить замок", "1", "2"));
        ReplacementServer.Work w = server.addWork(customer, "Настроить роутер", "2", "6");
        // quickly "2" is expected to add ", срочно" to the status line.
        w.set("quickly", "2");
        WorkActivity work = openById(w);
        assertEquals("Задание №" + w.id(), work.getSupportActionBar().getTitle().toString());
        assertTrue(text(work, R.id.work_details_status).endsWith(", срочно"));
        assertEquals("Компьютерная помощь", text(work, R.id.work_details_category));
        assertEquals("Санкт-Петербург, Ленинградская область", text(work, R.id.work_details_city));
    }
}
