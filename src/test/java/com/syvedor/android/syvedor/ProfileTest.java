/*
 * Shows another user's profile to a signed-in viewer and checks its details, avatar, ratings split
 * into two tabs, the portfolio and its full-screen pager, adding an image to one's own portfolio,
 * and reporting the profile. users() registers PicassoProvider so Picasso can load images under
 * Robolectric. It also creates the viewer and the profiled person with fresh emails and signs in
 * as the viewer. Ratings and portfolio items are added to ReplacementServer before each screen
 * opens, and results are polled with waitFor because data arrives asynchronously.
 */
package com.syvedor.android.syvedor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;
import com.syvedor.android.syvedor.fragments.PortfolioFullImage;
import com.syvedor.android.syvedor.fragments.RatingListFragment;
import com.syvedor.android.syvedor.noDisplayMethods.SyvedorConst;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import replacement.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 30: another user's profile, ratings and portfolio. */
public class ProfileTest extends AppTestBase {

    private ReplacementServer.User viewer, person;

    @Before
    public void users() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        String tag = String.valueOf(System.nanoTime());
        viewer = server.addUser("viewer" + tag + "@example.org", "secret1", "Пётр", "Сидоров");
        person = server.addUser("person" + tag + "@example.org", "secret1", "Мария", "Иванова");
        // These three fields appear in the profile's details and info texts checked below.
        person.set("info", "Опытный мастер").set("phone_number", "+79990001122").set("work_category", "Ремонт и строительство");
        signIn(viewer);
    }

    @Test
    public void profileShowsDetailsAndAvatarAndRatingsSplitIntoTabs() throws Exception {
        // Each rating needs a work with the person chosen as executor. The viewer's rating, given
        // with "1", is expected in the positive tab. The third user's rating, given with "2", is
        // expected in the other tab.
        ReplacementServer.Work good = server.addWork(viewer, "Поклеить плитку", "1", "2");
        server.chooseExecutor(good, person);
        server.addRating(viewer, good, "1", "Всё отлично");
        ReplacementServer.User other = server.addUser("other" + System.nanoTime() + "@example.org", "secret1", "Иван", "Громов");
        ReplacementServer.Work bad = server.addWork(other, "Сменить замок", "1", "2");
        server.chooseExecutor(bad, person);
        server.addRating(other, bad, "2", "Опоздала на час");

        ProfileActivity profile = start(ProfileActivity.class, ProfileActivity.newIntent(context(), person.id()));
        TextView name = profile.findViewById(R.id.profile_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Мария Иванова", name.getText().toString());
        assertEquals("Москва, Московская область, Россия", ((TextView) profile.findViewById(R.id.profile_location)).getText().toString());
        String details = ((TextView) profile.findViewById(R.id.profile_details)).getText().toString();
        assertTrue(details.contains("Телефон: +79990001122"));
        assertTrue(details.contains("Сфера деятельности: Ремонт и строительство"));
        assertEquals("Опытный мастер", ((TextView) profile.findViewById(R.id.profile_info)).getText().toString());
        assertTrue(((ImageView) profile.findViewById(R.id.profile_avatar)).getDrawable() != null);

        click(profile, R.id.profile_rating_button);
        AppCompatActivity ratings = (AppCompatActivity) start(RatingListActivity.class, nextStarted(profile));
        List<RecyclerView> tabs = new ArrayList<>();
        // The tabs are collected afresh on each poll. Only RatingListFragment lists that already
        // hold one row count, and loading is done when two lists qualify.
        waitFor(() -> {
            tabs.clear();
            for (Fragment f : ratings.getSupportFragmentManager().getFragments()) {
                RecyclerView list = f.getView().findViewById(R.id.fragment_rating_list_recycler_view);
                if (f instanceof RatingListFragment && list.getAdapter() != null && CommentsTest.rows(list) == 1) {
                    tabs.add(list);
                }
            }
            return tabs.size() == 2;
        });
        // The tab order in the fragment list is not assumed: the positive list is the one showing
        // the viewer's comment, and the other one is negative.
        RecyclerView positive = screenText(tabs.get(0)).contains("Всё отлично") ? tabs.get(0) : tabs.get(1);
        String negative = screenText(positive == tabs.get(0) ? tabs.get(1) : tabs.get(0));
        assertTrue(screenText(positive).contains("Задание: Поклеить плитку"));
        assertTrue(negative.contains("Опоздала на час"));
        assertTrue(negative.contains("Задание: Сменить замок"));
        assertFalse(negative.contains("Всё отлично"));
        ViewPager pager = ratings.findViewById(R.id.rating_list_app_bar_view_pager);
        assertEquals("Положительные", pager.getAdapter().getPageTitle(0));
        // The positive fragment must be first in the fragment manager, matching page 0's title.
        assertEquals(0, ratings.getSupportFragmentManager().getFragments().indexOf(fragmentOf(ratings, positive)));

        // Clicking a rating row must open the rated work.
        positive.getChildAt(0).performClick();
        Intent work = nextStarted(ratings);
        assertEquals(DownloadWorkActivity.class.getName(), work.getComponent().getClassName());
    }

    @Test
    public void ratingsFromAnAuthorWithNoAvatarAndTheRestAreListed() throws Exception {
        ReplacementServer.Work first = server.addWork(viewer, "Прочистить трубу", "1", "2");
        server.chooseExecutor(first, person);
        server.addRating(viewer, first, "1", "Без аватара, но спасибо");
        // The viewer's small_avatar is emptied after the rating exists, so the first rating's
        // author has no avatar. Both ratings must still be listed.
        viewer.set("small_avatar", "");
        ReplacementServer.User other = server.addUser("other" + System.nanoTime() + "@example.org", "secret1", "Анна", "Руденко");
        ReplacementServer.Work second = server.addWork(other, "Заменить розетку", "1", "2");
        server.chooseExecutor(second, person);
        server.addRating(other, second, "1", "Быстро и аккуратно");

        RatingListActivity ratings = start(RatingListActivity.class, RatingListActivity.newIntent(context(), person.id()));
        waitFor(() -> screenText(ratings.getWindow().getDecorView()).contains("Быстро и аккуратно"));
        assertTrue(screenText(ratings.getWindow().getDecorView()).contains("Без аватара, но спасибо"));
    }

    @Test
    public void ratingsThatCouldNotBeLoadedAreNotShownAsNone() throws Exception {
        // With the server unreachable, two toasts are expected, the latest being the connection
        // message. The empty-list text must not appear, so a failed load is not mistaken for
        // having no ratings.
        System.setProperty(SyvedorConst.SERVER_PROPERTY, "http://127.0.0.1:1");
        ShadowToast.reset();
        RatingListActivity ratings = start(RatingListActivity.class, RatingListActivity.newIntent(context(), person.id()));
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Соединение прервано, повторите попытку", ShadowToast.getTextOfLatestToast());
        assertFalse(screenText(ratings.getWindow().getDecorView()).contains("Отзывов пока нет"));
    }

    @Test
    public void portfolioOpensItsImagesFullScreen() throws Exception {
        // Two portfolio items are added with a null argument. The grid must show both and hide the
        // empty text.
        server.addPortfolio(person, null);
        server.addPortfolio(person, null);
        ProfileActivity profile = start(ProfileActivity.class, ProfileActivity.newIntent(context(), person.id()));
        click(profile, R.id.profile_portfolio_button);
        Activity portfolio = start(PortfolioActivity.class, nextStarted(profile));
        RecyclerView grid = portfolio.findViewById(R.id.portfolio_recycler_view);
        waitFor(() -> grid.getAdapter() != null && CommentsTest.rows(grid) == 2);
        assertEquals(View.GONE, portfolio.findViewById(R.id.portfolio_empty_text).getVisibility());

        // The second tile must open the pager at index 1. The wait then lasts until exactly two
        // PortfolioFullImage pages exist, each with a drawable loaded.
        grid.getChildAt(1).performClick();
        Intent full = nextStarted(portfolio);
        AppCompatActivity pager = (AppCompatActivity) start(PortfolioPagerActivity.class, full);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.activity_portfolio_pager_view_pager)).getCurrentItem());
        waitFor(() -> {
            for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
                if (!(f instanceof PortfolioFullImage)
                        || ((ImageView) f.getView().findViewById(R.id.full_screen_image_view)).getDrawable() == null) {
                    return false;
                }
            }
            return pager.getSupportFragmentManager().getFragments().size() == 2;
        });
    }

    @Test
    public void ownPortfolioAddsAPickedImage() throws Exception {
        // Signing in as the person makes this their own portfolio, where the add button is used.
        signIn(person);
        ProfileActivity profile = start(ProfileActivity.class, ProfileActivity.newIntent(context(), person.id()));
        click(profile, R.id.profile_portfolio_button);
        Activity portfolio = start(PortfolioActivity.class, nextStarted(profile));
        RecyclerView grid = portfolio.findViewById(R.id.portfolio_recycler_view);
        waitFor(() -> grid.getAdapter() != null);
        // Picking an image through the add button must add one tile and a server record owned by
        // the person.
        pick(portfolio, R.id.portfolio_add_button, 7, 300, 200);
        waitFor(() -> CommentsTest.rows(grid) == 1);
        synchronized (server) {
            assertEquals(person.id(), server.portfolio.get(server.portfolio.size() - 1).s("id_users"));
        }
    }

    @Test
    public void reportingAProfileReachesTheServer() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, ProfileActivity.newIntent(context(), person.id()));
        click(profile, R.id.profile_report_button);
        waitFor(() -> {
            synchronized (server) {
                // A report counts only when its kind is "user", the person is the violator and the
                // viewer is the reporter.
                for (ReplacementServer.Rec r : server.reports) {
                    if (r.s("kind").equals("user") && r.s("id_violator").equals(person.id()) && r.s("id_users").equals(viewer.id())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Both tabs use the same list id, so the fragment is found by checking which fragment's view
     * yields this very list instance. Returns null when none does.
     */
    private static Fragment fragmentOf(AppCompatActivity activity, View list) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView().findViewById(list.getId()) == list) {
                return f;
            }
        }
        return null;
    }
}
