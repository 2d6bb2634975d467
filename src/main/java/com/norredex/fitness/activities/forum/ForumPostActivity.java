/*
 * Shows one forum post with a paged list of its replies, and lets the user like, edit, delete,
 * report or reply. onCreate builds a ListView whose header holds the post details and whose footer
 * holds a loading spinner. Each onResume goes back to page 0, fills the header from the serialized
 * post passed in the intent and reloads the first page of replies. Replies are fetched on a
 * background thread through WebService and passed to completeLoadComments on the UI thread, which
 * links each reply to its author from the returned users and then replaces or extends the
 * adapter's list. The page counter and the two loading flags are shared by the scroll listener,
 * loadMoreComments, completeLoadComments and the comment delete handler.
 */
package com.norredex.fitness.activities.forum;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.forum.ForumPost;
import com.norredex.fitness.model.forum.ForumPostComment;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumPostActivity extends ForumBaseVideoActivity {

	/**
	 * Static, so it is shared by every instance of this screen. When set, the next onResume clears
	 * it and closes the screen instead of refreshing it.
	 */
	public static boolean FINISH_ON_RESUME = false;

	//ListView items
	private ListView listView;
	private ForumPostCommentsAdapter adapter;
	
	//Header items
	private TextView userName, postTitle, postText;
	private ImageView userImage, postImage;
	private TextView userInitials, userSubTitle;
	private Button likeButton;
	private View reportButton, editButton, deleteButton, commentButton;
	private WebView postWebView;

	private ForumPost post;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forum_post);

		listView = (ListView) findViewById(R.id.ListView);
		// The anonymous subclass gives onItemClick an empty body, so tapping a row does nothing.
		// Every row action comes through the per-button listeners that getView attaches.
		adapter = new ForumPostCommentsAdapter(this, new ArrayList<ForumPostComment>()) {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.header_forum_post, null);
		// The lookups below are made on the activity after the header is added, so they reach the
		// header's widgets as well as those in the main layout.
		listView.addHeaderView(headerView);

		likeButton = (Button) findViewById(R.id.ForumPostLikeButton);
		reportButton = findViewById(R.id.ForumPostReportButton);
		editButton = findViewById(R.id.ForumPostEditButton);
		deleteButton = findViewById(R.id.ForumPostDeleteButton);
		commentButton = findViewById(R.id.ForumPostCommentButton);
		userName = (TextView) findViewById(R.id.HeaderForumPostAuthorName);
		userImage = (ImageView) findViewById(R.id.HeaderForumPostAuthorImage);
		userSubTitle = (TextView) findViewById(R.id.HeaderForumPostAuthorSubTitle);
		userInitials = (TextView) findViewById(R.id.HeaderForumPostAuthorInitials);
		postImage = (ImageView) findViewById(R.id.HeaderForumPostImage);
		postTitle = (TextView) findViewById(R.id.HeaderForumPostTitle);
		postText = (TextView) findViewById(R.id.HeaderForumPostText);

		// Can be null if the extra is missing. setupPost and setupLikeButton check for that before
		// using it.
		post = (ForumPost) getIntent().getSerializableExtra("post");

		setupInfiniteScroll();

		afterOnCreate();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(FINISH_ON_RESUME) {
			// The flag is cleared before finishing, so it takes effect on one resume only.
			FINISH_ON_RESUME = false;
			finish();
			return;
		}

		// Resetting to page 0 makes the loadComments call in setupPost show the progress dialog
		// and replace the whole list, so each resume shows a fresh first page.
		currentPage = 0;

		setupPost();
		setupLikeButton();
	}

	@Override
	protected ImageButton getButtonToHighlight() {
		return nav6Button;
	}

	/**
	 * Comments listview infinite scrolling...
	 */

	protected View loadMoreView;
	/**
	 * Number of the last page requested, where 0 is the first page. loadMoreComments raises it and
	 * completeLoadComments may lower it again.
	 */
	protected int currentPage = 0;
	/**
	 * Set when a later page comes back empty or with code 4. It is cleared only when page 0 is
	 * loaded again.
	 */
	protected boolean hasNoMoreToLoad = false;
	/**
	 * Set only for later pages. It stops the scroll listener from starting a second request before
	 * the current one completes.
	 */
	protected boolean loadingMore = false;

	private void setupInfiniteScroll() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.footer_listview_loadmore, null);
		// Only the progress bar inside the footer is shown or hidden. The footer view itself stays
		// in the list all the time.
		loadMoreView = view.findViewById(R.id.progressBar);
		loadMoreView.setVisibility(View.GONE);

        listView.addFooterView(view);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) { }

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//check if list has reached bottom...
				if (scrollState == SCROLL_STATE_IDLE) {
					// ListView positions count the header, so with N replies the header is at 0,
					// the replies at 1..N and the footer at N+1. For example, with 10 replies the
					// test is lastVisible >= 9, which passes once the ninth reply is at the bottom
					// of the screen. With no replies the test is >= -1, so any idle scroll passes
					// it.
					if (listView.getLastVisiblePosition() >= adapter.getCount() - 1) {
						if(!hasNoMoreToLoad && !loadingMore) {
							loadMoreView.setVisibility(View.VISIBLE);
							loadMoreComments();
						}
					}
				}
			}
		});
	}

	private void loadMoreComments() {
		// The page number is advanced before the request, and completeLoadComments steps it back
		// when the request fails. No other page is requested while this one loads.
		loadingMore = true;
		currentPage++;
		loadComments();
	}

	private void loadComments() {
		if(currentPage == 0) {
			showProgress("Loading...");
			hasNoMoreToLoad = false;
		}

		// The requested page is copied into a final local, so the completion step knows which page
		// it belongs to even if currentPage is reset by onResume or a comment delete in the
		// meantime.
		final int page = currentPage;

		new Thread(new Runnable() {
			public void run() {
				final JSONObject results = WebService.getInstance().forumGetReplies(ForumPostActivity.this, post.id, page);
				runOnUiThread(new Runnable() {
					public void run() {
						// Handing the result back to the UI thread means the adapter, the flags
						// and the views are only touched on that thread.
						completeLoadComments(results, page);
					}
				});
			}
		}).start();

	}

	private void completeLoadComments(JSONObject results, int page) {
		// Called for every page, including later pages that never opened the dialog.
		hideProgress();
		loadMoreView.setVisibility(View.GONE);
		// A later page that failed is requested again by the next scroll.
		if(page > 0) {
			loadingMore = false;
			// The counter is stepped back only if no reset has happened since the request. For
			// example, if page 2 returns null while currentPage is 2, it drops to 1 and the next
			// scroll asks for page 2 again. Code 4 does not count as a failure.
			if(page == currentPage && (results == null || (results.optInt("code") != 1 && results.optInt("code") != 4))) {
				currentPage--;
			}
		}

		if(results != null) {

			// Code 1 carries data. Code 4 only stops further paging. Any other code leaves the
			// list as it is.
			if(results.optInt("code") == 1) {

				// Authors are indexed by their "id" string. If two users share an id, the later
				// one wins.
				Map<String, JSONObject> usersMap = new HashMap();
				JSONArray usersArray = results.optJSONArray("users");
				if(usersArray != null) {
					for(int i=0; i<usersArray.length(); i++) {
						JSONObject user = usersArray.optJSONObject(i);
						if(user != null) {
							usersMap.put(user.optString("id"), user);
						}
					}
				}

				List<ForumPostComment> comments = new ArrayList<ForumPostComment>();
				JSONArray repliesArray = results.optJSONArray("replies");
				if(repliesArray != null) {
					for(int i=0; i<repliesArray.length(); i++) {
						// A reply that cannot be read or built is logged and skipped, and the rest
						// of the array is still processed.
						try {
							JSONObject commentJson = repliesArray.getJSONObject(i);
							ForumPostComment comment = new ForumPostComment(commentJson);

							// If no user matches the reply's user_id, the author fields stay as
							// the ForumPostComment constructor left them.
							JSONObject user = usersMap.get(commentJson.optString("user_id"));
							if(user != null) {
								comment.authorImage = user.optString("profile_picture");
								comment.authorUsername = user.optString("display_name");
								comment.authorId = user.optString("id");
								comment.authorFollowing = user.optBoolean("following", false);
								if(user.has("member_since")) {
									// The value is treated as seconds and scaled to the
									// milliseconds that Date expects. For example, 1500 becomes
									// 1,500,000 ms.
									comment.authorMemberSince = new Date(user.optLong("member_since")*1000l);
								}
							}

							comments.add(comment);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}

				// Page 0 replaces the list. An empty page 0 leaves the list empty but does not
				// stop paging.
				if(page == 0) {
					adapter.setComments(comments);
				} else {
					// Appends to the adapter's own list. setComments then copies that list into a
					// new one and redraws, so after 20 replies plus a page of 10 the adapter holds
					// 30.
					adapter.comments.addAll(comments);
					adapter.setComments(adapter.comments);
					// After an empty later page, currentPage stays on that page and no further
					// scroll loads are started.
					if(comments.size() == 0) {
						hasNoMoreToLoad = true;
					}
				}

			} else if(results.optInt("code") == 4) {
				hasNoMoreToLoad = true;
			}

		}
	}

	private void setupPost() {

		if(post != null) {

			// Clears the earlier bitmap before safeSetImage is asked for the new image. The same
			// is done for the author image below.
			postImage.setImageBitmap(null);
			// A video takes precedence over the image. When there is a video, the player is
			// started and the image view is hidden.
			if(UserInterfaceUtils.isNotBlank(post.videoUrl)) {
				initializePlayer(post.videoUrl);
				postImage.setVisibility(View.GONE);
			} else {
				UserInterfaceUtils.safeSetImage(this, postImage, post.image);
			}

			userImage.setImageBitmap(null);
			UserInterfaceUtils.safeSetImage(this, userImage, post.authorImage);
			userName.setText(post.authorUsername);
			userInitials.setText(UserInterfaceUtils.getInitials(post.authorUsername));

			postTitle.setText(post.title);

			String body = "";

			if(post.dateEdited != null) {
				long currentTime = System.currentTimeMillis();
				long editTime = post.dateEdited.getTime();
				// The elapsed time is truncated to whole seconds. For example, 90,500 ms becomes
				// 90 seconds before it is formatted.
				int secondsSinceEdit = (int) ((currentTime - editTime) / 1000l);
				body = "(edited " + UserInterfaceUtils.timeAgoString(secondsSinceEdit) + ")\n\n";
			}

			body += post.text;

			postText.setText(body);

			commentButton.setVisibility(post.acceptingReplies ? View.VISIBLE : View.INVISIBLE);

			int secondsSincePublished = (int) ((System.currentTimeMillis() - post.datePublished.getTime()) / 1000l);
			userSubTitle.setText(UserInterfaceUtils.timeAgoString(secondsSincePublished));

			reportButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
			// Ownership is decided by comparing display names. The author gets edit and delete,
			// anyone else gets report, and if either name is null all three buttons stay hidden.
			if (post.authorUsername != null && MyApplication.user != null) {
				if (post.authorUsername.equals(MyApplication.user.forumDisplayName)) {
					deleteButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.VISIBLE);
				} else {
					reportButton.setVisibility(View.VISIBLE);
				}
			}

			// Uses whatever currentPage holds at this point. When called from onResume it is 0, so
			// the list is replaced.
			loadComments();

		}
	}

	private void setupLikeButton() {
		// Called on every resume and after a successful like toggle, so the label follows
		// post.liked.
		likeButton.setText(post != null && post.liked ? "UNLIKE" : "LIKE");
	}

	public void addComment(View view) {
		Intent intent = new Intent(this, ForumCreateCommentActivity.class);
		intent.putExtra("post", post);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation first. On success it sets the feed's reload flag and closes this
	 * screen. On failure it hides the progress and shows a toast.
	 */
	public void deletePost(View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you sure you want to delete this post permanently?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgress("Deleting...");
				new Thread(new Runnable() {
					public void run() {
						final JSONObject results = WebService.getInstance().forumDeletePost(ForumPostActivity.this, post.id);

						runOnUiThread(new Runnable() {
							public void run() {

								if(results != null && results.optInt("code") == 1) {
									ForumFeedActivity.LOAD_POSTS = true;
									finish();
								} else {
									hideProgress();
									UserInterfaceUtils.showToastMessage(ForumPostActivity.this, "Error, please try again.");
								}

							}
						});
					}
				}).start();
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	public void editPost(View view) {
		Intent intent = new Intent(this, ForumCreatePostActivity.class);
		intent.putExtra("editingPost", post);
		startActivity(intent);
	}

	public void like(View view) {

		new Thread(new Runnable() {
			public void run() {

				// The current state is read on the background thread and sent to the service,
				// which uses it to choose between adding and removing the like. On success it is
				// flipped. For example, liked with 5 likes becomes not liked with 4.
				final boolean postLiked = post.liked;

				final JSONObject results = WebService.getInstance().forumAddRemoveLike(ForumPostActivity.this, post.id, postLiked);

				runOnUiThread(new Runnable() {
					public void run() {

						// The code is compared as a string, so it matches whether the JSON holds
						// the number 1 or the text "1".
						if(results != null && "1".equals(results.optString("code"))) {

							//If api call is successful, update the like state/count
							post.liked = !postLiked;
							post.likes = postLiked ? post.likes - 1 : post.likes + 1;

							setupLikeButton();

						}

					}
				});
			}
		}).start();

		// Runs as soon as the thread starts, before the request has completed and whatever its
		// result.
		ForumFeedActivity.LOAD_POSTS = true;
	}

	public void reportPost(View view) {
		Intent intent = new Intent(this, ForumReportPostActivity.class);
		intent.putExtra("post", post);
		startActivity(intent);
	}

	public void showCommentAuthor(View view) {
		// The tag holds the adapter index set in getView, not the ListView position, so it indexes
		// the comment list directly with no header offset.
		int position = (int) view.getTag();

		Intent intent = new Intent(this, ForumUserProfileActivity.class);
		intent.putExtra("profile", adapter.comments.get(position).getProfile());
		startActivity(intent);
	}

	public void showPostAuthor(View view) {
		Intent intent = new Intent(this, ForumUserProfileActivity.class);
		intent.putExtra("profile", post.getProfile());
		startActivity(intent);
	}

	public void showReportComment(View view) {
		Intent intent = new Intent(this, ForumReportPostActivity.class);
		// Uses the same tag-based index into the adapter's list as showCommentAuthor.
		int position = (int) view.getTag();
		intent.putExtra("comment", adapter.comments.get(position));
		startActivity(intent);
	}

	/**
	 * List Adapter
	 */

	private class ForumPostCommentsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

		/**
		 * Replaced wholesale by the constructor and by setComments, so a held reference may point
		 * to an outdated list.
		 */
		private List<ForumPostComment> comments = new ArrayList<ForumPostComment>();
		protected LayoutInflater inflater;
		/**
		 * One listener serves every row. The row is found through the index stored in the tag of
		 * the tapped view.
		 */
		private View.OnClickListener likeListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int position = (int) v.getTag();
				// The comment object is taken on the UI thread, so the request and the state flip
				// act on this same object even if the row is rebound while the request runs.
				final ForumPostComment comment = comments.get(position);

				new Thread(new Runnable() {
					public void run() {

						final boolean postLiked = comment.liked;

						final JSONObject results = WebService.getInstance().forumAddRemoveLike(ForumPostActivity.this, comment.id, postLiked);

						runOnUiThread(new Runnable() {
							public void run() {

								if(results != null && "1".equals(results.optString("code"))) {

									//If api call is successful, update the like state/count
									comment.liked = !postLiked;
									comment.likes = postLiked ? comment.likes - 1 : comment.likes + 1;

									// Redraws the rows so the like image, button background and
									// count show the new state.
									ForumPostCommentsAdapter.this.notifyDataSetChanged();

								}

							}
						});
					}
				}).start();

			}
		};

		private View.OnClickListener showCommentAuthorListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentAuthor(v);
			}
		};


		private View.OnClickListener deleteListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				int position = (int) v.getTag();
				final ForumPostComment comment = comments.get(position);

				AlertDialog.Builder builder = new AlertDialog.Builder(ForumPostActivity.this);
				builder.setTitle("Are you sure you want to delete this comment permanently?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This progress dialog is closed either by completeLoadComments after the
						// reload or by the failure branch below.
						showProgress("Deleting...");
						new Thread(new Runnable() {
							public void run() {
								final JSONObject results = WebService.getInstance().forumDeleteComment(ForumPostActivity.this, comment.id);

								runOnUiThread(new Runnable() {
									public void run() {

										if(results != null && results.optInt("code") == 1) {
											// The reload starts again from page 0, which replaces
											// the list.
											currentPage = 0;
											loadComments();
										} else {
											hideProgress();
											UserInterfaceUtils.showToastMessage(ForumPostActivity.this, "Error, please try again.");
										}

									}
								});
							}
						}).start();
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		};

		private View.OnClickListener reportListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				final ForumPostComment comment = comments.get(position);

				Intent intent = new Intent(ForumPostActivity.this, ForumReportPostActivity.class);
				intent.putExtra("comment", comment);
				startActivity(intent);
			}
		};

		private View.OnClickListener editListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = (int) v.getTag();
				final ForumPostComment comment = comments.get(position);

				Intent intent = new Intent(ForumPostActivity.this, ForumCreateCommentActivity.class);
				intent.putExtra("editingComment", comment);
				startActivity(intent);
			}
		};

		public ForumPostCommentsAdapter(Context context, List<ForumPostComment> comments) {
			inflater = LayoutInflater.from(context);
			this.comments = comments;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int i) {
			return comments.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The id is just the index, so it is not stable across reloads.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Rows are recycled, so every widget below is set on every call, otherwise a recycled
			// row would keep the values of the comment it showed before.
			if (view == null) {
				view = inflater.inflate(R.layout.row_forum_post_comment, viewGroup, false);
			}

			final ForumPostComment comment = (ForumPostComment) getItem(i);

			// Content
			TextView text = (TextView) view.findViewById(R.id.ForumPostCommentText);
            TextView dateText = (TextView) view.findViewById(R.id.ForumPostCommentDateText);
			TextView numberOfLikes = (TextView) view.findViewById(R.id.ForumPostCommentLikes);
			ImageView likeImage = (ImageView) view.findViewById(R.id.ForumPostCommentLikeImage);
			View likeButton = view.findViewById(R.id.ForumPostCommentLikeButton);
			View reportButton = view.findViewById(R.id.ForumPostCommentReportButton);
			View editButton = view.findViewById(R.id.ForumPostCommentEditButton);
			View deleteButton = view.findViewById(R.id.ForumPostCommentDeleteButton);

			// Each button's tag holds the adapter index i, which the shared listeners use to find
			// the comment.
			likeButton.setTag(i);
			likeButton.setOnClickListener(likeListener);
			likeImage.setImageResource(comment.liked ? R.drawable.like_on : R.drawable.like_off);
			likeButton.setBackgroundResource(comment.liked ? R.drawable.rounded_red_15 : R.drawable.rounded_grey_15);

			reportButton.setTag(i);
			reportButton.setOnClickListener(reportListener);
			editButton.setTag(i);
			editButton.setOnClickListener(editListener);
			deleteButton.setTag(i);
			deleteButton.setOnClickListener(deleteListener);

			// All three buttons are hidden first, because a recycled row may still show the
			// buttons meant for another author.
			reportButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);

			if (comment.authorUsername != null && MyApplication.user != null) {
				if (comment.authorUsername.equals(MyApplication.user.forumDisplayName)) {
					deleteButton.setVisibility(View.VISIBLE);
					editButton.setVisibility(View.VISIBLE);
				} else {
					reportButton.setVisibility(View.VISIBLE);
				}
			}

			// User details
			ImageView userImage = (ImageView) view.findViewById(R.id.ForumPostCommentAuthorImage);
			TextView userName = (TextView) view.findViewById(R.id.ForumPostCommentAuthorName);
			TextView userInitials = (TextView) view.findViewById(R.id.ForumPostCommentAuthorInitials);


			String commentTime = "";
			// The date is cleared first, so a recycled row shows no date when dateCreated is null.
			dateText.setText(commentTime);
			if(comment.dateCreated != null) {
				long currentTime = System.currentTimeMillis();
				long createdTime = comment.dateCreated.getTime();
				int secondsSinceCreation = (int) ((currentTime - createdTime) / 1000l);
				commentTime = UserInterfaceUtils.timeAgoString(secondsSinceCreation);
			dateText.setText(commentTime);
			}

			String body = "";

			if(comment.dateEdited != null) {
				long currentTime = System.currentTimeMillis();
				long editTime = comment.dateEdited.getTime();
				int secondsSinceEdit = (int) ((currentTime - editTime) / 1000l);
				body = "(edited " + UserInterfaceUtils.timeAgoString(secondsSinceEdit) + ")\n\n";
			}

			body += comment.text;

			text.setText(body);

			// Shows the raw count, for example 3 becomes "3 likes".
			numberOfLikes.setText(comment.likes + " likes");

			userImage.setImageBitmap(null);
			UserInterfaceUtils.safeSetImage(ForumPostActivity.this, userImage, comment.authorImage);
			userName.setText(comment.authorUsername);
			userInitials.setText(UserInterfaceUtils.getInitials(comment.authorUsername));

			userImage.setTag(i);
			userName.setTag(i);
			
			userImage.setOnClickListener(showCommentAuthorListener);
			userName.setOnClickListener(showCommentAuthorListener);

			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { }

		public void setComments(List<ForumPostComment> comments) {
			// Copies the given list, so the adapter never shares the caller's list. This also
			// covers the call that passes the adapter's own list back in.
			this.comments = new ArrayList<ForumPostComment>(comments);

			//Must specifically tell the adapter that its data has changed,
			//This updates the views without needing to reinitialise the adapter
			notifyDataSetChanged();
		}

	}

}
