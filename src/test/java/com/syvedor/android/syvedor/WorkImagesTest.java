/*
 * Checks end to end that pictures picked for a customer's work reach the replacement server and
 * come back on the work's images screen. The test seeds a customer, a city and a work on the
 * in-process server and signs in. It picks two pictures of different sizes on the employer screen,
 * publishes, and counts the images the server stored under that work's path. It then reopens the
 * same work through WorkSearchTest.openFromSearch and waits for WorkImgLab to hold both images.
 * Last, it opens ImgPagerActivity to check the page count and the size of the first bitmap.
 */
package com.syvedor.android.syvedor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvedor.android.syvedor.noDisplayMethods.WorkImgLab;

import org.junit.Test;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;

/** Issues 6 and 10: pictures picked for a work reach the server and its images screen. */
public class WorkImagesTest extends AppTestBase {

    @Test
    public void pickedPicturesAreUploadedAndPagedOnTheWork() throws Exception {
        ReplacementServer.User customer = server.addUser("images@example.org", "secret1", "Нина", "Фотова");
        String cityId = server.addCity("1", "1053480", "Московская область", "Фото-Тест").s("city_id");
        ReplacementServer.Work work = server.addWork(customer, "Поклеить обои", cityId, "1");
        work.set("adres", "[{\"lat\":\"55.6\",\"lng\":\"37.6\"}]");
        signIn(customer);
        // WorkImgLab is reached through a static get, so it is emptied first; the wait for a size
        // of 2 further down then counts only this work's pictures.
        WorkImgLab.clearWorkImgLab();
        EmployerActivity employer = start(EmployerActivity.class, EmployerActivity.newIntent(context(), work.id()));
        waitFor(() -> ((TextView) employer.findViewById(R.id.employer_title)).getText().toString().equals("Поклеить обои"));
        // The two pictures get swapped sizes, 300x200 and 200x300, so the first bitmap checked at
        // the end can be told from the second by its width and height.
        pick(employer, R.id.employer_images, 1, 300, 200);
        pick(employer, R.id.employer_images, 2, 200, 300);
        assertEquals("Добавить фото (2)", ((TextView) employer.findViewById(R.id.employer_images)).getText().toString());
        click(employer, R.id.employer_publish);
        assertEquals(MyWorkListActivity.class.getName(), nextStarted(employer).getComponent().getClassName());
        // The server's images map is read while holding the server's own lock. Only keys under
        // /img/work/<id>/ are counted, so a count of 2 means both pictures were stored for this
        // work and no other.
        synchronized (server) {
            assertEquals(2, server.images.keySet().stream().filter(p -> p.startsWith("/img/work/" + work.id() + "/")).count());
        }

        // The work is opened again as a searcher would open it, from the list of the city it was
        // created in, rather than from the employer screen.
        WorkActivity view = WorkSearchTest.openFromSearch(cityId, "Поклеить обои");
        waitFor(() -> WorkImgLab.get() != null && WorkImgLab.get().getSize() == 2);
        assertEquals(View.VISIBLE, view.findViewById(R.id.work_details_images_button).getVisibility());
        click(view, R.id.work_details_images_button);
        ImgPagerActivity pager = start(ImgPagerActivity.class, nextStarted(view));
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.activity_img_pager_view_pager)).getAdapter().getCount());
        Bitmap first = ((BitmapDrawable) ((ImageView) pager.findViewById(R.id.full_screen_image_view)).getDrawable()).getBitmap();
        assertEquals(300, first.getWidth());
        assertEquals(200, first.getHeight());
    }
}
