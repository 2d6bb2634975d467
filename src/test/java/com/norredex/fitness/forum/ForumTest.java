/*
 * Robolectric tests covering the other forum screens: joining, the home screen with its categories
 * and story strip, feeds and searches, profiles and follows, reports and stories, run against a
 * backend started per test. Tests set up members and content through the Forum helper and
 * WebService, drive activities as a user would, and wait on asynchronous loads with timeouts.
 * Several paging tests simulate a user stopping at the end of a list again before the next page
 * arrives, through stopAtTheEndTwice and stopAtTheEnd, then count rows to show that each page is
 * fetched once and none is skipped. One test stops and restarts the backend, so the field is
 * reassigned mid-test.
 */
package com.norredex.fitness.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.adapters.StoriesAdapter;
import com.norredex.fitness.activities.forum.ForumFeedActivity;
import com.norredex.fitness.activities.forum.ForumHomeActivity;
import com.norredex.fitness.activities.forum.ForumRegisterActivity;
import com.norredex.fitness.activities.forum.ForumStoryActivity;
import com.norredex.fitness.activities.forum.ForumUserProfileActivity;
import com.norredex.fitness.activities.forum.ForumWelcomeActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.model.forum.ForumStoryList;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

    /**
     * Reassigned in aFeedPageThatFailedLoadsOnTheNextStop... after a deliberate stop, so stop
     * closes whichever instance is current.
     */
    private Backend backend;

    @Before
    public void start() {
        backend = TestSession.startBackend();
        Forum.freshProcess();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aUserJoinsTheForumWithANameAndAPhoto() throws Exception {
        // A signed-up user who has not joined the forum goes from the welcome screen to
        // registration.
        TestSession.signUp("join@example.com");
        Forum.allowPicker();
        Activity welcome = Screens.open(ForumWelcomeActivity.class);
        Forum.tap(welcome, "Continue");
        Activity register = Screens.follow(welcome, 2000);
        ((EditText) register.findViewById(R.id.ForumRegisterDisplayName)).setText("Sam L");
        Screens.click(register, R.id.ForumRegisterUploadButton);
        Forum.pick(register, "Choose from Library", Forum.imageFile());
        Forum.tap(register, "Save");

        // Saving must lead to the forum home within five seconds and update the application's user
        // with the name and an uploaded .jpg picture.
        assertEquals(ForumHomeActivity.class, Screens.follow(register, 5000).getClass());
        assertEquals("Sam L", MyApplication.user.forumDisplayName);
        assertTrue(MyApplication.user.forumProfilePicture, MyApplication.user.forumProfilePicture.endsWith(".jpg"));
    }

    @Test
    public void aTakenForumNameIsRefused() throws Exception {
        Forum.member("first@example.com", "Sam L");
        TestSession.signUp("second@example.com");
        Activity register = Screens.open(ForumRegisterActivity.class);
        ((EditText) register.findViewById(R.id.ForumRegisterDisplayName)).setText("sam l");
        Forum.tap(register, "Save");

        Screens.waitFor(() -> "Error, forum display name already in use.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // After the refusal the user must remain unregistered in the forum.
        assertTrue(!MyApplication.user.isForumRegistered());
    }

    @Test
    public void theForumHomeShowsTheCategoriesAndStoriesAndSearches() throws Exception {
        Forum.member("ana@example.com", "Ana");
        WebService.getInstance().createForumStory(Forum.context(), Forum.picture(), null, 0, "Hello", "mid", "red", "med");
        Forum.member("ben@example.com", "Ben");
        Activity home = Screens.open(ForumHomeActivity.class);
        ListView categories = home.findViewById(R.id.ForumHomeList);
        // The home screen must show Ana, the author of the one story, and three category names,
        // while the category list itself holds only two rows.
        Screens.waitFor(() -> Screens.texts(home).containsAll(List.of("Ana", "GENERAL", "PROGRESS", "RECIPES & NUTRITION")), 5000);
        assertEquals(2, Forum.rows(categories));
        EditText search = home.findViewById(R.id.ForumHomeSearch);
        search.setText("squat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The search action must start the next activity with the typed text unchanged in the
        // searchText extra.
        assertEquals("squat", Screens.nextStarted(home, 1000).getStringExtra("searchText"));
    }

    @Test
    public void theFeedListsACategoryAndASearchFindsPostsOrAccounts() throws Exception {
        // Ana's display name contains "Squats", so a search for "squat" finds her account as well
        // as her post.
        Forum.member("ana@example.com", "Ana Squats");
        Forum.post("Squat form", true);
        Forum.member("ben@example.com", "Ben");
        Activity home = Screens.open(ForumHomeActivity.class);
        Screens.waitFor(() -> Screens.texts(home).contains("GENERAL"), 5000);
        Screens.click(home, R.id.HomeFeaturedContainer);
        Activity category = Screens.follow(home, 2000);
        Screens.waitFor(() -> Screens.texts(category).containsAll(List.of("General", "Squat form", "Ana Squats")), 5000);

        Activity search = Screens.open(ForumFeedActivity.class, new Intent(Forum.context(), ForumFeedActivity.class).putExtra("searchText", "squat"));
        Screens.waitFor(() -> Screens.texts(search).contains("Squat form"), 5000);
        Forum.tap(search, "Accounts");
        ListView list = search.findViewById(R.id.ListView);
        // The tab switch is over once the list holds one account row and the post title no longer
        // shows.
        Screens.waitFor(() -> Forum.rows(list) == 1 && !Screens.texts(search).contains("Squat form"), 5000);
        Forum.tapRow(list, 0);
        Activity profile = Screens.follow(search, 2000);
        assertEquals(ForumUserProfileActivity.class, profile.getClass());
        assertTrue(Screens.texts(profile).contains("Ana Squats"));
    }

    @Test
    public void aMemberFollowsAnAuthorBothProfilesListTheFollowAndTheyUnfollow() throws Exception {
        User ana = Forum.member("ana@example.com", "Ana");
        Forum.post("Squat form", true);
        User ben = Forum.member("ben@example.com", "Ben");
        Activity feed = Screens.open(ForumFeedActivity.class, new Intent(Forum.context(), ForumFeedActivity.class).putExtra("searchText", "squat"));
        ListView list = feed.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 1, 5000);
        // Tapping the author's name in a feed row opens that author's profile.
        Forum.row(list, 0).findViewById(R.id.ForumRowAuthorName).performClick();
        Activity profile = Screens.follow(feed, 2000);
        // Follow is tapped only after the profile has listed Ana's one post.
        Screens.waitFor(() -> Forum.rows(profile.findViewById(R.id.ListView)) == 1, 5000);
        Forum.tap(profile, "FOLLOW");
        Screens.waitFor(() -> Screens.texts(profile).contains("UNFOLLOW"), 5000);

        // The expected year is computed from the calendar, so the line checked on the Following
        // list matches the year the account was made.
        String since = "Warrior since " + Calendar.getInstance().get(Calendar.YEAR);
        assertTrue(Screens.texts(ownProfile("Following")).containsAll(List.of("Ana", since)));
        // Ana is logged in to see Ben on her Followers list, then Ben again before he unfollows
        // from the profile still open.
        MyApplication.loginUser(ana, Forum.context());
        assertTrue(Screens.texts(ownProfile("Followers")).contains("Ben"));

        MyApplication.loginUser(ben, Forum.context());
        Forum.tap(profile, "UNFOLLOW");
        Screens.waitFor(() -> Screens.texts(profile).contains("FOLLOW"), 5000);
        // The backend must report an empty following list for Ben from offset zero.
        assertEquals(0, WebService.getInstance().forumGetFollowing(Forum.context(), ben.getId(), 0).optJSONArray("following").length());
    }

    /** One's own profile, opened from the forum home, showing the section with its one row. */
    private Activity ownProfile(String section) throws Exception {
        Activity home = Screens.open(ForumHomeActivity.class);
        Forum.tap(home, "Profile");
        Activity profile = Screens.follow(home, 2000);
        Forum.tap(profile, section);
        Screens.waitFor(() -> Forum.rows(profile.findViewById(R.id.ListView)) == 1, 5000);
        return profile;
    }

    @Test
    public void returningToOnesOwnProfileAfterPagingShowsEachPostOnce() throws Exception {
        Forum.member("ana@example.com", "Ana");
        // Thirteen posts ensure the profile has more to show than its first load.
        for (int i = 0; i < 13; i++) {
            Forum.post("Post " + i, true);
        }
        Activity home = Screens.open(ForumHomeActivity.class);
        Forum.tap(home, "Profile");
        ActivityController<Activity> profile = Forum.follow(home);
        ListView list = profile.get().findViewById(R.id.ListView);
        // A first load of four rows and a fifth after scrolling means one page was added; coming
        // back must show four again rather than keep the extra row or add more.
        Screens.waitFor(() -> Forum.rows(list) == 4, 5000);
        Forum.scrollToEnd(list);
        Screens.waitFor(() -> Forum.rows(list) == 5, 5000);
        Forum.comeBack(profile);

        Screens.waitFor(() -> Forum.rows(list) == 4, 5000);
    }

    @Test
    public void aFeedPageThatFailedLoadsOnTheNextStopAndStoppingTwiceWhileItLoadsFetchesItOnce() throws Exception {
        postThirty();
        Activity feed = Screens.open(ForumFeedActivity.class, new Intent(Forum.context(), ForumFeedActivity.class).putExtra("searchText", "Post"));
        ListView list = feed.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 10, 5000);
        // With the backend stopped, scrolling to the end makes the next page request fail.
        backend.stop();
        Forum.scrollToEnd(list);
        // Reads the feed's private loadMoreView field; the footer must hide again after the failed
        // load.
        View footer = ReflectionHelpers.getField(feed, "loadMoreView");
        Screens.waitFor(() -> footer.getVisibility() == View.GONE, 5000);
        backend = TestSession.startBackend();
        // The restarted backend starts empty, so the thirty posts are created again before the
        // next page is asked for.
        postThirty();
        stopAtTheEndTwice(list, 20);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < Forum.rows(list); i++) {
            titles.add(((ForumPost) list.getItemAtPosition(i + list.getHeaderViewsCount())).title);
        }
        List<String> expected = new ArrayList<>();
        // Newest first, the expected titles run from Post 29 down to Post 10: the first page of
        // ten plus exactly one more, with neither repeated.
        for (int i = 29; i >= 10; i--) {
            expected.add("Post " + i);
        }
        assertEquals(expected, titles);
    }

    @Test
    public void stoppingAtTheEndOfOnesPostsAgainWhileAPageLoadsFetchesItOnce() throws Exception {
        postThirty();
        // The profile opens on the current user through the profile extra.
        Activity profile = Screens.open(ForumUserProfileActivity.class, new Intent(Forum.context(), ForumUserProfileActivity.class).putExtra("profile", MyApplication.user));
        ListView list = profile.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 4, 5000);
        stopAtTheEndTwice(list, 7);

        // The count must settle at seven even after the pause in stopAtTheEndTwice, so the second
        // stop did not fetch the same page again.
        assertEquals(7, Forum.rows(list));
    }

    /**
     * The user scrolls the list to its end and lets go twice before the page asked for arrives,
     * then the rows settle once there are at least the given number.
     */
    private static void stopAtTheEndTwice(ListView list, int rows) throws InterruptedException {
        list.setSelection(list.getCount() - 1);
        Screens.idle();
        // Reads AbsListView's private mOnScrollListener field to reach the screen's listener
        // directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.waitFor(() -> Forum.rows(list) >= rows, 5000);
        // The pause gives any duplicate page time to arrive before the caller counts rows.
        Thread.sleep(300);
        Screens.idle();
    }

    /**
     * Signs Ana in and creates Post 0 to Post 29; called once per backend instance.
     */
    private static void postThirty() {
        Forum.member("ana@example.com", "Ana");
        for (int i = 0; i < 30; i++) {
            Forum.post("Post " + i, true);
        }
    }

    @Test
    public void stoppingAtTheEndOfTheStoriesAgainWhileAPageLoadsSkipsNoPage() throws Exception {
        // Twenty-one authors each post a story, so the strip's author list spans a first page of
        // ten and then two more pages.
        for (int i = 0; i < 21; i++) {
            Forum.member("author" + i + "@example.com", "Author " + i);
            WebService.getInstance().createForumStory(Forum.context(), Forum.picture(), null, 0, "Hi", "mid", "red", "med");
        }
        Activity home = Screens.open(ForumHomeActivity.class);
        RecyclerView strip = home.findViewById(R.id.StoriesRecyclerView);
        StoriesAdapter stories = (StoriesAdapter) strip.getAdapter();
        Screens.waitFor(() -> stories.forumStoryList.userIds.size() == 10, 5000);
        // Two stops before the second page arrives, then one more after it: if the repeated stop
        // had moved the page offset twice, a page would be skipped and 21 would never be reached.
        stopAtTheEnd(strip, 2);
        Screens.waitFor(() -> stories.forumStoryList.userIds.size() > 10, 5000);
        stopAtTheEnd(strip, 1);

        Screens.waitFor(() -> stories.forumStoryList.userIds.size() == 21, 5000);
    }

    /** The user scrolls the strip to its end and lets go, the given number of times in a row. */
    private static void stopAtTheEnd(RecyclerView strip, int times) throws InterruptedException {
        // After the scroll, the last item must actually be visible before the idle state is
        // delivered.
        strip.scrollToPosition(strip.getAdapter().getItemCount() - 1);
        Forum.waitWhileTimePasses(() -> ((LinearLayoutManager) strip.getLayoutManager()).findLastVisibleItemPosition() == strip.getAdapter().getItemCount() - 1);
        // Reads RecyclerView's private mScrollListener field to reach the strip's listener
        // directly.
        RecyclerView.OnScrollListener listener = ReflectionHelpers.getField(strip, "mScrollListener");
        for (int i = 0; i < times; i++) {
            listener.onScrollStateChanged(strip, RecyclerView.SCROLL_STATE_IDLE);
        }
    }

    @Test
    public void aStoryDeleteThatFailsHidesTheProgress() throws Exception {
        Forum.member("ana@example.com", "Ana");
        WebService.getInstance().createForumStory(Forum.context(), Forum.picture(), null, 0, "Hi", "mid", "red", "med");
        // The stories are read through WebService and passed to the story screen as a serializable
        // list with a starting index.
        List<ForumStory> stories = new ForumStoryList(WebService.getInstance().forumGetStories(Forum.context(), null, null, null, 0)).getAllStories();
        Activity story = Screens.open(ForumStoryActivity.class, new Intent(Forum.context(), ForumStoryActivity.class)
                .putExtra("index", 0).putExtra("stories", new ArrayList<>(stories)));
        // deleted meanwhile from another screen
        WebService.getInstance().forumDeletePost(Forum.context(), stories.get(0).id);
        // Deleting a story that is already gone must show the error toast and leave the progress
        // dialog hidden.
        Forum.tap(story, "Delete");
        Forum.confirm();

        Screens.waitFor(() -> "Error, please try again.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMemberReportsAPostOnceTheyChooseWhy() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Squat form", true);
        Forum.member("ben@example.com", "Ben");
        Activity feed = Screens.open(ForumFeedActivity.class, new Intent(Forum.context(), ForumFeedActivity.class).putExtra("searchText", "squat"));
        ListView list = feed.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 1, 5000);
        Forum.row(list, 0).findViewById(R.id.ForumRowReportButton).performClick();
        Activity report = Screens.follow(feed, 2000);
        // Reporting without a reason must be refused with a toast; after Bullying is chosen the
        // report goes through and the screen finishes.
        Forum.tap(report, "Report");
        assertEquals("Please choose why you are reporting this post.", ShadowToast.getTextOfLatestToast());
        Screens.click(report, R.id.ForumReportPostBullying);
        Forum.tap(report, "Report");

        Screens.waitFor(report::isFinishing, 5000);
        assertEquals("Thanks for reporting this post.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLargeStoryCaptionIsShownAsLargeAsItWasPreviewed() {
        Forum.member("ana@example.com", "Ana");
        WebService.getInstance().createForumStory(Forum.context(), Forum.picture(), null, 0, "Big news", "top", "white", "lge");
        List<ForumStory> stories = new ForumStoryList(WebService.getInstance().forumGetStories(Forum.context(), null, null, null, 0)).getAllStories();

        Activity story = Screens.open(ForumStoryActivity.class, new Intent(Forum.context(), ForumStoryActivity.class)
                .putExtra("index", 0).putExtra("stories", new ArrayList<>(stories)));

        // The top caption's text size in pixels must equal 28sp converted with this screen's
        // display metrics, within 0.01.
        float large = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28, story.getResources().getDisplayMetrics());
        assertEquals(large, ((TextView) story.findViewById(R.id.ForumStoryTextLabelTop)).getTextSize(), 0.01f);
    }

    @Test
    public void aStoryPictureShowsItsCaptionThoughMemoryIsReclaimedWhileItLoads() throws Exception {
        Forum.member("ana@example.com", "Ana");
        WebService.getInstance().createForumStory(Forum.context(), Forum.picture(), null, 0, "Hello", "top", "white", "sml");
        List<ForumStory> stories = new ForumStoryList(WebService.getInstance().forumGetStories(Forum.context(), null, null, null, 0)).getAllStories();
        // a picture seen for the first time, not one an earlier test left in the loader's memory
        Picasso.with(Forum.context()).invalidate(stories.get(0).image);

        Activity story = Screens.open(ForumStoryActivity.class, new Intent(Forum.context(), ForumStoryActivity.class)
                .putExtra("index", 0).putExtra("stories", new ArrayList<>(stories)));
        // Garbage is collected right after the screen opens, while the picture is still loading;
        // the caption must still appear.
        System.gc();

        Forum.waitWhileTimePasses(() -> Screens.texts(story).contains("Hello"));
    }

    @Test
    public void aMemberPostsAStoryWithACaptionViewsTheStoriesInTurnAndDeletesTheirs() throws Exception {
        Forum.member("ana@example.com", "Ana");
        WebService.getInstance().createForumStory(Forum.context(), Forum.picture(), null, 0, "Hi from Ana", "top", "white", "sml");
        Forum.member("ben@example.com", "Ben");
        Forum.allowPicker();
        // Built directly so a typed controller is kept for comeBack later.
        ActivityController<ForumHomeActivity> home = Robolectric.buildActivity(ForumHomeActivity.class).setup();
        RecyclerView strip = home.get().findViewById(R.id.StoriesRecyclerView);
        Screens.waitFor(() -> Screens.texts(home.get()).contains("Ana"), 5000);
        // The first item of the strip opens the story creation screen.
        strip.getChildAt(0).performClick();
        Activity create = Screens.follow(home.get(), 2000);
        Forum.pick(create, "Choose Photo", Forum.imageFile());
        Screens.click(create, R.id.ForumCreateStoryAddTextContainer);
        ((EditText) create.findViewById(R.id.ForumCreateStoryTextView)).setText("Leg day");
        Forum.tap(create, "Done");
        // Bottom alignment puts the caption in the bottom label that is checked once the story is
        // viewed.
        Screens.click(create, R.id.ForumCreateStoryImageViewAlignmentBottom);
        Forum.tap(create, "Post");
        Screens.waitFor(create::isFinishing, 5000);

        Forum.comeBack(home);
        Screens.waitFor(() -> Screens.texts(home.get()).contains("Ben"), 5000);
        // Ben's own story is found by its author name among the strip's children and opened.
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (Forum.find(strip.getChildAt(i), "Ben") != null) {
                strip.getChildAt(i).performClick();
            }
        }
        Activity story = Forum.follow(home.get()).get();
        TextView caption = story.findViewById(R.id.ForumStoryTextLabelBottom);
        Forum.waitWhileTimePasses(() -> caption.isShown() && caption.getText().toString().equals("Leg day"));
        // Next moves on to Ana's story, and both stories passed to the screen must then be marked
        // read.
        Forum.tap(story, "Next");
        Forum.waitWhileTimePasses(() -> Screens.texts(story).contains("Hi from Ana"));
        List<ForumStory> stories = (List<ForumStory>) story.getIntent().getSerializableExtra("stories");
        assertTrue(DataManager.getSharedInstance(story).isRead(stories.get(0)) && DataManager.getSharedInstance(story).isRead(stories.get(1)));

        // Previous returns to Ben's story, so the delete removes his and leaves only Ana's on the
        // backend.
        Forum.tap(story, "Previous");
        Forum.tap(story, "Delete");
        Forum.confirm();
        Screens.waitFor(story::isFinishing, 5000);
        assertEquals("Ana", new ForumStoryList(WebService.getInstance().forumGetStories(story, null, null, null, 0)).getAllStories().get(0).authorUsername);
        assertEquals(1, new ForumStoryList(WebService.getInstance().forumGetStories(story, null, null, null, 0)).getAllStories().size());
    }
}
