/*
 * Drives the help screen: the FAQ list must show three entries loaded from the server with their
 * answers hidden, tapping the second entry must reveal its answer, and the second tab must be
 * labelled as rules and show the rules text.
 */
package com.syvedor.android.syvedor;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 33: help entries from get_instructions that expand to their answers, and the rules tab. */
public class HelpTest extends AppTestBase {

    @Test
    public void helpListsServerEntriesThatExpandAndRulesTabShowsRules() throws Exception {
        FAQActivity faq = start(FAQActivity.class);
        RecyclerView list = faq.findViewById(R.id.fragment_faq_rec_view);
        // The list is read only once the adapter is set and three rows are bound, one per
        // collapsed entry.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 3);
        String titles = screenText(list);
        assertTrue(titles.contains("Как разместить задание?"));
        assertTrue(titles.contains("Как связаться с разработчиком?"));
        // No answer text may be on screen before its entry is tapped.
        assertFalse(titles.contains("Укажите в профиле категорию"));

        // Tapping an entry adds its answer as an extra row, so the child count grows from 3 to 4.
        list.getChildAt(1).performClick();
        waitFor(() -> list.getChildCount() == 4);
        assertTrue(screenText(list).contains("Укажите в профиле категорию работ"));

        TabLayout tabs = faq.findViewById(R.id.faq_app_bar_tab_layout);
        assertEquals("Правила", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        // The ViewPager changes page through work posted to the main looper, so the looper is
        // idled before the current page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) faq.findViewById(R.id.faq_app_bar_view_pager)).getCurrentItem());
        // The whole window is searched because the rules text sits on the pager's second page, not
        // in the list.
        assertTrue(screenText(faq.getWindow().getDecorView()).contains("За нарушение правил аккаунт может быть заблокирован"));
    }
}
