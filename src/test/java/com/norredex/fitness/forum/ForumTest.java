package com.norredex.fitness.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.Screens;
import com.norredex.fitness.TestSession;
import com.norredex.fitness.activities.forum.ForumHomeActivity;
import com.norredex.fitness.activities.forum.ForumRegisterActivity;
import com.norredex.fitness.activities.forum.ForumWelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForumTest {

    private Backend backend;

    @Before
    public void start() {
        backend = TestSession.startBackend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void aUserJoinsTheForumWithANameAndAPhoto() throws Exception {
        TestSession.signUp("join@example.com");
        Forum.allowPicker();
        Activity welcome = Screens.open(ForumWelcomeActivity.class);
        Forum.tap(welcome, "Continue");
        Activity register = Screens.follow(welcome, 2000);
        ((EditText) register.findViewById(R.id.ForumRegisterDisplayName)).setText("Sam L");
        Screens.click(register, R.id.ForumRegisterUploadButton);
        Forum.pick(register, "Choose from Library", Forum.imageFile());
        Forum.tap(register, "Save");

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
        assertTrue(!MyApplication.user.isForumRegistered());
    }
}
