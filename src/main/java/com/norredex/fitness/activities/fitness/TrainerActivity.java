package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.Trainer;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows a trainer's name, image and bio in a list header. Below it, that trainer's real-time
 * workouts are loaded page by page as the list is scrolled to its end.
 */
public class TrainerActivity extends BaseNavBarActivity
{

	/**
	 * The loading more view.
	 */
	protected View loadMoreView;

	/**
	 * The current page of the data to load.
	 */
	protected int currentPage = 1;

	/**
	 * True if there no more items to load, false if not.
	 */
	protected boolean hasNoMoreToLoad = false;

	/**
	 * True if in the act of loading more, false if not.
	 */
	protected boolean loadingMore = false;

	/**
	 * The list of real-time workouts.
	 */
	protected List<RealTimeWorkout> workouts = new ArrayList<RealTimeWorkout>();

	/**
	 * The list view.
	 */
	private ListView listView;

	/**
	 * The adapter.
	 */
	private TrainerAdapter adapter;

	private View instagramButton;

	private IDNameObject trainerToLoad;

	private Trainer trainer;

	private TextView trainerName;

	private ImageView trainerImage;

	private WebView bioWebView;

	/**
	 * Completes loading the items of a page.
	 */
	private void completeLoadItems(final JSONObject json, final int page)
	{
		// The spinners are hidden whatever the result, including a null response.
		hideProgress();
		loadMoreView.setVisibility(View.GONE);
		loadingMore = false;

		// A page asked for before the list started again from page 1 (on a return) is dropped,
		// and a later page that failed is asked for again at the next stop at the end.
		if (page != currentPage)
		{
			return;
		}
		if (json == null && page > 1)
		{
			currentPage -= 1;
		}

		if (json != null)
		{
			boolean isList = false;
			List<RealTimeWorkout> realtimeWorkouts = new ArrayList<RealTimeWorkout>();

			// Code 1 carries a page of workouts and code 4 means there are none left. A row that
			// fails to parse is logged and skipped, so a page can be shorter than what the server
			// sent.
			if (json.optInt("responseCode") == 1)
			{
				isList = true;
				JSONArray realWorkouts = json.optJSONArray("realtime_workouts");

				for (int i = 0; i < realWorkouts.length(); i++)
				{
					try
					{
						JSONObject row = realWorkouts.getJSONObject(i);

						RealTimeWorkout workout = new RealTimeWorkout(row);
						realtimeWorkouts.add(workout);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (json.optInt("responseCode") == 4)
			{
				hasNoMoreToLoad = true;

				// Only an empty first page shows a toast. On later pages, code 4 just stops
				// further paging.
				if (page == 1)
				{
					UserInterfaceUtils.showToastMessage(this, "No workouts found.");
				}
			}

			// Page 1 replaces the list and later pages append to it. The list scrolls to the top
			// only when the server actually returned a list.
			if (page == 1)
			{
				workouts = realtimeWorkouts;
				adapter.setWorkouts(realtimeWorkouts);

				if (isList)
				{
					scrollToTop();
				}
			}
			else
			{
				workouts.addAll(realtimeWorkouts);
				adapter.addWorkouts(realtimeWorkouts);

				// An empty later page also stops paging, even without code 4.
				if (realtimeWorkouts.size() == 0)
				{
					hasNoMoreToLoad = true;
				}
			}
		}
	}

	/**
	 * Completes loading the trainer details.
	 */
	private void completeLoadTrainerDetails(final JSONObject json)
	{
		hideProgress();

		boolean error = true;

		if (json != null)
		{
			// Only the first entry of "trainers" is used. Any other outcome, including a null
			// response, shows a toast and closes the screen.
			if (json.optInt("responseCode") == 1)
			{
				error = false;
				JSONArray trainers = json.optJSONArray("trainers");
				JSONObject row = trainers.optJSONObject(0);

				trainer = new Trainer(row);
				setupTrainer();
			}
		}

		if (error)
		{
			UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
			finish();
		}
	}


	/**
	 * Loads the items of the current page.
	 */
	private void loadItems()
	{
		// Only the first page resets hasNoMoreToLoad and shows the blocking progress. Later pages
		// rely on the footer spinner instead.
		if (currentPage == 1)
		{
			showProgress("Loading...");
			hasNoMoreToLoad = false;
		}

		// The page is captured so the worker and its callback keep the page that was requested,
		// even if currentPage changes meanwhile (the callback then drops it).
		final int page = currentPage;

		new Thread(new Runnable()
		{
			/**
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run()
			{
				// The request runs on a worker thread. Its result is applied through
				// runOnUiThread, because views may only be touched on the UI thread.
				final JSONObject json = WebService.getInstance().getRealTimeWorkouts(TrainerActivity.this, page, null, null, trainerToLoad.getId());

				// Update the UI on the UI thread.
				runOnUiThread(new Runnable()
				{

					/**
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run()
					{
						completeLoadItems(json, page);
					}
				});
			}
		}).start();
	}


	/**
	 * Loads more items.
	 */
	private void loadMoreItems()
	{
		// The page number is advanced before the request. For example, after page 1 a scroll to
		// the end requests page 2. No other page is asked for until it is answered.
		loadingMore = true;
		currentPage += 1;
		loadItems();
	}

	/**
	 * Loads the trainer details.
	 */
	private void loadTrainerDetails()
	{
		showProgress("Loading...");

		new Thread(new Runnable()
		{
			/**
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run()
			{
				final JSONObject json = WebService.getInstance().getTrainerDetails(TrainerActivity.this, trainerToLoad.getId());

				// Update the UI on the UI thread.
				runOnUiThread(new Runnable()
				{

					/**
					 * @see java.lang.Runnable#run()
					 */
					@Override
					public void run()
					{
						completeLoadTrainerDetails(json);
					}
				});
			}
		}).start();
	}


	/**
	 * @see BaseActivity#getButtonToHighlight()
	 */
	@Override
	protected ImageButton getButtonToHighlight()
	{
		return nav2Button;
	}


	/**
	 * @see BaseActivity#onCreate(Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trainer);
		listView = (ListView) findViewById(R.id.ListView);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = inflater.inflate(R.layout.header_trainer, null);
		// The header takes list position 0, so workout i sits at position i + 1. onItemClick
		// undoes this shift.
		listView.addHeaderView(headerView);

		adapter = new TrainerAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);

		// Get the Instagram button.
		instagramButton = findViewById(R.id.TrainerInstagramButton);

		setupInfiniteScroll();

		// The intent must carry "trainerToLoad", since both loaders read its id.
		trainerToLoad = (IDNameObject) getIntent().getSerializableExtra("trainerToLoad");
		trainerName = (TextView) findViewById(R.id.TrainerName);
		trainerImage = (ImageView) findViewById(R.id.TrainerImage);
		bioWebView = (WebView) findViewById(R.id.RecipeText);
	}
	
	/**
	 * @see BaseActivity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		// On the first resume trainer is still null and nothing is drawn. On later resumes the
		// loaded trainer is redrawn, then both requests run again.
		setupTrainer();
		loadTrainerDetails();

		// Load the items, from the first page.
		currentPage = 1;
		loadItems();
	}

	/**
	 * Scrolls to the top.
	 */
	private void scrollToTop()
	{
		try
		{
			listView.setSelection(0);
		}
		catch (Exception e)
		{

		}
	}


	/**
	 * Sets up the infinite scroll.
	 */
	private void setupInfiniteScroll()
	{
		LayoutInflater inflater = LayoutInflater.from(this);
		View footerView = inflater.inflate(R.layout.footer_listview_loadmore, null);
		// The field holds the progress bar inside the footer, not the footer row. The row stays in
		// the list and only the bar is shown or hidden.
		this.loadMoreView = footerView.findViewById(R.id.progressBar);
		this.loadMoreView.setVisibility(View.GONE);

		listView.addFooterView(footerView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{}


			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if (scrollState == SCROLL_STATE_IDLE)
				{
					// Positions include the header. With 10 workouts the check passes once
					// position 9 (the ninth workout) is visible, and only after scrolling stops.
					if (listView.getLastVisiblePosition() >= adapter.getCount() - 1)
					{
						// Do this check here and there so we don't have to submit
						// the same request again if we scroll back and forth rapidly
						// while a request is already submitted.
						if (!hasNoMoreToLoad && !loadingMore)
						{
							TrainerActivity.this.loadMoreView.setVisibility(View.VISIBLE);
							loadMoreItems();
						}
					}
				}
			}
		});
	}

	/**
	 * Sets up the trainer.
	 */
	private void setupTrainer()
	{
		if (trainer == null)
		{
			return;
		}

		trainerName.setText(trainer.name);

		// Picasso loads the image in the background and sets it when ready.
		Picasso.with(MyApplication.THIS).load(trainer.imageUrl).into(trainerImage);

		String html = "<html><head><style type='text/css'>";
		html += "    @font-face\n" +
				"    {\n" +
				"        font-family: 'Proxima Nova';\n" +
				"        font-weight: normal;\n" +
				"        src: url(\"file:///android_asset/fonts/pn_regular.ttf\");\n" +
				"    }\n" +
				"    @font-face\n" +
				"    {\n" +
				"        font-family: 'Proxima Nova';\n" +
				"        font-weight: bold;\n" +
				"        src: url(\"file:///android_asset/fonts/pn_bold.otf\");\n" +
				"    }\n" +
				"    @font-face\n" +
				"    {\n" +
				"        font-family: 'Proxima Nova';\n" +
				"        font-weight: 900;\n" +
				"        src: url(\"file:///android_asset/fonts/pn_s_bold.otf\");\n" +
				"    }\n";
		html += " body { background-color:#101010; color:#ffffff; font-size:12pt; font-family: 'Proxima Nova', 'proxima-nova', Avenir; margin:20px; } </style></head><body>";
		html += "<div style=\"color:#ffffff; background-color:#101010\">";
		// The bio is inserted as raw HTML inside the styled box.
		html += "<div style=\"background:#202020;-webkit-border-radius: 5px;padding:20px;margin-top:20px;\"><h3  style=\"margin-top: 0;\">" + trainer.bio;
		html += "</div></body></html>";

		bioWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		// The fill is cleared after loading, so the WebView draws no opaque background of its own.
		bioWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	public void showInstagram(View view)
	{
		// Does nothing until the trainer details have loaded and hold a non-blank Instagram link.
		if (trainer != null && UserInterfaceUtils.isNotBlank(trainer.instagram))
		{
			showUrlWithCustomTabs(trainer.instagram);
		}
	}

	/**
	 * Keeps its own list, separate from the activity's workouts. completeLoadItems updates both
	 * together.
	 */
	public class TrainerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
	{

		/**
		 * The inflater.
		 */
		protected LayoutInflater inflater;

		/**
		 * The list of items to display.
		 */
		protected List<RealTimeWorkout> workouts = new ArrayList<RealTimeWorkout>();


		/**
		 * The constructor.
		 * 
		 * @param context
		 *            The context.
		 */
		public TrainerAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}


		/**
		 * Adds more items to the list.
		 * 
		 * @param items
		 *            The items.
		 */
		public void addWorkouts(List<RealTimeWorkout> items)
		{
			workouts.addAll(items);
			notifyDataSetChanged();
		}


		/**
		 * @see android.widget.ListAdapter#getCount()
		 */
		@Override
		public int getCount()
		{
			return workouts.size();
		}


		/**
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position)
		{
			return workouts.get(position);
		}


		/**
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position)
		{
			return position;
		}


		/**
		 * @see android.widget.Adapter#getView(int, View, ViewGroup)
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent)
		{
			// Reuse views if possible, otherwise inflate them.
			if (view == null)
			{
				view = inflater.inflate(R.layout.row_trainer_workout, parent, false);
			}

			// Get the object from the list.
			RealTimeWorkout workout = workouts.get(position);

			// Update its name.
			TextView nameLabel = (TextView) view.findViewById(R.id.RealTimeWorkoutTitle);
			nameLabel.setText(workout.getName());

			// Update its posted date.
			TextView postedDate = (TextView) view.findViewById(R.id.RealTimeWorkoutDate);
			postedDate.setText(workout.getDatePostedString());

			// Shows the date upper-cased when present, and the raw value otherwise.
			if (UserInterfaceUtils.isNotBlank(workout.getDatePostedString()))
			{
				postedDate.setText(workout.getDatePostedString().toUpperCase());
			}

			// Set the image.
			ImageView image = (ImageView) view.findViewById(R.id.RealTimeWorkoutImage);
			// Cleared first so a recycled row does not show the previous workout's image while the
			// new one loads.
			image.setImageBitmap(null);

			Picasso.with(MyApplication.THIS).load(workout.getImageBanner()).into(image);

			// Return the view.
			return view;
		}


		/**
		 * @see android.widget.Adapter#isEmpty()
		 */
		@Override
		public boolean isEmpty()
		{
			// Always reports non-empty, so an empty view set on the list would never replace it.
			return false;
		}


		/**
		 * @see OnItemClickListener#onItemClick(AdapterView, View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// The list has a header row, so shift the position; ignore header and footer clicks.
			int index = position - 1;
			if (index < 0 || index >= workouts.size())
			{
				return;
			}

			// Get the object from the list.
			RealTimeWorkout workout = workouts.get(index);

			TrainerActivity.this.showRealtimeWorkout(workout);
		}


		/**
		 * Replaces items in the list.
		 * 
		 * @param items
		 *            The items.
		 */
		public void setWorkouts(List<RealTimeWorkout> items)
		{
			// Copied because the activity keeps the passed list as its own workouts and appends
			// later pages to it. Without the copy, the adapter's addWorkouts would add each later
			// page twice.
			this.workouts = new ArrayList<RealTimeWorkout>(items);
			notifyDataSetChanged();
		}
	}
}
