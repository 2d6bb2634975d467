/*
 * Robolectric tests that drive the forum's post screens against a backend started before each test
 * and stopped after it, then check results both on screen and through WebService queries. Each
 * test sets up members and posts through the Forum helper, then moves through the activities in
 * the order a user would: home, feed or search, post screen, then create or edit. Asynchronous
 * loads are awaited with timeouts rather than asserted at once. Two private routes,
 * postFromTheFeed and openPost, are shared by several tests, and comments and likes read list
 * contents and reaction counts back out.
 */
package com.norredex.fitness.forum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.EditText;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.forum.ForumCreatePostActivity;
import com.norredex.fitness.activities.forum.ForumHomeActivity;
import com.norredex.fitness.activities.forum.ForumPostActivity;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumPostComment;
import com.norredex.fitness.utils.WebService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import backend.Backend;

/**
 * NATIVE graphics mode makes Robolectric draw with real graphics rather than no-op rendering.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumPostTest {

    /**
     * Each test has its own backend, assigned in start and closed in stop; this class never
     * reassigns it mid-test.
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

    /** From the forum home, the featured category's feed, New post: a titled post with a picture. */
    private ActivityController<Activity> postFromTheFeed() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.allowPicker();
        Activity home = Screens.open(ForumHomeActivity.class);
        // The featured container is clicked only after the GENERAL category text appears, so the
        // click acts on loaded content.
        Screens.waitFor(() -> Screens.texts(home).contains("GENERAL"), 5000);
        Screens.click(home, R.id.HomeFeaturedContainer);
        // A controller is returned instead of an Activity so the caller can later bring the feed
        // back to the foreground with Forum.comeBack, as
        // afterPostingFromTheFeedThePostOpenedNextStaysOpen does.
        ActivityController<Activity> feed = Forum.follow(home);
        Forum.tap(feed.get(), "New post");
        Activity create = Screens.follow(feed.get(), 2000);
        ((EditText) create.findViewById(R.id.ForumCreatePostTitle)).setText("Squat form");
        Screens.click(create, R.id.ForumCreatePostCategory);
        Forum.choose("General");
        Screens.click(create, R.id.ForumCreatePostUploadImage);
        Forum.pick(create, "Choose Photo", Forum.imageFile());
        Forum.tap(create, "Post");
        // The create screen finishing is taken as the sign that the post was sent; the feed
        // controller is still live for the caller.
        Screens.waitFor(create::isFinishing, 5000);
        return feed;
    }

    /** From the forum home, a search: the post its feed lists first, opened by a tap. */
    private ActivityController<Activity> openPost(String search) throws Exception {
        // The post screen comes back as a controller so a test can resume it after an edit and
        // check whether it finishes.
        Activity home = Screens.open(ForumHomeActivity.class);
        Screens.waitFor(() -> Screens.texts(home).contains("GENERAL"), 5000);
        EditText searchText = home.findViewById(R.id.ForumHomeSearch);
        searchText.setText(search);
        // Delivers the keyboard's search action to the field, which starts the feed followed on
        // the next line.
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity feed = Screens.follow(home, 2000);
        ListView list = feed.findViewById(R.id.ListView);
        // The first row is tapped only once at least one search result has loaded.
        Screens.waitFor(() -> Forum.rows(list) > 0, 5000);
        Forum.tapRow(list, 0);
        return Forum.follow(feed);
    }

    @Test
    public void aMemberPostsAPictureFromTheFeed() throws Exception {
        postFromTheFeed();

        // The post must be filed under the category id expected for General, and its image stored
        // as a .jpg with a positive recorded height.
        JSONObject post = Forum.posts("Squat").optJSONObject(0);
        assertEquals("fc1", post.optString("category_id"));
        // The image URL doubles as the failure message, so a wrong extension shows the actual
        // value.
        assertTrue(post.optString("image"), post.optString("image").endsWith(".jpg"));
        assertTrue(post.optJSONObject("image_size").optInt("height") > 0);
    }

    @Test
    public void aMemberPostsAVideoMuted() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.allowPicker();
        // Distinct video and sound bytes let the test tell which track reached the server: after
        // muting, the stored file must equal the video bytes {1, 2, 3, 4} alone, with no {5, 6}
        // from the sound.
        byte[] video = {1, 2, 3, 4}, sound = {5, 6};
        Uri clip = Forum.videoFile(video, sound);
        Screens.waitFor(() -> Screens.texts(Screens.open(ForumHomeActivity.class)).contains("GENERAL"), 5000);
        Activity create = Screens.open(ForumCreatePostActivity.class);
        ((EditText) create.findViewById(R.id.ForumCreatePostTitle)).setText("Clip");
        Screens.click(create, R.id.ForumCreatePostCategory);
        Forum.choose("General");
        Screens.click(create, R.id.ForumCreatePostUploadImage);
        Forum.pick(create, "Choose Video", clip);
        // The mute button is clicked only once it is shown, after the picked video is in place.
        Screens.waitFor(() -> create.findViewById(R.id.ForumCreatePostMuteButton).isShown(), 5000);
        Screens.click(create, R.id.ForumCreatePostMuteButton);
        Forum.tap(create, "Post");
        // Longer timeout than the picture post, since the video must also be uploaded before the
        // screen finishes.
        Screens.waitFor(create::isFinishing, 10000);

        // the post's video is its HLS address; the uploaded file is kept beside it
        String url = Forum.posts("Clip").optJSONObject(0).optString("video").replace(".m3u8", ".mp4");
        // Reading the .mp4 beside the HLS address and comparing it byte for byte checks that the
        // muted upload carried exactly the video track.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    @Test
    public void aMemberEditsAndDeletesTheirPost() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Squat form", true);
        ActivityController<Activity> post = openPost("Squat");
        Forum.tap(post.get(), "Edit");
        Activity edit = Screens.follow(post.get(), 2000);
        ((EditText) edit.findViewById(R.id.ForumCreatePostTitle)).setText("Squat depth");
        Forum.tap(edit, "Post");
        Screens.waitFor(edit::isFinishing, 5000);
        // The post screen is expected to finish itself when resumed after a successful edit; the
        // new title is then checked on the backend.
        Forum.comeBack(post);
        assertTrue(post.get().isFinishing());
        assertEquals("Squat depth", Forum.posts("Squat").optJSONObject(0).optString("title"));

        // A second search opens the renamed post afresh, since the first post screen has finished;
        // "Squat" still matches "Squat depth".
        Activity again = openPost("Squat").get();
        Forum.tap(again, "Delete");
        Forum.confirm();
        Screens.waitFor(again::isFinishing, 5000);
        assertEquals(0, Forum.posts("Squat").length());
    }

    @Test
    public void aMemberCommentsThenEditsAndDeletesTheComment() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Squat form", true);
        ActivityController<Activity> post = openPost("Squat");
        Forum.tap(post.get(), "Comment");
        Activity create = Screens.follow(post.get(), 2000);
        // An empty comment must be refused with a toast and the screen kept open, so the text can
        // then be filled in and sent.
        Forum.tap(create, "Send");
        assertEquals("Please fill in your comment.", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.ForumCreateCommentText)).setText("Nice");
        Forum.tap(create, "Send");
        Screens.waitFor(create::isFinishing, 5000);
        Forum.comeBack(post);
        ListView list = post.get().findViewById(R.id.ListView);
        // comments joins each text with a trailing newline, so "Nice\n" means exactly one comment.
        Screens.waitFor(() -> comments(list).equals("Nice\n"), 5000);

        Forum.row(list, 0).findViewById(R.id.ForumPostCommentEditButton).performClick();
        Activity edit = Screens.follow(post.get(), 2000);
        ((EditText) edit.findViewById(R.id.ForumCreateCommentText)).setText("Nicer");
        Forum.tap(edit, "Send");
        Screens.waitFor(edit::isFinishing, 5000);
        Forum.comeBack(post);
        Screens.waitFor(() -> comments(list).equals("Nicer\n"), 5000);
        // After an edit, the comment's text view must start with an "(edited" marker.
        assertTrue(((TextView) Forum.row(list, 0).findViewById(R.id.ForumPostCommentText)).getText().toString().startsWith("(edited"));

        Forum.row(list, 0).findViewById(R.id.ForumPostCommentDeleteButton).performClick();
        Forum.confirm();
        Screens.waitFor(() -> Forum.rows(list) == 0, 5000);
    }

    @Test
    public void aMemberLikesAndUnlikesAPostAndAComment() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Squat form", true);
        // Ana comments on her own post through WebService before Ben signs in, so Ben then likes
        // someone else's post and comment.
        WebService.getInstance().forumCreateComment(Forum.context(), Forum.posts("Squat").optJSONObject(0).optString("id"), "Nice");
        Forum.member("ben@example.com", "Ben");
        Activity post = openPost("Squat").get();
        ListView list = post.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 1, 5000);
        // Both likes are sent before any waiting; the screen must then show UNLIKE and a count of
        // 1 likes, and the backend must agree.
        Forum.tap(post, "LIKE");
        Forum.row(list, 0).findViewById(R.id.ForumPostCommentLikeButton).performClick();
        Screens.waitFor(() -> Screens.texts(post).containsAll(List.of("UNLIKE", "1 likes")), 5000);
        assertEquals(1, likes(Forum.posts("Squat").optJSONObject(0)));

        // Undoing both likes must bring the label back to LIKE and the counts to zero.
        Forum.tap(post, "UNLIKE");
        Forum.row(list, 0).findViewById(R.id.ForumPostCommentLikeButton).performClick();
        Screens.waitFor(() -> Screens.texts(post).containsAll(List.of("LIKE", "0 likes")), 5000);
        assertEquals(0, likes(Forum.posts("Squat").optJSONObject(0)));
    }

    private static int likes(JSONObject item) {
        // Reads the count under reaction key "1"; optJSONObject returns null for a missing key, so
        // an item without that reaction makes this throw NullPointerException.
        return item.optJSONObject("reactions").optJSONObject("1").optInt("count");
    }

    @Test
    public void afterPostingFromTheFeedThePostOpenedNextStaysOpen() throws Exception {
        ActivityController<Activity> feed = postFromTheFeed();
        Forum.comeBack(feed);
        ListView list = feed.get().findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 1, 5000);
        Forum.tapRow(list, 0);

        // After the feed resumes from posting, the post opened from its single row must not finish
        // on its own.
        assertFalse(Forum.follow(feed.get()).get().isFinishing());
    }

    @Test
    public void editingAVideoPostShowsItsVideo() throws Exception {
        Forum.member("ana@example.com", "Ana");
        File clip = new File(Forum.context().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        ForumPost post = new ForumPost();
        post.title = "Clip";
        // The video post is built through WebService instead of the screens: the post is created
        // with a file Uri, then the file goes to the upload endpoint named in the answer.
        JSONObject answer = WebService.getInstance().createForumPost(Forum.context(), post, null, Uri.fromFile(clip), 3, Forum.category("fc1"), true);
        WebService.getInstance().forumUploadVideoToVimeo(Forum.context(), answer.optString("video_upload_endpoint"), Uri.fromFile(clip));
        ActivityController<Activity> postScreen = openPost("Clip");
        Forum.tap(postScreen.get(), "Edit");
        Activity edit = Screens.follow(postScreen.get(), 2000);

        // Opening the edit screen of a video post must attach a player to its PlayerView.
        assertNotNull(((PlayerView) edit.findViewById(R.id.video_view)).getPlayer());
    }

    @Test
    public void deletingACommentAfterPagingLeavesTheOthersOnce() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Busy", true);
        String id = Forum.posts("Busy").optJSONObject(0).optString("id");
        // Eleven comments are one more than the first page of ten, so the last one arrives only
        // after scrolling to the end.
        for (int i = 0; i < 11; i++) {
            WebService.getInstance().forumCreateComment(Forum.context(), id, "Comment " + i);
        }
        ListView list = openPost("Busy").get().findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 10, 5000);
        Forum.scrollToEnd(list);
        Screens.waitFor(() -> Forum.rows(list) == 11, 5000);
        Forum.row(list, 0).findViewById(R.id.ForumPostCommentDeleteButton).performClick();
        Forum.confirm();

        // After the first comment is deleted exactly ten must remain, without Comment 0; a delete
        // that re-added pages already shown would leave more than ten.
        Screens.waitFor(() -> Forum.rows(list) == 10 && !comments(list).contains("Comment 0"), 5000);
    }

    @Test
    public void stoppingAtTheEndAgainWhileCommentsLoadFetchesTheNextPageOnce() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Busy", true);
        String id = Forum.posts("Busy").optJSONObject(0).optString("id");
        StringBuilder expected = new StringBuilder();
        // Thirty comments, but only the first two pages of ten, Comment 0 to Comment 19, are
        // expected after one fetch past the first page.
        for (int i = 0; i < 30; i++) {
            WebService.getInstance().forumCreateComment(Forum.context(), id, "Comment " + i);
            expected.append(i < 20 ? "Comment " + i + "\n" : "");
        }
        ListView list = openPost("Busy").get().findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 10, 5000);
        list.setSelection(list.getCount() - 1);
        Screens.idle();
        // Reads AbsListView's private mOnScrollListener field to reach the listener the screen
        // set, so idle states can be delivered directly.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        // Two idle events in a row stand for the user stopping at the end twice before the next
        // page arrives.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Screens.waitFor(() -> Forum.rows(list) >= 20, 5000);
        // The pause and idle give a second, duplicate fetch time to land before the rows are
        // compared.
        Thread.sleep(300);
        Screens.idle();

        // Exactly Comment 0 to Comment 19, each once: one extra page, not two or a repeat.
        assertEquals(expected.toString(), comments(list));
    }

    @Test
    public void aPostScreenOpenedWithoutAPostStaysOpen() {
        Forum.member("ana@example.com", "Ana");

        // Opened with no post in its intent, the post screen must still not finish itself.
        assertFalse(Screens.open(ForumPostActivity.class).isFinishing());
    }

    @Test
    public void deletesThatFailHideTheProgress() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Squat form", true);
        String id = Forum.posts("Squat").optJSONObject(0).optString("id");
        WebService.getInstance().forumCreateComment(Forum.context(), id, "Nice");
        Activity post = openPost("Squat").get();
        ListView list = post.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 1, 5000);
        // the post and its comment were deleted meanwhile from another screen
        WebService.getInstance().forumDeletePost(Forum.context(), id);
        // Deleting a comment whose post is gone must fail with the error toast and leave the
        // progress dialog hidden.
        Forum.row(list, 0).findViewById(R.id.ForumPostCommentDeleteButton).performClick();
        Forum.confirm();
        Screens.waitFor(() -> "Error, please try again.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the toast makes the next wait see the toast from the post delete, not the one
        // left by the comment delete.
        ShadowToast.reset();
        Forum.tap(post, "Delete");
        Forum.confirm();
        Screens.waitFor(() -> "Error, please try again.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String comments(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < Forum.rows(list); i++) {
            // getItemAtPosition counts header views first, so each index is shifted by
            // getHeaderViewsCount to reach the comments; an empty list gives an empty string and
            // one comment "Nice" gives "Nice\n".
            texts.append(((ForumPostComment) list.getItemAtPosition(i + list.getHeaderViewsCount())).text).append('\n');
        }
        return texts.toString();
    }
}
