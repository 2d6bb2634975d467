/*
 * Runs the forum home screen: a horizontal row of stories fetched page by page from WebService on
 * a background thread, a featured category, and a two-column list of the other categories taken
 * from DataManager. It also has a search box that opens the feed with the typed text. Public
 * static fields let other screens steer it: they can force a story reload, seed the story row,
 * open a post, or open a category on the next resume. onCreate must build the views and adapters
 * before onResume runs setup and loadStories. Story results are applied on the UI thread through
 * completeLoadStories, and the loadingStories, page and hasNoMoreToLoad fields keep only one story
 * request in flight at a time.
 */
package com.norredex.fitness.activities.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.StoriesAdapter;
import com.norredex.fitness.model.forum.ForumCategory;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumStory;
import com.norredex.fitness.model.forum.ForumStoryList;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumHomeActivity extends BaseNavBarActivity implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener {

    /**
     * When true, onResume reloads the first page of stories; completeLoadStories clears it after
     * any response with code 1.
     */
    public static boolean LOAD_STORIES = true;
    /**
     * Read once in onCreate; if non-null it fills the story row before the first network result
     * arrives.
     */
    public static ForumStoryList CACHED_LIST;
    /**
     * Id of a post to fetch and open on the next resume; completeLoadForumPost clears it whether
     * or not the fetch succeeds.
     */
    public static String FORUM_POST_TO_LOAD = null;
    /**
     * Category id that setup matches against the loaded categories; it is cleared only on a match,
     * so it stays pending until a category list containing that id arrives.
     */
    public static String FORUM_CATEGORY_TO_SHOW = null;

    private ListView listView;
    private TextView myTitleLabel;
    private ForumHomeCategoryAdapter adapter;
    private EditText searchText;
    private View featuredContainer;
    private ImageView featuredImage;
    private TextView featuredTextView;
    /**
     * First category of the DataManager list, set by setup; it keeps its last value when the list
     * is empty.
     */
    private ForumCategory featuredCategory;
    private RecyclerView storiesRecyclerView;
    private StoriesAdapter storiesAdapter;
    private LinearLayoutManager horizontalLayoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Reset on every resume; while true, setup skips the lookup of FORUM_CATEGORY_TO_SHOW.
     */
    boolean pushed = false;
    /**
     * Progress bar taken from a footer inflated in setupInfiniteScroll, made visible when a
     * further page of stories is requested.
     */
    private View loadMoreView;
    /**
     * True from the start of a story request until its result reaches the UI thread; while set,
     * loadStories and loadMoreStories return at once.
     */
    private boolean loadingStories = false;
    /**
     * Zero-based page of stories last requested; stepped back when that page fails.
     */
    private int page = 0;
    /**
     * Set when a page comes back with no user ids or with code 4, and copied to the adapter's
     * flag; it blocks scroll-triggered loads until a first-page load resets it.
     */
    private boolean hasNoMoreToLoad = false;

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void editProfile(View view) {
        // Opens the profile screen for the current user, passed under the "profile" extra.
        Intent intent = new Intent(ForumHomeActivity.this, ForumUserProfileActivity.class);
        intent.putExtra("profile", MyApplication.user);
        startActivity(intent);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav6Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_home);

        listView = (ListView)findViewById(R.id.ForumHomeList);
        myTitleLabel = (TextView)findViewById(R.id.ForumHomeTitle);
        // Categories show in a ListView through the paired-row adapter, with a header and a footer
        // added after the adapter is set.
        adapter = new ForumHomeCategoryAdapter(this);
        listView.setAdapter(adapter);

        LayoutInflater inflater = (LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.header_forum_home, null);
        listView.addHeaderView(header);
        View footer = inflater.inflate(R.layout.footer_50, null);
        listView.addFooterView(footer);

        featuredContainer = findViewById(R.id.HomeFeaturedContainer);
        featuredImage = (ImageView)findViewById(R.id.HomeFeaturedImage1);
        featuredTextView = (TextView)findViewById(R.id.HomeFeaturedName1);

        // The text-watcher callbacks are empty, so only the key listener and the editor action
        // listener start a search.
        searchText = findViewById(R.id.ForumHomeSearch);
        searchText.addTextChangedListener(this);
        searchText.setOnKeyListener(this);
        searchText.setOnEditorActionListener(this);

        // Requests fresh categories; setupFeaturedCategory then hides the featured block, because
        // featuredCategory is still null on a fresh creation.
        DataManager.getSharedInstance(this).updateForumCategories(this);

        setupFeaturedCategory();

        //recyclerView for stories setup
        storiesRecyclerView = (RecyclerView) findViewById(R.id.StoriesRecyclerView);
        horizontalLayoutManager = new LinearLayoutManager(ForumHomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        storiesRecyclerView.setLayoutManager(horizontalLayoutManager);

        // Adding a story opens the create screen; tapping a story passes the whole list and the
        // tapped story's position so the viewer can move between stories. A story missing from the
        // list gives index -1.
        storiesAdapter = new StoriesAdapter(ForumHomeActivity.this, new ForumStoryList()){
            @Override
            protected void showAddStory() {
                startActivity(new Intent(ForumHomeActivity.this, ForumCreateStoryActivity.class));
            }

            @Override
            protected void showStory(ForumStory story) {
                if (story != null) {
                    Intent intent = new Intent(ForumHomeActivity.this, ForumStoryActivity.class);
                    List<ForumStory> stories = forumStoryList.getAllStories();
                    intent.putExtra("index", stories.indexOf(story));
                    intent.putExtra("stories", (Serializable)stories);
                    startActivity(intent);
                }
            }
        };
        storiesRecyclerView.setAdapter(storiesAdapter);
        // A cached list shows straight away, and the reload in onResume replaces it.
        if (CACHED_LIST != null) {
            storiesAdapter.setStoryList(CACHED_LIST);
        }

        // Must run after the layout manager and adapter are set, because the scroll listener reads
        // both.
        setupInfiniteScroll();
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh restarts stories from the first page and reloads categories. If a
        // request is already running, loadStories returns early, and that request's result notices
        // the page change and loads page 0. completeLoadStories stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 0;
                loadStories();
                DataManager.getSharedInstance(ForumHomeActivity.this).updateForumCategories(ForumHomeActivity.this);
            }
        });
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // A key-up event is not consumed. Search, Done and IME_NULL (the Enter key) hide the
        // keyboard, drop focus and search. Every other action id is still reported as handled.
        if (keyEvent != null && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }

        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();
            search();
        }

        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Enter hides the keyboard and searches once, on key-down; other keys return false and get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            view.clearFocus();
            search();
            return true;
        }

        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Allows setup to act on a newly requested category after returning from another screen.
        pushed = false;

        //Load the Forum Categories
        adapter.setItems(DataManager.getSharedInstance(this).forumCategories);

        // Redraws the story cells, since stories may have been viewed or added while the screen
        // was away.
        storiesAdapter.notifyDataSetChanged();
        setup();

        //Load the stories
        if (LOAD_STORIES || storiesAdapter.forumStoryList.getAllStories().size() == 0) {
            page = 0;
            loadStories();
        }

        //Load a forum post
        if (ForumHomeActivity.FORUM_POST_TO_LOAD != null) {
            // The post is fetched off the UI thread and opened on it; completeLoadForumPost hides
            // this progress dialog.
            showProgress("Loading...");
            new Thread(new Runnable() {
                public void run() {
                    final JSONObject results = WebService.getInstance().getForumPost(ForumHomeActivity.this, FORUM_POST_TO_LOAD);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            completeLoadForumPost(results);
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void showFeaturedCategory(View view) {
        // Nothing opens until setup has chosen a featured category.
        if (featuredCategory != null) {
            Intent intent = new Intent(ForumHomeActivity.this, ForumFeedActivity.class);
            intent.putExtra("category", featuredCategory);
            startActivity(intent);
        }
    }

    /**
     * Callback that re-runs setup, so newly fetched categories reach the featured block and the
     * list.
     */
    public void updated(DataManager dataManager) {
        setup();
    }

    /**
     * Shows categories two per row: row n holds items 2n and 2n+1, and a click finds its category
     * through the index stored in the tapped half's tag.
     */
    private class ForumHomeCategoryAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        public List<ForumCategory> items = new ArrayList<>();

        public ForumHomeCategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        // Each row shows two categories side by side
        @Override
        public int getCount() {
            // Rounds up so an odd count still gets its last row: 5 categories give ceil(2.5) = 3
            // rows, the last with one visible half.
            return (int)Math.ceil(items.size() / 2.0);
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private View.OnClickListener categoryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the category index set in getView, not the row position.
                ForumCategory category = items.get((int)v.getTag());
                Intent intent = new Intent(ForumHomeActivity.this, ForumFeedActivity.class);
                intent.putExtra("category", category);
                startActivity(intent);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row 2 shows categories 4 and 5, for example.
            int indexA = position * 2;
            ForumCategory categoryA = items.get(indexA);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_forum_home_category, parent, false);
            }

            View containerA = (View)convertView.findViewById(R.id.HomeCategoryRowContainer1);
            containerA.setTag(indexA);
            containerA.setOnClickListener(categoryClickListener);
            View containerB = (View)convertView.findViewById(R.id.HomeCategoryRowContainer2);
            // The right half is tagged even when no category exists there; it is then invisible
            // and gets no clicks.
            containerB.setTag(indexA + 1);
            containerB.setOnClickListener(categoryClickListener);

            ImageView categoryImageA = (ImageView)convertView.findViewById(R.id.HomeCategoryRowImage1);
            ImageView categoryImageB = (ImageView)convertView.findViewById(R.id.HomeCategoryRowImage2);
            TextView categoryNameA = (TextView)convertView.findViewById(R.id.HomeCategoryRowName1);
            TextView categoryNameB = (TextView)convertView.findViewById(R.id.HomeCategoryRowName2);

            Picasso.with(ForumHomeActivity.this).load(categoryA.image).into(categoryImageA);
            categoryNameA.setText(categoryA.name.toUpperCase());

            // A recycled row may have a visible right half from a full row, so it is hidden first
            // and shown again only when a second category exists.
            containerB.setVisibility(View.INVISIBLE);
            if (items.size() > indexA + 1) {
                ForumCategory categoryB = items.get(indexA + 1);
                containerB.setVisibility(View.VISIBLE);
                Picasso.with(ForumHomeActivity.this).load(categoryB.image).into(categoryImageB);
                categoryNameB.setText(categoryB.name.toUpperCase());
            }

            return convertView;
        }

        public void setItems(List<ForumCategory> categories) {
            // The given list itself becomes the backing list.
            items = categories;
            notifyDataSetChanged();
            // Refreshes the featured block, since setup may have just chosen a new featured
            // category.
            setupFeaturedCategory();
        }
    }

    private void setupFeaturedCategory() {
        // Hidden first, so the block stays hidden until a featured category exists.
        featuredContainer.setVisibility(View.GONE);
        if (featuredCategory != null) {
            featuredContainer.setVisibility(View.VISIBLE);
            Picasso.with(this).load(featuredCategory.image).into(featuredImage);
            featuredTextView.setText(featuredCategory.name.toUpperCase());
        }
    }

    private void setup() {

        // Works on a copy, so removing the featured category leaves DataManager's list unchanged.
        List<ForumCategory> topics = new ArrayList<>(DataManager.getSharedInstance(this).forumCategories);

        // Push if we have a category.
        if (!pushed && FORUM_CATEGORY_TO_SHOW != null) {
            // Opens the first category whose id matches the request, at most once, and clears the
            // request so later setups skip it.
            for (ForumCategory c : topics) {
                if (FORUM_CATEGORY_TO_SHOW.equals(c.id)) {
                    pushed = true;
                    FORUM_CATEGORY_TO_SHOW = null;
                    Intent intent = new Intent(ForumHomeActivity.this, ForumFeedActivity.class);
                    intent.putExtra("category", c);
                    startActivity(intent);
                    break;
                }
            }
        }

        // The first category is shown as the featured one
        if (topics.size() > 0) {
            // With categories [A, B, C], A becomes the featured one and the list shows one row, B
            // beside C.
            featuredCategory = topics.get(0);
            topics.remove(0);
        }

        adapter.setItems(topics);
    }

    private void search() {
        // Blank or whitespace-only text does not open a feed.
        if (UserInterfaceUtils.isNotBlank(searchText.getText().toString())) {
            Intent intent = new Intent(this, ForumFeedActivity.class);
            intent.putExtra("searchText", searchText.getText().toString());
            startActivity(intent);
        }
    }

    private void setupInfiniteScroll() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View footer = inflater.inflate(R.layout.footer_listview_loadmore, null);
        loadMoreView = footer.findViewById(R.id.progressBar);
        loadMoreView.setVisibility(View.GONE);
        storiesRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Asks for the next page only when scrolling stops with the last story visible,
                // more pages may exist, and the row already holds stories. With 10 items, a last
                // visible position of 9 meets 9 ≥ 10 - 1.
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && horizontalLayoutManager.findLastVisibleItemPosition() >= storiesAdapter.getItemCount() - 1
                        && !hasNoMoreToLoad
                        && storiesAdapter.forumStoryList.userIds.size() > 0){
                    loadMoreView.setVisibility(View.VISIBLE);
                    loadMoreStories();
                }
            }

        });

    }

    private void loadMoreStories() {
        // The page advances only for a request that starts, and completeLoadStories steps it back
        // when that page fails.
        if (loadingStories) { return; }
        page++;
        loadStories();
    }

    private void loadStories() {
        if (loadingStories) { return; }
        loadingStories = true;
        // A first-page load starts the list over, so the end-of-list flags are cleared for both
        // this screen and the adapter.
        if (page == 0) {
            hasNoMoreToLoad = false;
            storiesAdapter.hasNoMoreToLoad = false;
        }

        // The page is captured, so the result is handled as the page that was requested. When a
        // pull or resume restarted from the first page meanwhile, the result is dropped and the
        // first page loads instead.
        final int pg = page;
        new Thread(new Runnable() {
            public void run() {
                final JSONObject results = WebService.getInstance().forumGetStories(ForumHomeActivity.this, null, null, null, pg);
                runOnUiThread(new Runnable() {
                    public void run() {
                        loadingStories = false;
                        if (pg != page) {
                            loadStories();
                        } else {
                            completeLoadStories(results, pg);
                        }
                    }
                });
            }
        }).start();
    }

    private void completeLoadStories(JSONObject results, int page) {
        // Stops the pull-to-refresh spinner for any outcome, including a failed request.
        swipeRefreshLayout.setRefreshing(false);
        // A later page that fails or comes back with an unknown code is undone. If page 3 fails,
        // page drops to 2, and the next scroll to the end asks for page 3 again. Code 4 is not a
        // failure, and a first-page failure leaves page at 0.
        if (page > 0 && (results == null || (results.optInt("code") != 1 && results.optInt("code") != 4))) {
            this.page--;
        }
        if (results != null) {
            if (results.optInt("code") == 1) {
                LOAD_STORIES = false;
                ForumStoryList stories = new ForumStoryList(results);
                // The first page replaces the row; later pages merge into the current list, which
                // is then set again to redraw it.
                if (page == 0) {
                    // An empty first page means there is nothing further to fetch.
                    if (stories.userIds.size() == 0) {
                        hasNoMoreToLoad = true;
                        storiesAdapter.hasNoMoreToLoad = true;
                    }
                    storiesAdapter.setStoryList(stories);
                } else {
                    if (stories.userIds.size() == 0) {
                        hasNoMoreToLoad = true;
                        storiesAdapter.hasNoMoreToLoad = true;
                    }
                    storiesAdapter.forumStoryList.merge(stories);
                    storiesAdapter.setStoryList(storiesAdapter.forumStoryList);
                }

            } else if (results.optInt("code") == 4) {
                // Code 4 ends paging without changing the stories shown.
                hasNoMoreToLoad = true;
                storiesAdapter.hasNoMoreToLoad = true;
                storiesAdapter.notifyDataSetChanged();
            }
        }
    }

    private void completeLoadForumPost(JSONObject results) {
        hideProgress();
        // Cleared before the result is checked, so a failed fetch is not retried on the next
        // resume.
        ForumHomeActivity.FORUM_POST_TO_LOAD = null;
        if (results != null && results.optInt("code") == 1) {
            //Load users
            Map<String, JSONObject> users = new HashMap<>();
            JSONArray usersJson = results.optJSONArray("users");
            if (usersJson != null) {
                for (int i = 0; i < usersJson.length(); i++) {
                    JSONObject userJson = usersJson.optJSONObject(i);
                    if (userJson != null) {
                        String id = userJson.optString("id");
                        users.put(id, userJson);
                    }
                }
            }

            JSONObject postJson = results.optJSONObject("post");
            if (postJson != null) {
                try {
                    ForumPost thePost = new ForumPost(postJson);

                    // Author fields stay unset when no returned user matches the post's user_id.
                    JSONObject userJson = users.get(postJson.optString("user_id"));
                    if (userJson != null) {
                        thePost.authorImage = userJson.optString("profile_picture");
                        thePost.authorUsername = userJson.optString("display_name");
                        thePost.authorId = userJson.optString("id");
                        thePost.authorFollowing = userJson.optBoolean("following", false);
                        if (userJson.has("member_since")) {
                            // member_since is read as seconds and scaled to the milliseconds Date
                            // expects: 1000 becomes 1,000,000.
                            long time = userJson.optLong("member_since") * 1000L;
                            thePost.authorMemberSince = new Date(time);
                        }
                    }

                    Intent intent = new Intent(ForumHomeActivity.this, ForumPostActivity.class);
                    intent.putExtra("post", thePost);
                    startActivity(intent);
                } catch (Exception ex) {

                }
            }
        }
    }
}
