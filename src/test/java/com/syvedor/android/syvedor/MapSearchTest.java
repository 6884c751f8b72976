/*
 * Checks the map of open works reached from the work search menu. Works added to the server must
 * appear as markers titled with their names, at the coordinates the server holds. Tapping a
 * marker's info window leads to that work, through DownloadWorkActivity for one marker and
 * straight to WorkActivity for the other. A work with an empty longitude gets no marker, while the
 * rest still appear and the map stays open.
 */
package com.syvedor.android.syvedor;

import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 19: the search screen's "map" menu shows open works as markers; a marker's info window opens its work. */
public class MapSearchTest extends AppTestBase {

    /**
     * A linear search by title over the map's markers that returns null when none matches, so the
     * waits can poll until markers are placed.
     */
    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers()) {
            if (m.getTitle().equals(title)) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void markersOfOpenWorksOpenTheSearchedWork() throws Exception {
        ReplacementServer.User customer = server.addUser("map-customer@example.org", "secret1", "Мария", "Картова");
        server.addWork(customer, "Покрасить забор у метро", "1", "2");
        server.addWork(customer, "Вымыть окна на Невском", "2", "4");
        WorkSearchActivity search = start(WorkSearchActivity.class);
        // The map menu is clicked only after search rows are shown, so the screen has loaded its
        // works.
        waitFor(() -> WorkSearchTest.rows(search) > 0);
        shadowOf(search).clickMenuItem(R.id.search_work_map);
        Intent next = nextStarted(search);
        assertEquals(MapActivityForPostMarkers.class.getName(), next.getComponent().getClassName());

        MapActivityForPostMarkers mapScreen = start(MapActivityForPostMarkers.class, next);
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager()
                .findFragmentById(R.id.map_post_markers)).getMap();
        waitFor(() -> marker(map, "Покрасить забор у метро") != null && marker(map, "Вымыть окна на Невском") != null);
        // The marker's latitude must equal the server's value within 1e-6 degrees.
        assertEquals(55.7558, marker(map, "Покрасить забор у метро").getPosition().latitude, 1e-6);

        // The info window listener is called directly, just as a tap on that window would call it.
        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Вымыть окна на Невском"));
        // For this marker the map starts DownloadWorkActivity, which in turn starts WorkActivity
        // for the work.
        DownloadWorkActivity download = start(DownloadWorkActivity.class, nextStarted(mapScreen));
        WorkActivity other = start(WorkActivity.class, nextStarted(download));
        waitFor(() -> screenText(other.getWindow().getDecorView()).contains("Вымыть окна на Невском"));

        map.getOnInfoWindowClickListener().onInfoWindowClick(marker(map, "Покрасить забор у метро"));
        // For this marker the map starts WorkActivity directly.
        WorkActivity work = start(WorkActivity.class, nextStarted(mapScreen));
        waitFor(() -> screenText(work.getWindow().getDecorView()).contains("Покрасить забор у метро"));
        assertTrue(screenText(work.getWindow().getDecorView()).contains("Москва"));
    }

    @Test
    public void workWithoutLongitudeLeavesTheMapOpen() throws Exception {
        ReplacementServer.User customer = server.addUser("map-point@example.org", "secret1", "Олег", "Точкин");
        // Blanking lng after the work is added leaves one work without a longitude on the server.
        server.addWork(customer, "Сменить замок без адреса", "1", "2").set("lng", "");
        server.addWork(customer, "Повесить полки на Арбате", "1", "2");
        MapActivityForPostMarkers mapScreen = start(MapActivityForPostMarkers.class);
        GoogleMap map = ((SupportMapFragment) mapScreen.getSupportFragmentManager()
                .findFragmentById(R.id.map_post_markers)).getMap();
        // Waiting for the good marker first means loading has finished before the missing marker
        // is checked.
        waitFor(() -> marker(map, "Повесить полки на Арбате") != null);
        assertNull(marker(map, "Сменить замок без адреса"));
    }
}
