/*
 * Shows one forum member's profile: a header with name, picture, join year and a follow button,
 * and below it a list that shows the member's posts as three thumbnails per row, or their
 * followers, or the people they follow. onCreate reads the User from the "profile" extra, builds
 * the list with a header and a load-more footer, selects the posts section and calls setupUser.
 * setupUser loads posts and stories for any member, and followers and following only on the
 * signed-in user's own profile. Each load runs a web request on a new thread and passes the JSON
 * to a complete method on the main thread, which replaces the section's list for page 0 and
 * appends to it otherwise. Each section has its own page counter and no-more flag, and the single
 * loadingMore flag blocks a second scroll-triggered page while one is loading.
 */
package com.norredex.fitness.activities.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.model.forum.ForumStoryList;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumUserProfileActivity extends BaseNavBarActivity {

    private ListView listView;
    private ForumUserProfileAdapter adapter;

    private TextView userName;
    private ImageView userImage;
    private ImageView userImageBorder;
    private TextView userSubTitle;
    private TextView postsButton;
    private TextView followingButton;
    private TextView followersButton;
    private Button followUnfollowButton;
    private View selector;
    private View editProfileButton;

    /**
     * The member being shown, taken from the intent. followUnfollow and onResume change its
     * following flag, name and picture in place, and every request uses its id.
     */
    private User profile;
    private List<ForumPost> posts = new ArrayList<>();
    private List<User> following = new ArrayList<>();
    private List<User> followers = new ArrayList<>();

    /**
     * The last page requested in each section. loadMorePosts raises the selected one, a failed
     * page lowers it again, and onResume resets all three to 0 before reloading.
     */
    protected int currentPage = 0;
    protected int followersPage = 0;
    protected int followingPage = 0;
    /**
     * Set when a page in that section returns code 1 with no items, and cleared whenever page 0 of
     * that section is requested; the scroll listener stops paging while it is set.
     */
    protected boolean hasNoMoreToLoad = false;
    protected boolean hasNoMoreFollowersToLoad = false;
    protected boolean hasNoMoreFollowingToLoad = false;
    /**
     * Set by loadMorePosts and cleared only when a page above 0 completes; page-0 loads leave it
     * unchanged.
     */
    protected boolean loadingMore = false;
    private View loadMoreView;

    /**
     * Empty until stories arrive, so the picture border stays hidden and showForumStories does
     * nothing.
     */
    private ForumStoryList forumStoryList = new ForumStoryList();

    /**
     * Serves whichever list the selected section button picks, using a three-thumbnail row layout
     * for posts and a single-user row layout otherwise.
     */
    private class ForumUserProfileAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        protected LayoutInflater inflater;

        public ForumUserProfileAdapter(final Context c)
        {
            super();
            this.inflater = LayoutInflater.from(c);
        }

        /**
         * postsButton is null until onCreate has found the header views, and in that case posts is
         * returned.
         */
        private List getArray()
        {
            if (postsButton == null) { return posts; }
            if (postsButton.isSelected()) { return posts; }
            if (followersButton.isSelected()) { return followers; }
            return following;
        }

        @Override
        public int getCount()
        {
            // Example: 7 posts give ceil(7/3) = 3 rows, the last holding one post. Followers and
            // following get one row per user.
            if (postsButton != null && postsButton.isSelected()) {
                // Posts are shown three per row
                return (int) Math.ceil(((double) posts.size())/((double) 3));
            }
            return getArray().size();
        }

        @Override
        public Object getItem(int i) {
            return getArray().get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Two view types, 0 for post rows and 1 for user rows, so the ListView only passes back a
         * recycled view that has the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (postsButton.isSelected()) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (postsButton.isSelected()) {
                if (v == null) {
                    v = inflater.inflate(R.layout.row_user_profile_posts, parent, false);
                }
                final ImageView postImage1 = (ImageView)v.findViewById(R.id.ForumUserProfileRowPost1);
                final ImageView postImage2 = (ImageView)v.findViewById(R.id.ForumUserProfileRowPost2);
                final ImageView postImage3 = (ImageView)v.findViewById(R.id.ForumUserProfileRowPost3);
                // Row 2 covers posts 6, 7 and 8. The tags let showUserProfilePost find the post
                // when a thumbnail is tapped.
                int startIndex = position*3;
                postImage1.setTag(startIndex);
                postImage2.setTag(startIndex+1);
                postImage3.setTag(startIndex+2);
                final View postContainer2 = v.findViewById(R.id.ForumUserProfileRowPost2Container);
                final View postContainer3 = v.findViewById(R.id.ForumUserProfileRowPost3Container);
                // getCount rounds up, so each row's start index is below posts.size() and the
                // first slot always has a post.
                ForumPost post1 = posts.get(startIndex);
                // convertView may be a recycled row, so old bitmaps are cleared before the new
                // images are set.
                postImage1.setImageBitmap(null);
                postImage2.setImageBitmap(null);
                postImage3.setImageBitmap(null);
                // Empty slots are INVISIBLE, so they keep their width. A slot is made VISIBLE again
                // once a post exists for it.
                postContainer2.setVisibility(View.INVISIBLE);
                postContainer3.setVisibility(View.INVISIBLE);
                UserInterfaceUtils.safeSetImage(ForumUserProfileActivity.this, postImage1, post1.image);
                // Example: with 7 posts, row 2 starts at 6, both checks fail, and slots 2 and 3
                // stay invisible.
                if (posts.size() > startIndex+1) {
                    ForumPost post2 = posts.get(startIndex+1);
                    postContainer2.setVisibility(View.VISIBLE);
                    UserInterfaceUtils.safeSetImage(ForumUserProfileActivity.this, postImage2, post2.image);
                }
                if (posts.size() > startIndex+2) {
                    ForumPost post3 = posts.get(startIndex+2);
                    postContainer3.setVisibility(View.VISIBLE);
                    UserInterfaceUtils.safeSetImage(ForumUserProfileActivity.this, postImage3, post3.image);
                }
            } else {
                if (v == null) {
                    v = inflater.inflate(R.layout.row_user_profile_followers, parent, false);
                }
                // User rows show only the name and picture; the follower-count text is cleared.
                User user = (User) getArray().get(position);
                final TextView title = (TextView)v.findViewById(R.id.ForumUserProfileRowTitle);
                final TextView followers = (TextView)v.findViewById(R.id.ForumUserProfileRowFollowers);
                final ImageView image = (ImageView)v.findViewById(R.id.ForumUserProfileRowImage);
                title.setText(user.forumDisplayName);
                UserInterfaceUtils.safeSetImage(ForumUserProfileActivity.this, image, user.forumProfilePicture);
                followers.setText("");
            }
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps on post rows are not handled here; the thumbnails go to showUserProfilePost
            // instead.
            if (!postsButton.isSelected()) {
                // Skip the list header
                position--;
                List list = followers;
                if (followingButton.isSelected()) list = following;
                // The bounds check drops the header, which becomes -1, and the load-more footer,
                // which is one past the end. A tapped user opens another instance of this activity
                // showing that user.
                if (position >= 0 && position < list.size()) {
                    User item = (User) list.get(position);
                    Intent intent = new Intent(ForumUserProfileActivity.this, ForumUserProfileActivity.class);
                    intent.putExtra("profile", item);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_user_profile);

        // The adapter is also the click listener, and the header and footer are added around it.
        listView = (ListView)findViewById(R.id.ListView);
        adapter = new ForumUserProfileAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.header_forum_user_profile, null);
        listView.addHeaderView(header);

        setupInfiniteScroll();

        // These views belong to the list header, and findViewById reaches them because ListView
        // also searches its header views.
        userName = (TextView)findViewById(R.id.ForumUserProfileUserName);
        userImage = (ImageView)findViewById(R.id.ForumUserProfileUserImage);
        userImageBorder = (ImageView)findViewById(R.id.ForumUserProfileUserImageBorder);
        userSubTitle = (TextView)findViewById(R.id.ForumUserProfileUserSubTitle);
        postsButton = (TextView)findViewById(R.id.ForumUserProfilePostsButton);
        followingButton = (TextView)findViewById(R.id.ForumUserProfileFollowingButton);
        followersButton = (TextView)findViewById(R.id.ForumUserProfileFollowersButton);
        followUnfollowButton = (Button)findViewById(R.id.ForumUserProfileFollowUnfollowButton);
        selector = findViewById(R.id.ForumUserProfileSelector);
        editProfileButton = findViewById(R.id.EditProfileButton);

        // Later code reads profile without null checks, so the caller must always supply this
        // extra.
        profile = (User)getIntent().getSerializableExtra("profile");

        // A section is selected before setupUser, so the adapter reads the posts list when the
        // first results arrive.
        selectSection(postsButton);
        setupUser();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On the user's own profile, takes the current picture and name from the signed-in user so
        // edits made in ForumRegisterActivity show on return. setupUser then reloads every
        // section from its first page.
        if (MyApplication.user != null && profile.getId() != null && profile.getId().equals(MyApplication.user.getId())) {
            profile.forumProfilePicture = MyApplication.user.forumProfilePicture;
            profile.forumDisplayName = MyApplication.user.forumDisplayName;
            currentPage = followersPage = followingPage = 0;
            setupUser();
        }

    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }

    /**
     * Asks for the opposite of the current state. Nothing changes on screen until the server
     * confirms.
     */
    public void followUnfollow(View view) {

        final boolean follow = !profile.forumFollowing;

        // A one-element array lets the worker thread pass its result to the runnable that runs on
        // the main thread.
        final JSONObject results[] = {null};
        (new Thread(new Runnable() {

            @Override
            public void run() {
                results[0] = WebService.getInstance().forumFollowUnfollowUser(ForumUserProfileActivity.this, profile.getId(), follow);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completeFollowUnfollow(results[0], follow);
                    }
                });
            }
        })).start();

    }

    /**
     * Only code 1 changes the state. It also sets the reload flags of ForumFeedActivity and
     * ForumHomeActivity so they fetch again. A null or failed result leaves the button as it was.
     */
    private void completeFollowUnfollow(JSONObject results, boolean follow) {
        if (results != null) {
            int code = results.optInt("code");
            if (code == 1) {
                profile.forumFollowing = follow;
                ForumFeedActivity.LOAD_POSTS = true;
                ForumHomeActivity.LOAD_STORIES = true;
                setupFollowUnfollow();
            }
        }
    }

    /**
     * The editingProfile extra opens the registration screen in edit mode. onResume copies any
     * changes back when the user returns.
     */
    public void editProfile(View view) {
        Intent intent = new Intent(this, ForumRegisterActivity.class);
        intent.putExtra("editingProfile", true);
        startActivity(intent);
    }

    /**
     * Click handler for the three section buttons, also called from onCreate. The selected button
     * gets black text on a red rounded background and the others get white text with no
     * background; notifyDataSetChanged then rebuilds the list from the new section.
     */
    public void selectSection(View view) {
        TextView[] array = new TextView[]{postsButton, followersButton, followingButton};
        for (int i = 0; i < array.length; i++) {
            TextView tv = array[i];
            tv.setSelected(view == tv);
            tv.setTextColor(tv.isSelected() ? Color.BLACK : Color.WHITE);
            tv.setBackground(null);
            if (tv.isSelected()) {
                tv.setBackgroundResource(R.drawable.rounded_red_18);
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void showUserProfilePost(View view) {
        // Reads the index that getView stored on the thumbnail; an index past the end of posts is
        // ignored.
        int position = (int) view.getTag();
        if (position >= 0 && position < posts.size()) {
            ForumPost item = posts.get(position);
            Intent intent = new Intent(this, ForumPostActivity.class);
            intent.putExtra("post", item);
            startActivity(intent);
        }
    }

    private void setupInfiniteScroll()
    {
        // The footer's progress bar stays hidden except while a page is loading.
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_listview_loadmore, null);

        loadMoreView = footer.findViewById(R.id.progressBar);
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(footer);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            { }

            public void onScrollStateChanged(AbsListView listView, int scrollState)
            {
                // The no-more flag is chosen for the section currently shown.
                boolean skip = postsButton.isSelected() ? hasNoMoreToLoad : (followersButton.isSelected() ? hasNoMoreFollowersToLoad : hasNoMoreFollowingToLoad);
                // Paging starts only when scrolling stops near the end. getLastVisiblePosition
                // counts the header row and the adapter count does not, so the check passes one
                // row early. Example: with 5 rows, the header is at 0 and the rows at 1–5, and the
                // check is position >= 4.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && listView.getLastVisiblePosition() >= adapter.getCount()-1 && !skip && !loadingMore)
                {
                    loadMoreView.setVisibility(View.VISIBLE);
                    loadMorePosts();
                }
            }
        });
    }

    private void loadMorePosts()
    {
        // Only the selected section's page advances. No other page is requested while this one
        // loads, and a page that fails is stepped back by its callback.
        loadingMore = true;
        if (postsButton.isSelected()) {
            currentPage ++;
            loadPosts();
        } else if (followersButton.isSelected()) {
            followersPage ++;
            loadFollowers();
        } else {
            followingPage ++;
            loadFollowing();
        }
    }

    /**
     * Fills the header from profile and starts the loads. On the own profile it shows the edit
     * button and the section selector, hides the follow button, and loads followers and following.
     * For other members the selector is hidden, so only posts can be shown. Posts and stories load
     * in both cases, at whatever page the counters hold.
     */
    private void setupUser()
    {
        userName.setText(profile.forumDisplayName);
        UserInterfaceUtils.safeSetImage(this, userImage, profile.forumProfilePicture, R.drawable.user_icon);
        userSubTitle.setText("");
        if (profile.memberSince != null) {
            // Only the year of memberSince is shown.
            userSubTitle.setText("Warrior since " + UserInterfaceUtils.getSimpleDateFormat("yyyy").format(profile.memberSince));
        }
        editProfileButton.setVisibility(View.GONE);
        if (MyApplication.user != null && profile.getId() != null && profile.getId().equals(MyApplication.user.getId())) {
            editProfileButton.setVisibility(View.VISIBLE);
            selector.setVisibility(View.VISIBLE);
            followUnfollowButton.setVisibility(View.GONE);
            loadFollowers();
            loadFollowing();
        } else {
            selector.setVisibility(View.GONE);
            followUnfollowButton.setVisibility(View.VISIBLE);
            setupFollowUnfollow();
        }

        loadPosts();
        loadStories();
    }

    private void setupFollowUnfollow() {
        boolean follow = profile.forumFollowing;
        // The label names the action a tap will perform, not the current state.
        followUnfollowButton.setText(follow?"UNFOLLOW":"FOLLOW");
    }

    private void loadStories() {
        final JSONObject results[] = {null};
        (new Thread(new Runnable() {

            @Override
            public void run() {
                // Requests page 0 of this member's stories only; stories are not paged.
                results[0] = WebService.getInstance().forumGetStories(ForumUserProfileActivity.this, null, profile.getId(), null, 0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadStories(results[0]);
                    }
                });
            }
        })).start();
    }

    private void completeLoadStories(JSONObject results) {
        if (results != null) {
            int code = results.optInt("code");
            if (code == 1) {
                // A code 1 result replaces the whole story list.
                forumStoryList = new ForumStoryList(results);
                setupForumStories();
            }
        }
    }

    private void setupForumStories() {
        // The ring around the picture shows only when the member has at least one story.
        userImageBorder.setVisibility(forumStoryList.getAllStories().size() == 0 ? View.GONE : View.VISIBLE);
    }

    public void showForumStories(View view) {
        List<ForumStory> stories = forumStoryList.getAllStories();
        if (stories.size()>0) {
            Intent intent = new Intent(this, ForumStoryActivity.class);
            intent.putExtra("index", 0);
            // The cast requires the list that getAllStories returns to be Serializable at runtime;
            // the viewer starts at the first story.
            intent.putExtra("stories", (Serializable)stories);
            startActivity(intent);
        }
    }

    private void loadPosts() {

        // The page number is copied before the thread starts, so later changes to currentPage do
        // not affect this request or its callback.
        final int page = currentPage;

        // Only page 0 shows the blocking progress dialog and clears the no-more flag, which allows
        // paging again after a reload.
        if (page == 0) {
            showProgress("Loading...");
            hasNoMoreToLoad = false;
        }

        final JSONObject results[] = {null};
        (new Thread(new Runnable() {

            @Override
            public void run() {
                results[0] = WebService.getInstance().forumGetPosts(ForumUserProfileActivity.this, null, profile.getId(), null, page);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadPosts(results[0], page);
                    }
                });
            }
        })).start();
    }

    private void completeLoadPosts(JSONObject results, int page) {
        hideProgress();
        loadMoreView.setVisibility(View.GONE);
        if (page > 0) {
            loadingMore = false;
            // Codes 1 and 4 are kept; any other code or a null result steps the counter back, but
            // only if it still equals this page. Example: page 2 fails while currentPage is 2, so
            // currentPage becomes 1 and the next scroll asks for page 2 again.
            if (page == currentPage && (results == null || (results.optInt("code") != 1 && results.optInt("code") != 4))) {
                currentPage--;
            }
        }
        if (results != null) {
            int code = results.optInt("code");
            if (code == 1) {
                List<ForumPost> array = new ArrayList<>();
                JSONArray infoArray = results.optJSONArray("posts");
                if (infoArray != null) {
                    for (int i = 0; i < infoArray.length(); i++) {
                        try {
                            JSONObject jsonObject = infoArray.getJSONObject(i);
                            ForumPost item = new ForumPost(jsonObject);
                            // The author fields come from profile, because every post here belongs
                            // to the member being shown.
                            item.authorImage = profile.forumProfilePicture;
                            item.authorUsername = profile.forumDisplayName;
                            item.authorId = profile.getId();
                            item.authorMemberSince = profile.memberSince;
                            array.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty code 1 page ends paging for posts until the next page-0 load.
                if (array.size() == 0) {
                    hasNoMoreToLoad = true;
                }
                // Page 0 replaces the list, so a reload drops pages that were appended before it.
                if (page == 0) {
                    posts = array;
                } else {
                    posts.addAll(array);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadFollowers() {

        // Works the same way as loadPosts, but for followers, with its own counter and flag.
        final int page = followersPage;

        if (page == 0) {
            showProgress("Loading...");
            hasNoMoreFollowersToLoad = false;
        }

        final JSONObject results[] = {null};
        (new Thread(new Runnable() {

            @Override
            public void run() {
                results[0] = WebService.getInstance().forumGetFollowers(ForumUserProfileActivity.this, profile.getId(), page);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadFollowingFollowers(results[0], page, false);
                    }
                });
            }
        })).start();
    }

    private void loadFollowing() {

        // Works the same way as loadPosts, but for the users this member follows.
        final int page = followingPage;

        if (page == 0) {
            showProgress("Loading...");
            hasNoMoreFollowingToLoad = false;
        }

        final JSONObject results[] = {null};
        (new Thread(new Runnable() {

            @Override
            public void run() {
                results[0] = WebService.getInstance().forumGetFollowing(ForumUserProfileActivity.this, profile.getId(), page);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadFollowingFollowers(results[0], page, true);
                    }
                });
            }
        })).start();
    }

    /**
     * Shared completion for both user lists. isLoadingFollowing picks the JSON key, the list, the
     * no-more flag and the page counter. The step-back and replace-or-append rules are the same as
     * in completeLoadPosts.
     */
    private void completeLoadFollowingFollowers(JSONObject results, int page, boolean isLoadingFollowing) {
        hideProgress();
        loadMoreView.setVisibility(View.GONE);
        if (page > 0) {
            loadingMore = false;
            if (results == null || (results.optInt("code") != 1 && results.optInt("code") != 4)) {
                if (isLoadingFollowing && page == followingPage) {
                    followingPage--;
                } else if (!isLoadingFollowing && page == followersPage) {
                    followersPage--;
                }
            }
        }
        if (results != null) {
            int code = results.optInt("code");
            if (code == 1) {
                List<User> array = new ArrayList<>();
                JSONArray infoArray = results.optJSONArray(isLoadingFollowing?"following":"followers");
                if (infoArray != null) {
                    for (int i = 0; i < infoArray.length(); i++) {
                        try {
                            JSONObject jsonObject = infoArray.getJSONObject(i);
                            User user = new User();
                            // optString and optBoolean give defaults instead of throwing for
                            // missing keys, so a user with missing fields is still added.
                            user.forumProfilePicture = jsonObject.optString("profile_picture");
                            user.forumDisplayName = jsonObject.optString("display_name");
                            user.setId(jsonObject.optString("id"));
                            user.forumFollowing = jsonObject.optBoolean("following");
                            array.add(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (array.size() == 0) {
                    if (isLoadingFollowing) {
                        hasNoMoreFollowingToLoad = true;
                    } else {
                        hasNoMoreFollowersToLoad = true;
                    }
                }
                if (page == 0) {
                    if (isLoadingFollowing) {
                        following = array;
                    } else {
                        followers = array;
                    }
                } else {
                    if (isLoadingFollowing) {
                        following.addAll(array);
                    } else {
                        followers.addAll(array);
                    }
                }
                // Runs even when the other section is shown; the adapter redraws from whichever
                // list is selected.
                adapter.notifyDataSetChanged();
            }
        }
    }

}
