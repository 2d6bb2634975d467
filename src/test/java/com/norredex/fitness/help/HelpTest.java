/*
 * Drives the help screens through Robolectric, with a backend started for each test and a new
 * account signed up before it. One test taps a screen's help button and checks the help text that
 * appears. The other goes from the how-to categories to one category's videos and then into a clip
 * that should play. At each list step it waits for the rows to load, builds their views, and only
 * then taps a row.
 */
package com.norredex.fitness.help;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.fitness.PhotoProgressActivity;
import com.norredex.fitness.activities.help.HelpVideosActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Started in setUp and stopped in tearDown, so every test has a backend of its own.
     */
    private Backend backend;

    @Before
    public void setUp() {
        // The backend comes up before the session restart and the sign-up that follow it.
        backend = TestSession.startBackend();
        TestSession.restart();
        TestSession.signUp("helped@example.com");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void theHelpButtonShowsTheHelpTextOfItsScreen() throws Exception {
        Activity progress = Screens.open(PhotoProgressActivity.class);
        Screens.click(progress, R.id.HelpButton);
        // Opens the help activity that the button started.
        Activity help = Screens.follow(progress, 5000);

        // The help text can arrive after the screen opens, so the test polls for it before
        // checking the "Progress" title.
        Screens.waitFor(() -> Screens.texts(help).contains(
                "Add a progress photo with your measurements every few weeks to see how far you have come."), 5000);
        assertTrue(Screens.texts(help).contains("Progress"));
    }

    @Test
    public void howToCategoriesOpenTheirVideosAndOnePlays() throws Exception {
        Activity categories = Screens.open(HelpVideosActivity.class);
        ListView categoryList = categories.findViewById(R.id.HelpVideosList);
        // The category list fills after the screen opens, so the test waits for both rows first.
        // populateItems then builds their views so that texts() can find "TECHNIQUE".
        Screens.waitFor(() -> categoryList.getAdapter().getCount() == 2, 5000);
        shadowOf(categoryList).populateItems();
        assertTrue(Screens.texts(categories).contains("TECHNIQUE"));

        // Taps position 1, the second of the two category rows.
        shadowOf(categoryList).performItemClick(1);
        Activity videos = Screens.follow(categories, 5000);
        ListView videoList = videos.findViewById(R.id.HelpVideosList);
        Screens.waitFor(() -> videoList.getAdapter().getCount() == 2, 5000);
        shadowOf(videoList).populateItems();
        assertTrue(Screens.texts(videos).contains("PUSH-UP FORM"));

        shadowOf(videoList).performItemClick(1);
        Activity video = Screens.follow(videos, 5000);
        // The player is read from the PlayerView only once the video screen has opened.
        Player player = ((PlayerView) video.findViewById(R.id.video_view)).getPlayer();

        assertTrue(Screens.texts(video).contains("Push-up Form"));
        // Checks that the current item's URI ends with clip.m3u8, and the next line checks that
        // playWhenReady is set, meaning playback was requested.
        assertTrue(player.getCurrentMediaItem().playbackProperties.uri.toString().endsWith("clip.m3u8"));
        assertTrue(player.getPlayWhenReady());
    }
}
