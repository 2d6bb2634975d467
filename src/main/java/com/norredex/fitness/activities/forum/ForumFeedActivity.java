/*
 * Shows a forum screen that lists posts or, in search mode, user accounts in one ListView with a
 * header row and a loading footer, and opens post, profile, report and comment screens from them.
 * loadPosts fetches one page on a background thread, choosing the web call from the accounts
 * toggle, and hands the JSON to completeLoadPosts or completeLoadUsers on the UI thread. The
 * callbacks fill the adapter and update the shared paging state: currentPage, loadingMore,
 * hasNoMoreToLoad and the static LOAD_POSTS flag that onResume checks. onCreate must build the
 * footer through setupInfiniteScroll before any load finishes, because both callbacks hide
 * loadMoreView.
 */
package com.norredex.fitness.activities.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.User;
import com.norredex.fitness.model.forum.ForumCategory;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumFeedActivity extends BaseNavBarActivity implements View.OnKeyListener, TextView.OnEditorActionListener {

	private ListView listView;
	private ForumFeedAdapter adapter;
	private TextView myTitleLabel;
	
	/**
	 * Optional category from the intent; its name can become the title and its id is sent as the
	 * category filter on post requests.
	 */
	private ForumCategory category;
	private TextView accountsButton;
	private TextView postsButton;
	/**
	 * When set, its id is sent as the user filter on post requests; null sends a null user id.
	 */
	private User user;
	/**
	 * Null means the screen opened as a plain feed, so the search controls stay hidden; search()
	 * replaces it with the text in the box.
	 */
	private String searchText;
	/**
	 * Static, so it is shared by every instance of this activity; true makes onResume reload from
	 * the first page, and a successful load sets it false.
	 */
	public static boolean LOAD_POSTS = true;
	private EditText searchEditText;

	/**
	 * The progress bar inside the list footer, shown while a later page loads and hidden by both
	 * load callbacks.
	 */
	protected View loadMoreView;
	boolean updating = false;
	/**
	 * Zero-based index of the page most recently requested; page 0 replaces the list, higher pages
	 * append to it.
	 */
	protected int currentPage = 0;
	/**
	 * Set by an empty later page or a code 4 response; it stops infinite scroll until a page-0
	 * load clears it.
	 */
	protected boolean hasNoMoreToLoad = false;
	/**
	 * True while a later page is in flight, so scrolling cannot request another; cleared only by
	 * the callbacks for pages above 0.
	 */
	protected boolean loadingMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_forum_feed);
		
		// Reset here so the first onResume after creation always loads page 0.
		LOAD_POSTS = true;
		
		// get views
		listView = (ListView) findViewById(R.id.ListView);
		
		// get the forum category and search query text if any
		category = (ForumCategory) getIntent().getSerializableExtra("category");
		// The extra is read as a serializable and cast, so a missing extra leaves searchText null.
		searchText = (String) getIntent().getSerializableExtra("searchText");

		// configure ui
		accountsButton = (TextView) findViewById(R.id.ForumFeedAccounts);
		postsButton = (TextView) findViewById(R.id.ForumFeedPosts);
		searchEditText = (EditText) findViewById(R.id.ForumFeedSearchEditText);
		searchEditText.setOnKeyListener(this);
		searchEditText.setOnEditorActionListener(this);
		
		// hide the search controls when not searching
		if (searchText == null) {
			accountsButton.setVisibility(View.GONE);
			postsButton.setVisibility(View.GONE);
			searchEditText.setVisibility(View.GONE);
		} else {
			searchEditText.setText(searchText);
		}
		adapter = new ForumFeedAdapter(this, new ArrayList<ForumPost>()) {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				
				// The header view takes list position 0, so data rows start at 1; the bounds check
				// skips the header (pos -1) and the footer (pos equal to the list size).
				int pos = position - 1;
				// The toggle decides which list the rows come from, matching what the adapter is
				// currently drawing.
				if (accountsButton.isSelected()) {
					if (pos >= 0 && pos < accounts.size()) {
						// get the account
						User account = accounts.get(pos);
						
						// go to author profile view
						Intent intent = new Intent(ForumFeedActivity.this, ForumUserProfileActivity.class);
						intent.putExtra("profile", account);
						startActivity(intent);
					}
				} else {
					if (pos >= 0 && pos < posts.size()) {
						// get the post
						ForumPost post = posts.get(pos);
						
						// go to the post view, and pass it the ForumPost object
						Intent intent = new Intent(ForumFeedActivity.this, ForumPostActivity.class);
						intent.putExtra("post", post);
						startActivity(intent);
					}
				}
				

			}
		};
		listView.setAdapter(adapter);
		// The adapter is also the click listener, so the onItemClick override above handles row
		// taps.
		listView.setOnItemClickListener(adapter);

		// add a header view
		LayoutInflater inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header = inflater.inflate(R.layout.header_forum_feed, null);
		// Adding the header shifts every adapter position by one in ListView callbacks.
		listView.addHeaderView(header);
		
		// setup the title
		myTitleLabel = (TextView) findViewById(R.id.Title);
		// Later lines overwrite earlier ones: a non-blank search text beats the category name,
		// which beats "Feed"; a category named Running with search text shoes shows shoes.
		myTitleLabel.setText("Feed");
		if (category != null) {
			this.myTitleLabel.setText(category.name);
		}
		if (UserInterfaceUtils.isNotBlank(searchText)) {
			myTitleLabel.setText(searchText);
		}
		
		// setup the infinite scroll
		setupInfiniteScroll();
		
		// setup the buttons
		postsButton.setSelected(true);
		accountsButton.setSelected(false);
		// The list starts in post mode, and the buttons are restyled to match the selection just
		// set.
		setupPostsAccountsButtons();
	}

	/**
	 * Supplies the base class's nav6Button as the navigation button to highlight on this screen.
	 */
	@Override
	protected ImageButton getButtonToHighlight() {
		return this.nav6Button;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// reload the posts if needed
		if (LOAD_POSTS) {
			// Only page 0 is reloaded; the completed load sets LOAD_POSTS false, so later resumes
			// keep the list unless the flag is set true again.
			currentPage = 0;
			loadPosts();
		}
	}
	
	/************************************************************************
	 * View bindings 
	 ************************************************************************/
	
	public void newPost(View view) {
	    Intent intent = new Intent(this, ForumCreatePostActivity.class);
	    startActivity(intent);
	}
	
	public void showAuthor(View view) {
		
		// The view's tag holds the row position set in getView, which indexes the post list.
		ForumPost post = this.adapter.posts.get((Integer) view.getTag());
		this.showAuthor(post);
	}

	public void selectPosts(View view) {
		postsButton.setSelected(true);
		accountsButton.setSelected(false);
		setupPostsAccountsButtons();
		// Notifying before the load makes getCount switch to the post list at once, so the rows
		// shown already match the toggle while page 0 loads.
		adapter.notifyDataSetChanged();
		currentPage = 0;
		loadPosts();
	}
	
	public void selectAccounts(View view) {
		postsButton.setSelected(false);
		accountsButton.setSelected(true);
		setupPostsAccountsButtons();
		// Same as selectPosts but for accounts: the adapter redraws the account list before the
		// search request returns.
		adapter.notifyDataSetChanged();
		currentPage = 0;
		loadPosts();
	}
	
	/************************************************************************
	 * Methods
	 ************************************************************************/
	
	private void loadMorePosts() {
		// No other page is requested while this one loads; a page that fails is stepped back
		// by its callback, so the next scroll requests it again.
		this.loadingMore = true;
		this.currentPage++;
		loadPosts();
	}
	
	private void loadPosts() {
		
		// show progress only for the first page
		if (this.currentPage == 0) {
			this.showProgress("Loading...");
			// A fresh first page lifts any earlier end-of-list stop, so infinite scroll works
			// again after a reset or a new search.
			this.hasNoMoreToLoad = false;
		}
	
		// run call in background thread
		final int pg = currentPage;
		// pg captures the page now, so the callback knows which page the response belongs to even
		// if currentPage changes meanwhile.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				
				// Read on the background thread; a null category or user passes a null id to the
				// request.
				final String categoryId = ForumFeedActivity.this.category == null ? null : ForumFeedActivity.this.category.id;
				final String userId = ForumFeedActivity.this.user == null ? null : ForumFeedActivity.this.user.getId();

				// The mode is read when the request runs, so a toggle pressed just before decides
				// which web call is made.
				if (accountsButton.isSelected()) {
					final JSONObject response = WebService.getInstance().forumSearchUsers(ForumFeedActivity.this, searchText, pg);				
					// The callbacks touch views and the adapter, so they run on the UI thread.
					ForumFeedActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ForumFeedActivity.this.completeLoadUsers(response, pg);
						}
					});
				} else {
					final JSONObject response = WebService.getInstance().forumGetPosts(ForumFeedActivity.this, categoryId, userId, searchText, pg);				
					ForumFeedActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							ForumFeedActivity.this.completeLoadPosts(response, pg);
						}
					});
				}
			}
		});
		thread.start();
	}
	
	private void search() {
		// Starting at page 0 brings back the progress dialog, replaces the list and resets
		// hasNoMoreToLoad in loadPosts.
		this.currentPage = 0;
		this.searchText = searchEditText.getText().toString();
		this.myTitleLabel.setText(searchText);
		loadPosts();
	}

	/************************************************************************
	 * Callback methods 
	 ************************************************************************/
	
	private void completeLoadPosts(JSONObject response, int pg) {
		
		hideProgress();
		// Both the first-page dialog and the footer spinner are hidden whatever the outcome.
		loadMoreView.setVisibility(View.GONE);
		// A later page that failed is requested again by the next scroll.
		if (pg > 0) {
			this.loadingMore = false;
			// Example: page 2 fails with currentPage 2, so currentPage drops to 1 and the next
			// scroll asks for 2 again; if a reset set currentPage to 0 meanwhile, the stale
			// failure leaves it alone.
			if (pg == this.currentPage && (response == null || (response.optInt("code") != 1 && response.optInt("code") != 4))) {
				this.currentPage--;
			}
		}

		if (response != null) {
			// Code 1 means success. Code 4 means no more results. Code 503 means the forum is
			// offline. For any other code or a null response, the list stays as it is.
			if (response.optInt("code") == 1) {
				
				// A successful load stops onResume from fetching again.
				LOAD_POSTS = false;
				
				// add the users in a mapping
				Map<String,JSONObject> userMap = new HashMap<String,JSONObject>();
				JSONArray users = response.optJSONArray("users");
				if (users != null) {
					for (int i=0;i<users.length();i++) {
						JSONObject user = users.optJSONObject(i);
						if (user != null) {
							// Users are keyed by their id so each post can find its author by
							// user_id below.
							userMap.put(user.optString("id"), user);
						}
					}
				}

				// parse the posts into objects straight away
				List<ForumPost> posts = new ArrayList<ForumPost>();
				JSONArray postsArray = response.optJSONArray("posts");
				if (postsArray != null) {
					for (int i=0;i<postsArray.length();i++) {
						try {
							JSONObject jsonPost = postsArray.getJSONObject(i);
							// A post that fails to parse is printed and skipped; the rest of the
							// page is still added.
							ForumPost post = new ForumPost(jsonPost);
							
							// try to add user account information
							JSONObject user = userMap.get(jsonPost.optString("user_id"));
							if (user != null) {
								post.authorImage = user.optString("profile_picture");
								post.authorUsername = user.optString("display_name");
								post.authorId = user.optString("id");
								post.authorFollowing = user.optBoolean("following", false);
								if (user.has("member_since")) {
									// member_since is in seconds while Date takes milliseconds;
									// optLong makes the product a long, so 86400 becomes
									// 86,400,000 ms without int overflow.
									post.authorMemberSince = new Date(1000 * user.optLong("member_since"));
								}
							}							
							posts.add(post);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				// Page 0 replaces the whole list; the empty-result toast appears only here.
				if (pg == 0) {
					adapter.setPosts(posts);
					if (posts.size() == 0) {
						UserInterfaceUtils.showToastMessage(this, "No posts found.");
					}
				} else {
					// Later pages append to the current list, and setPosts then copies it and
					// redraws.
					adapter.posts.addAll(posts);
					adapter.setPosts(adapter.posts);
					if (posts.size() == 0) {
						// An empty later page ends infinite scroll.
						this.hasNoMoreToLoad = true;
					}	
				}				
			} else if (response.optInt("code") == 4) {
				// No more results: scrolling stops, and a first page also gets the empty-result
				// toast.
				this.hasNoMoreToLoad = true;
				if (pg == 0) {
					UserInterfaceUtils.showToastMessage(this, "No posts found.");
				}
			} else if (response.optInt("code") == 503) {
				// The server's own title and explanation are shown when present, otherwise the
				// fixed offline wording.
				String title = response.optString("message");
				String message = response.optString("explanation");
				UserInterfaceUtils.showAlertDialogMessage(this, 
						UserInterfaceUtils.isBlank(title) ? "Forum disabled" : title, 
						UserInterfaceUtils.isBlank(message) ? "The forum is currently offline. Please check back later." : message, "OK");				
			} 
		} 
	}
	
	private void completeLoadUsers(JSONObject response, int pg) {
		
		// Same paging, retry and response-code handling as completeLoadPosts, but it fills the
		// account list.
		hideProgress();
		loadMoreView.setVisibility(View.GONE);
		// A later page that failed is requested again by the next scroll.
		if (pg > 0) {
			this.loadingMore = false;
			if (pg == this.currentPage && (response == null || (response.optInt("code") != 1 && response.optInt("code") != 4))) {
				this.currentPage--;
			}
		}

		if (response != null) {
			if (response.optInt("code") == 1) {
				
				// A successful account load also stops onResume from reloading.
				LOAD_POSTS = false;
				
				// parse the accounts into objects straight away
				List<User> accounts = new ArrayList<User>();
				JSONArray accountsArray = response.optJSONArray("users");
				if (accountsArray != null) {
					for (int i=0;i<accountsArray.length();i++) {
						try {
							JSONObject jsonAccount = accountsArray.getJSONObject(i);
							// Each account is built from the user JSON fields; an entry that
							// throws is printed and skipped.
							User account = new User();
							account.forumProfilePicture = jsonAccount.optString("profile_picture");
							account.forumDisplayName = jsonAccount.optString("display_name");
							account.setId(jsonAccount.optString("id"));
							account.forumFollowing = jsonAccount.optBoolean("following", false);
							if (jsonAccount.has("member_since")) {
								// Seconds to milliseconds as for posts: 60 seconds become 60,000
								// ms.
								account.memberSince = new Date(1000 * jsonAccount.optLong("member_since"));
							}
							
							accounts.add(account);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				
				if (pg == 0) {
					adapter.setAccounts(accounts);
					if (accounts.size() == 0) {
						UserInterfaceUtils.showToastMessage(this, "No accounts found.");
					}
				} else {
					// Later account pages append, then setAccounts copies the list and redraws.
					adapter.accounts.addAll(accounts);
					adapter.setAccounts(adapter.accounts);
					if (accounts.size() == 0) {
						this.hasNoMoreToLoad = true;
					}	
				}				
			} else if (response.optInt("code") == 4) {
				this.hasNoMoreToLoad = true;
				if (pg == 0) {
					UserInterfaceUtils.showToastMessage(this, "No accounts found.");
				}
			} else if (response.optInt("code") == 503) {
				String title = response.optString("message");
				String message = response.optString("explanation");
				UserInterfaceUtils.showAlertDialogMessage(this, 
						UserInterfaceUtils.isBlank(title) ? "Forum disabled" : title, 
						UserInterfaceUtils.isBlank(message) ? "The forum is currently offline. Please check back later." : message, "OK");				
			} 
		} 
	}

	/**
	 * Reads the result key responseCode: 1 takes the like count from the server, 4 sets the liked
	 * state without changing the count.
	 */
	private void completePostLike(JSONObject response, ForumPost post, boolean like) {
		
		if (response != null) {
			
			if (response.optInt("responseCode") == 1) {
				
				// update the post
				post.liked = like;
				// The server's count replaces the local one rather than adjusting it.
				post.likes = response.optInt("propertyLikeCount");

				// reload 
				adapter.notifyDataSetChanged();
				
			} else if (response.optInt("responseCode") == 4) {
				// no change, update anyway
				post.liked = like;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	private void likePost(final ForumPost post) {
		// The requested state is the opposite of the post's current liked flag.
		final boolean like = ! post.liked;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				final JSONObject response = WebService.getInstance().postLike(ForumFeedActivity.this, like, post.id);
				// A Handler on the main looper puts the result back on the UI thread, as
				// runOnUiThread does elsewhere.
				Handler h = new Handler(Looper.getMainLooper()); 
				h.post(new Runnable() {
				    public void run() {
				    	completePostLike(response, post, like);
				    }
				});
			}
		});
		thread.start();		
	}

	/************************************************************************
	 * Event listeners 
	 ************************************************************************/
	
	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {

		// Enter in the search box hides the keyboard and runs the search with the current text.
		// Returning true keeps the key from reaching other listeners. The key-up of the same press
		// is consumed without searching again.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() != KeyEvent.ACTION_DOWN) {
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

			view.clearFocus();
			search();
			
			// consume the event so it is not passed forward to other listeners
			return true;
		}
		return false;
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId,
			KeyEvent event) {

		// Events that are not key-down return false, so the editor treats them as not handled and
		// nothing runs twice.
		if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		} 
		
		// Search, done and IME_NULL, which comes with an Enter key event, all hide the keyboard
		// and run the search.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {

			InputMethodManager imm = (InputMethodManager)getSystemService(
				      INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
			search();
		}
		// Other actions with a null or key-down event are still reported as handled.
		return true;
	}
	
	/************************************************************************
	 * Custom listadapter 
	 ************************************************************************/
	
	private class ForumFeedAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Both lists are kept at once; accountsButton's selected state decides which one every
		 * adapter method reads.
		 */
		protected List<ForumPost> posts = new ArrayList<ForumPost>();
		protected List<User> accounts = new ArrayList<User>();
		protected LayoutInflater inflater;

		public ForumFeedAdapter(Context ctx, List<ForumPost> posts) {

			// initialize with the LayoutInflater and list of posts
			inflater = LayoutInflater.from(ctx);
			// The list passed in is used as given until setPosts replaces it with a copy.
			this.posts = posts;
		}

		@Override
		public int getCount() {
			// The count comes from whichever list matches the toggle, so the mode must be set
			// before notifyDataSetChanged.
			return accountsButton.isSelected() ? this.accounts.size() : this.posts.size();
		}

		@Override
		public Object getItem(int position) {
			return accountsButton.isSelected() ? this.accounts.get(position) : this.posts.get(position);
		}

		@Override
		public long getItemId(int pos) {
			// Account ids are scaled so the two modes give different ids: position 3 gives 3000
			// for accounts and 3 for posts.
			return accountsButton.isSelected() ? (long)pos * 1000 : (long)pos;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types keep ListView from handing a post row to an account row or the other
			// way round.
			return 2;
		}
		
		@Override
		public int getItemViewType(int pos) {
			// Type 1 is an account row, type 0 a post row, so convertView below always has the
			// right layout.
			return accountsButton.isSelected() ? 1 : 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (accountsButton.isSelected()) {
				if (convertView == null) {
					// Inflated against the parent without attaching; ListView adds the row itself.
					convertView = inflater.inflate(R.layout.row_forum_feed_account, parent, false);
				}	
				
				// get the account to display
				User account = this.accounts.get(position);
				
				// get the UI elements
				TextView accountName = (TextView) convertView.findViewById(R.id.ForumRowAccountName);
				TextView accountInitials = (TextView) convertView.findViewById(R.id.ForumRowAccountInitials);
				
				// update with the account info
				accountName.setText(account.forumDisplayName);
				ImageView image = (ImageView) convertView.findViewById(R.id.ForumRowAccountImage);

				// Clearing first keeps a recycled row from showing the previous account's picture
				// while the new one loads.
				image.setImageBitmap(null);
				UserInterfaceUtils.safeSetImage(ForumFeedActivity.this, image, account.forumProfilePicture);
				// Initials come from the display name and sit alongside the picture.
				accountInitials.setText(UserInterfaceUtils.getInitials(account.forumDisplayName));

				return convertView;
			} else {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.row_forum_feed, parent, false);
				}	
				
				// get the post to display
				ForumPost post = this.posts.get(position);
				
				// get the UI elements
				TextView postTitle = (TextView) convertView.findViewById(R.id.ForumRowTitle);
				TextView postText = (TextView) convertView.findViewById(R.id.ForumRowPostText);
				TextView postLikes = (TextView) convertView.findViewById(R.id.ForumRowLikes);
				TextView postComments = (TextView) convertView.findViewById(R.id.ForumRowComments);

				// get the views bound for events
				View likeButton = convertView.findViewById(R.id.ForumRowLikeButton);
				// Each clickable part carries its row position as a tag; likeListener,
				// showReportPost, addComment and showAuthor read it to find the post.
				likeButton.setTag(position);
				likeButton.setOnClickListener(likeListener);
				ImageView likeImage = (ImageView) convertView.findViewById(R.id.ForumRowLikeImage);

				// Icon and background both follow the liked flag, so recycled rows never keep the
				// old state.
				likeImage.setImageResource(post.liked ? R.drawable.like_on : R.drawable.like_off);
				likeButton.setBackgroundResource(post.liked ? R.drawable.rounded_red_15 : R.drawable.rounded_grey_15);

				View reportButton = convertView.findViewById(R.id.ForumRowReportButton);
				reportButton.setTag(position);
				
				View commentButton = convertView.findViewById(R.id.ForumRowCommentButton);
				commentButton.setTag(position);
				// INVISIBLE rather than GONE keeps the row layout the same when replies are
				// closed.
				commentButton.setVisibility(post.acceptingReplies ? View.VISIBLE : View.INVISIBLE);
				postComments.setText(post.repliesCount + " comment" + (post.repliesCount == 1 ? "" : "s"));

				ImageView authorImage = (ImageView) convertView.findViewById(R.id.ForumRowAuthorImage);
				TextView authorName = (TextView) convertView.findViewById(R.id.ForumRowAuthorName);
				authorName.setText(post.authorUsername);

				// set the author section tags
				View authorContainer = convertView.findViewById(R.id.ForumRowAuthorImageContainer);
				// The author image container and name carry the same position so a tap on either
				// finds this post.
				authorContainer.setTag(position);
				authorName.setTag(position);

				// adjust size of spacer image view to fit the image while it loads
				ImageView imageView = (ImageView) convertView.findViewById(R.id.ForumRowImage);
				ImageView spacer = (ImageView) convertView.findViewById(R.id.Spacer);

				if (post.imageWidth > 0 && post.imageHeight > 0) {
					double w = post.imageWidth;
					double h = post.imageHeight;
					// The spacer's height matches the image scaled to the list width less 40dp;
					// with a 1080px list, 40dp as 120px and an 800x600 image, drawWidth is 960 and
					// the height 960 × 0.75 = 720.
					double drawWidth = (double)listView.getWidth() - convertDiptoPix(40);
					double drawHeight = drawWidth * (h / w);
					spacer.setVisibility(View.INVISIBLE);
					ViewGroup.LayoutParams params = spacer.getLayoutParams();
					params.height = (int)drawHeight;
				} else {
					ViewGroup.LayoutParams params = spacer.getLayoutParams();
					// With no known size the spacer takes no height.
					params.height = 0;
				}

				ImageView authorImageView = (ImageView) convertView.findViewById(R.id.ForumRowAuthorImage);
				authorImageView.setTag(position);
				TextView authorInitials = (TextView) convertView.findViewById(R.id.ForumRowAuthorInitials);
				
				// calculate the time ago
				int secondsAgo = (int) ((System.currentTimeMillis() - post.datePublished.getTime()) / 1000);
		        // A post published 90,000 ms ago gives secondsAgo 90, the whole seconds
		        // timeAgoString turns into text.
		        String timerAgo = UserInterfaceUtils.timeAgoString(secondsAgo);
				TextView authorSubTitle = (TextView) convertView.findViewById(R.id.ForumRowAuthorSubTitle);
				authorSubTitle.setText(timerAgo);
				
				// set all views
				postTitle.setText(post.title);
				postText.setText(post.text);
				// Singular only for exactly one: 1 shows "1 like", 0 shows "0 likes".
				postLikes.setText(post.likes + " like" + (post.likes == 1 ? "" : "s"));
				
				imageView.setImageBitmap(null);
				UserInterfaceUtils.safeSetImage(ForumFeedActivity.this, imageView, post.image);				
				authorInitials.setText(UserInterfaceUtils.getInitials(post.authorUsername));

				authorImageView.setImageBitmap(null);
				UserInterfaceUtils.safeSetImage(ForumFeedActivity.this, authorImageView, post.authorImage);
				
				// Reset to visible first because rows are recycled; it is then hidden when the
				// author name equals the signed-in user's forum display name.
				reportButton.setVisibility(View.VISIBLE);
				if (post.authorUsername != null && MyApplication.user != null && post.authorUsername.equals(MyApplication.user.forumDisplayName)) {
					reportButton.setVisibility(View.GONE);
				}
				
				return convertView;
			}
		}
		
		/**
		 * Does nothing here; the activity's anonymous subclass overrides it with the navigation
		 * logic.
		 */
		@Override
		public void onItemClick(AdapterView<?> a, View v, int pos, long id) {
		}
		
		public void setPosts(List<ForumPost> posts) {
			// Stores a new copy, so later changes to the list passed in do not reach the adapter.
			this.posts = new ArrayList<ForumPost>(posts);
			this.notifyDataSetChanged();
		}
		
		public void setAccounts(List<User> accounts) {
			// Copies and redraws, as setPosts does for posts.
			this.accounts = new ArrayList<User>(accounts);
			this.notifyDataSetChanged();
		}

		/**
		 * Shared by every post row; the row position comes from the tag set in getView.
		 */
		private View.OnClickListener likeListener = new View.OnClickListener() {
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				final ForumPost post = ForumFeedAdapter.this.posts.get(pos);
				Thread thread = new Thread(new Runnable() {
					public void run() {
						// toggle the like state on the server
						final boolean wasLiked = post.liked;
						// The current state is sent, and the callback flips it locally only when
						// the server confirms.
						final JSONObject response = WebService.getInstance().forumAddRemoveLike(ForumFeedActivity.this, post.id, wasLiked);
						ForumFeedActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// optString turns a numeric code 1 into "1", so a number or a
								// string both match.
								if (response != null && "1".equals(response.optString("code"))) {
									post.liked = !wasLiked;
									// Example: an unliked post with 5 likes becomes liked with 6;
									// a liked one with 5 drops to 4.
									post.likes += wasLiked ? -1 : 1;
									ForumFeedAdapter.this.notifyDataSetChanged();
								}
							}
						});
					}
				});
				thread.start();
			}
		};
	}

	/************************************************************************
	 * helper methods 
	 ************************************************************************/
	
	public void showAuthor(ForumPost post) {
		// Sends the post's profile object, not the post, to the profile screen.
		Intent intent = new Intent(this, ForumUserProfileActivity.class);
		intent.putExtra("profile", post.getProfile());
		startActivity(intent);
	}

	public void showReportPost(View view) {

		Intent intent = new Intent(this, ForumReportPostActivity.class);
		// The tag position indexes adapter.posts, so it is only valid in post mode.
		int pos = (Integer) view.getTag();
		intent.putExtra("post", adapter.posts.get(pos));
		startActivity(intent);
	}	
	
	public void addComment(View view) {

		Intent intent = new Intent(this, ForumPostActivity.class);
		// Opens the post screen for the tapped row, as a row tap does.
		int pos = (Integer) view.getTag();
		intent.putExtra("post", adapter.posts.get(pos));
		startActivity(intent);
	}	
	
	public void reportPost(ForumPost post) {
		// Same screen as showReportPost, but the caller supplies the post directly.
		Intent intent = new Intent(this, ForumReportPostActivity.class);
		intent.putExtra("post", post);
		startActivity(intent);
	}
	
	private void setupInfiniteScroll() {
		
		// add a footer progress bar which will be shown when loading
        LayoutInflater inflater = LayoutInflater.from(ForumFeedActivity.this);
        View footer = inflater.inflate(R.layout.footer_listview_loadmore, null);
        this.loadMoreView = footer.findViewById(R.id.progressBar); 
        // Hidden until a later page is requested; both load callbacks hide it again.
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(footer);
        
        // add a scroll listener to listen to scroll changes and load more if needed
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {   
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            	// we should detect when we've reached the bottom of the view here, and load the next page of data if required
            	if (scrollState == SCROLL_STATE_IDLE && listView.getLastVisiblePosition() >= adapter.getCount() - 1) {
            		// The check runs only when scrolling stops; with 10 posts the data rows are
            		// positions 1 to 10, so lastVisible reaches 9 once the ninth post shows, and
            		// the flags stop a second request or a request past the end.
            		if (! hasNoMoreToLoad && ! loadingMore) {
            			loadMoreView.setVisibility(View.VISIBLE);
            			loadMorePosts();		
            		}                
                }
            }
            // Left empty; only the idle state change matters here.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalitemCount) {
            }      
        });
	}
	
	private void setupPostsAccountsButtons() {

		TextView[] buttons = new TextView[] {postsButton, accountsButton};
		for (TextView btn : buttons) {
			// The selected button gets a white background and black text, the other a grey
			// background and a fixed ARGB grey text colour.
			btn.setBackgroundResource(btn.isSelected() ? R.drawable.rounded_white_15 : R.drawable.rounded_grey_15);
			btn.setTextColor(btn.isSelected() ? Color.BLACK : 0xFFAAAAAA); 
		}
	}
}
