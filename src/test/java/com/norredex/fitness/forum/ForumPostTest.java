package com.norredex.fitness.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.forum.ForumFeedActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumPostTest {

    private Backend backend;

    @Before
    public void start() {
        backend = TestSession.startBackend();
        ForumPostActivity.FINISH_ON_RESUME = false;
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
        Screens.waitFor(() -> Screens.texts(home).contains("GENERAL"), 5000);
        Screens.click(home, R.id.HomeFeaturedContainer);
        ActivityController<Activity> feed = Forum.follow(home);
        Forum.tap(feed.get(), "New post");
        Activity create = Screens.follow(feed.get(), 2000);
        ((EditText) create.findViewById(R.id.ForumCreatePostTitle)).setText("Squat form");
        Screens.click(create, R.id.ForumCreatePostCategory);
        Forum.choose("General");
        Screens.click(create, R.id.ForumCreatePostUploadImage);
        Forum.pick(create, "Choose Photo", Forum.imageFile());
        Forum.tap(create, "Post");
        Screens.waitFor(create::isFinishing, 5000);
        return feed;
    }

    /** The post the feed of a search lists first, opened by a tap. */
    private ActivityController<Activity> openPost(String search) throws Exception {
        Activity feed = Screens.open(ForumFeedActivity.class, new Intent(Forum.context(), ForumFeedActivity.class).putExtra("searchText", search));
        ListView list = feed.findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) > 0, 5000);
        Forum.tapRow(list, 0);
        return Forum.follow(feed);
    }

    @Test
    public void aMemberPostsAPictureFromTheFeed() throws Exception {
        postFromTheFeed();

        JSONObject post = Forum.posts("Squat").optJSONObject(0);
        assertEquals("fc1", post.optString("category_id"));
        assertTrue(post.optString("image"), post.optString("image").endsWith(".jpg"));
        assertTrue(post.optJSONObject("image_size").optInt("height") > 0);
    }

    @Test
    public void afterPostingFromTheFeedThePostOpenedNextStaysOpen() throws Exception {
        ActivityController<Activity> feed = postFromTheFeed();
        Forum.comeBack(feed);
        ListView list = feed.get().findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 1, 5000);
        Forum.tapRow(list, 0);

        assertFalse(Forum.follow(feed.get()).get().isFinishing());
    }

    @Test
    public void editingAVideoPostShowsItsVideo() throws Exception {
        Forum.member("ana@example.com", "Ana");
        File clip = new File(Forum.context().getCacheDir(), "clip.mp4");
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
        ForumPost post = new ForumPost();
        post.title = "Clip";
        JSONObject answer = WebService.getInstance().createForumPost(Forum.context(), post, null, Uri.fromFile(clip), 3, Forum.category("fc1"), true);
        WebService.getInstance().forumUploadVideoToVimeo(Forum.context(), answer.optString("video_upload_endpoint"), Uri.fromFile(clip));
        ActivityController<Activity> postScreen = openPost("Clip");
        Forum.tap(postScreen.get(), "Edit");
        Activity edit = Screens.follow(postScreen.get(), 2000);

        assertNotNull(((PlayerView) edit.findViewById(R.id.video_view)).getPlayer());
    }

    @Test
    public void deletingACommentAfterPagingLeavesTheOthersOnce() throws Exception {
        Forum.member("ana@example.com", "Ana");
        Forum.post("Busy", true);
        String id = Forum.posts("Busy").optJSONObject(0).optString("id");
        for (int i = 0; i < 11; i++) {
            WebService.getInstance().forumCreateComment(Forum.context(), id, "Comment " + i);
        }
        ListView list = openPost("Busy").get().findViewById(R.id.ListView);
        Screens.waitFor(() -> Forum.rows(list) == 10, 5000);
        Forum.scrollToEnd(list);
        Screens.waitFor(() -> Forum.rows(list) == 11, 5000);
        Forum.row(list, 0).findViewById(R.id.ForumPostCommentDeleteButton).performClick();
        Forum.confirm();

        Screens.waitFor(() -> Forum.rows(list) == 10 && !comments(list).contains("Comment 0"), 5000);
    }

    private static String comments(ListView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < Forum.rows(list); i++) {
            texts.append(((ForumPostComment) list.getItemAtPosition(i + list.getHeaderViewsCount())).text).append('\n');
        }
        return texts.toString();
    }
}
