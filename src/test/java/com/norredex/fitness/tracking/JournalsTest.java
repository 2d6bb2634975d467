/*
 * One Robolectric test of the journal against a fresh backend and signed-up account. From the
 * tracking home it writes two entries, searches them, opens one read-only, edits and saves it, and
 * checks that the list shows the new text.
 */
package com.norredex.fitness.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.tracking.TrackingHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class JournalsTest {

    private Backend backend;

    @Before
    public void setUp() {
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("writer@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void entriesAreWrittenSearchedViewedAndEdited() throws Exception {
        Activity tracking = Screens.open(TrackingHomeActivity.class);
        Screens.clickText(tracking, "Journal");
        Activity journals = Screens.follow(tracking, 5000);
        write(journals, "Morning run by the river");
        write(journals, "Rest day");
        ListView list = journals.findViewById(R.id.JournalsListView);
        // Two rows, one for each entry written, for a newly signed-up account.
        assertEquals(2, list.getAdapter().getCount());

        EditText search = journals.findViewById(R.id.JournalsSearchText);
        // The search runs on the IME search action, and the upper-case RUN still finds the entry
        // holding run.
        Screens.type(journals, R.id.JournalsSearchText, "RUN");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // populateItems lays out the ListView's rows under Robolectric so that their texts can be
        // read.
        shadowOf(list).populateItems();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(Screens.texts(journals).contains("Morning run by the river"));

        // Position 0 is the one row left by the search.
        shadowOf(list).performItemClick(0);
        Activity entry = Screens.follow(journals, 5000);
        EditText text = entry.findViewById(R.id.JournalEditText);
        assertEquals("Morning run by the river", text.getText().toString());
        // The entry opens read-only; the edit button must enable the text before it can be
        // changed.
        assertFalse(text.isEnabled());
        Screens.click(entry, R.id.JournalEditButton);
        Screens.type(entry, R.id.JournalEditText, "Evening run");
        Screens.clickText(entry, "Save");
        // The list is resumed and its rows are laid out again to show the saved edit.
        Screens.resume(journals);
        shadowOf(list).populateItems();

        assertTrue(Screens.texts(journals).contains("Evening run"));
    }

    /**
     * Writes one entry from the journal list; the entry screen must finish on Save, and the list
     * is then resumed as on return.
     */
    private static void write(Activity journals, String text) throws InterruptedException {
        Screens.clickText(journals, "New entry");
        Activity entry = Screens.follow(journals, 5000);
        Screens.type(entry, R.id.JournalEditText, text);
        Screens.clickText(entry, "Save");
        assertTrue(entry.isFinishing());
        Screens.resume(journals);
    }
}
