/*
 * Shows a trainer's header and bio above a paged list of real-time workouts, which can be narrowed
 * by category or switched to the locally stored favourites or downloads. onResume resets to page 1
 * and calls loadItems, which fetches a page on a background thread and hands it to
 * completeLoadItems on the UI thread; coming to rest at the list's end calls loadMoreItems for the
 * next page. The inner adapter draws each row and handles its buttons, including HLS downloads
 * into one static SimpleCache, started one at a time and tracked by the static downloadingRTW.
 * Download callbacks and swipes that open a row's equipment panel redraw through the adapter,
 * reaching the live screen through CURRENT_ACTIVITY_OBJECT.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.activities.adapters.EquipmentAdapter;
import com.norredex.fitness.activities.help.HelpVideosActivity;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.Trainer;
import com.norredex.fitness.utils.AchievementManager;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.google.android.exoplayer2.offline.DownloadException;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrainerFullListActivity extends BaseNavBarActivity
{
    /**
     * Created on first use by getCache and shared by every instance and by both download
     * listeners; nothing here releases it, so one cache directory is opened once per process.
     */
    public static SimpleCache cache;
    private ListView listView;
    /**
     * Page the list has reached; 1 means the list starts again and replaces rows rather than
     * appending.
     */
    protected int currentPage = 1;
    protected View loadMoreView;
    /**
     * Stops the scroll listener from asking again; set by code 4, by an empty later page, and in
     * favourites or downloaded mode.
     */
    protected boolean hasNoMoreToLoad = false;
    /**
     * True from loadMoreItems until the answer arrives, so resting at the end asks only once per
     * page.
     */
    protected boolean loadingMore = false;
    /**
     * The activity's accumulated list; the adapter holds a copy made by setWorkouts, so appending
     * here changes no row until setWorkouts is called again.
     */
    protected List<RealTimeWorkout> workouts = new ArrayList<>();
    private TrainerFullListAdapter adapter;
    /**
     * Static, so one download is started at a time across all instances of this screen; non-null
     * from the tap until the download reaches 100 or fails.
     */
    private static RealTimeWorkout downloadingRTW;
    /**
     * Last percent reported by the downloader, 0 to 100, kept so a row redrawn in getView shows
     * the current value.
     */
    private double downloadPercent = 0;
    /**
     * The instance of this screen most recently created or resumed, until it is destroyed.
     * Download callbacks outlive the adapter that started them, so they redraw through this
     * reference rather than through their own outer instance.
     */
    private static TrainerFullListActivity CURRENT_ACTIVITY_OBJECT;
    /**
     * Bar and label of the row last bound for the workout being downloaded; getView reassigns them
     * because rows are recycled.
     */
    private ProgressBar downloadProgress;
    private TextView downloadProgressLabel;

    /**
     * Comes from the "trainer" extra or from completeLoadTrainerDetails; trainerToLoad, from the
     * "trainerToLoad" extra, only carries the id to fetch while full details are unknown.
     */
    private Trainer trainer;
    private IDNameObject trainerToLoad;
    private TextView trainerName;
    private TextView subtitle;
    private WebView bioWebView;
    private ImageView trainerImage;
    private EditText categoryEditText;
    /**
     * Chosen category, or null for all; for the Favourites and Downloaded choices it holds that
     * pseudo entry, which loadItems does not use because it reads local lists then.
     */
    private IDNameObject category;
    private View instagramButton;

    /**
     * At most one of these is true, set from the chooser's positions 1 and 2.
     */
    private boolean showingFavourites;
    private boolean showingDownloaded;

    /**
     * Handles one page of workouts on the UI thread. Code 1 carries workouts; rows that fail to
     * parse are skipped. Code 4 means there is nothing more, with a toast only on the first page.
     * A null response leaves the list untouched, and a later page that failed is asked for again at
     * the next stop at the end. On page 1, any other code clears the list.
     */
    private void completeLoadItems(JSONObject response, int requestPage)
    {
        hideProgress();
        loadMoreView.setVisibility(View.GONE);
        loadingMore = false;

        // A page asked for before the list started again from page 1 (another category or a
        // return) is dropped.
        if (requestPage != currentPage)
        {
            return;
        }

        // For example page 3 failing sets currentPage back to 2, so the next loadMoreItems asks
        // for 3 again.
        if (response == null && requestPage > 1)
        {
            currentPage--;
        }

        if (response != null)
        {
            List<RealTimeWorkout> newWorkouts = new ArrayList<>();

            if (response.optInt("responseCode") == 1)
            {
                JSONArray content = response.optJSONArray("realtime_workouts");

                for (int i = 0; i < content.length(); i++)
                {
                    try
                    {
                        JSONObject object = content.getJSONObject(i);
                        newWorkouts.add(new RealTimeWorkout(object));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else if (response.optInt("responseCode") == 4)
            {
                hasNoMoreToLoad = true;

                if (requestPage == 1)
                {
                    UserInterfaceUtils.showToastMessage(this, "No workouts found.");
                }
            }

            // On page 1 newWorkouts becomes the activity's list itself, so later pages append to
            // it, while the adapter gets its own copy.
            if (requestPage == 1)
            {
                workouts = newWorkouts;
                adapter.setWorkouts(newWorkouts);
            }
            else
            {
                workouts.addAll(newWorkouts);
                adapter.setWorkouts(workouts);

                // A later page with no rows also ends paging, even when its response code was 1.
                if (newWorkouts.size() == 0)
                {
                    hasNoMoreToLoad = true;
                }
            }
        }
    }

    /**
     * Needs responseCode 1 and takes the first entry of the "trainers" array as the full trainer
     * before redrawing the header. Any other answer, including null from a failed request, shows a
     * toast and closes the screen.
     */
    private void completeLoadTrainerDetails(JSONObject response)
    {
        hideProgress();

        boolean success = false;

        if (response != null)
        {
            if (response.optInt("responseCode") == 1)
            {
                success = true;
                trainer = new Trainer(response.optJSONArray("trainers").optJSONObject(0));

                setupTrainer();
            }
        }

        if (!success)
        {
            UserInterfaceUtils.showToastMessage(this, "Please check your connection.");
            finish();
        }
    }

    /**
     * Two modes. Favourites or downloaded reads the local lists from DataManager at once, narrowed
     * to the trainer when a single trainer is known, and marks paging finished. Otherwise it
     * fetches currentPage from the web service on a new thread and passes the result to
     * completeLoadItems.
     */
    private void loadItems()
    {
        if (showingFavourites || showingDownloaded)
        {
            hasNoMoreToLoad = true;

            List<RealTimeWorkout> workouts;

            if (showingFavourites)
            {
                workouts = DataManager.getSharedInstance(this).getFavouriteRealTimeWorkouts();
            }
            else
            {
                workouts = DataManager.getSharedInstance(this).getDownloadedVideos();
            }

            // With a single trainer known, the unfiltered list read above is replaced by a new one
            // holding only workouts whose trainer id matches; with trainer still null or the all
            // entry, no filter applies.
            if (showingFavourites
                    && trainer != null
                    && !trainer.all)
            {
                workouts = new ArrayList<>();

                for (RealTimeWorkout workout : DataManager.getSharedInstance(this).getFavouriteRealTimeWorkouts())
                {
                    if (workout.getTrainer() != null
                            && workout.getTrainer().getId() != null
                            && workout.getTrainer().getId().equals(trainer.id))
                    {
                        workouts.add(workout);
                    }
                }
            }
            else if (showingDownloaded
                    && trainer != null
                    && !trainer.all)
            {
                workouts = new ArrayList<>();

                for (RealTimeWorkout workout : DataManager.getSharedInstance(this).getDownloadedVideos())
                {
                    if (workout.getTrainer() != null
                            && workout.getTrainer().getId() != null
                            && workout.getTrainer().getId().equals(trainer.id))
                    {
                        workouts.add(workout);
                    }
                }
            }

            adapter.setWorkouts(workouts);
        }
        else
        {
            // Only the first page shows the blocking progress and resets hasNoMoreToLoad; later
            // pages use the footer spinner shown by the scroll listener.
            if (currentPage == 1)
            {
                showProgress("Loading...");
                hasNoMoreToLoad = false;
            }

            // The page is captured here so the response is handled as the page that was asked for,
            // or dropped if currentPage has moved on meanwhile.
            final int page = currentPage;

            // Until the trainer details arrive, only the id to load is known
            String trainerId = trainer != null ? (trainer.all ? null : trainer.id) : (trainerToLoad != null ? trainerToLoad.getId() : null);

            new Thread(new Runnable()
            {
                public void run()
                {
                    // The call returns the response itself, so it is made here off the UI thread
                    // and the result is posted back with runOnUiThread, where views may be
                    // touched.
                    final JSONObject results = WebService.getInstance().getRealTimeWorkouts(TrainerFullListActivity.this, page, category, null, trainerId);

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            completeLoadItems(results, page);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Advances the page before loading, so loadItems asks for the next page. No other page is
     * asked for until it is answered.
     */
    private void loadMoreItems()
    {
        loadingMore = true;
        currentPage++;
        loadItems();
    }

    /**
     * The all-trainers entry has nothing to fetch and keeps what the intent carried. Otherwise it
     * fetches by trainerToLoad's id on a new thread and hands the result to
     * completeLoadTrainerDetails on the UI thread.
     */
    private void loadTrainerDetails()
    {
        if (trainer != null
                && trainer.all)
        {
            return;
        }

        showProgress("Loading...");

        new Thread(new Runnable()
        {
            public void run()
            {
                final JSONObject results = WebService.getInstance().getTrainerDetails(TrainerFullListActivity.this, trainerToLoad.getId());

                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        completeLoadTrainerDetails(results);
                    }
                });
            }
        }).start();
    }

    /**
     * Moves the list to its first position; any exception from setSelection is swallowed.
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
     * Draws one row per workout from its own copy of the list and holds the row button listeners.
     * Each button stores its row position as its tag in getView, and the listeners read it back to
     * find the workout, so the tag is set again on every bind of a recycled row.
     */
    public class TrainerFullListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener
    {
        protected List<RealTimeWorkout> workouts = new ArrayList<>();
        protected LayoutInflater inflater;

        /**
         * Called by the downloader on its own thread; the percent is stored at once, and views are
         * touched only inside runOnUiThread.
         */
        private Downloader.ProgressListener progressListener = new Downloader.ProgressListener()
        {
            @Override
            public void onProgress(long contentLength, long bytesDownloaded, final float percentDownloaded)
            {
                downloadPercent = percentDownloaded;

                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // At 100 the workout is recorded as downloaded and the slot is freed for
                        // the next download; the redraw then shows its delete button instead of
                        // the bar.
                        if (percentDownloaded == 100)
                        {
                            DataManager.getSharedInstance(TrainerFullListActivity.this).addDownloadedVideo(TrainerFullListActivity.this, downloadingRTW);
                            downloadingRTW = null;

                            if (CURRENT_ACTIVITY_OBJECT != null)
                            {
                                CURRENT_ACTIVITY_OBJECT.adapter.notifyDataSetChanged();
                            }
                        }
                        else if (CURRENT_ACTIVITY_OBJECT != null
                                && CURRENT_ACTIVITY_OBJECT.downloadProgress != null)
                        {
                            CURRENT_ACTIVITY_OBJECT.downloadProgress.setProgress((int) downloadPercent);
                            CURRENT_ACTIVITY_OBJECT.downloadProgressLabel.setText((int) downloadPercent + "%");
                        }
                    }
                });
            }
        };

        private View.OnClickListener downloadListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Ignored while any download started from any instance is still running.
                if (downloadingRTW != null)
                {
                    return;
                }

                int position = (int) view.getTag();
                final RealTimeWorkout workout = workouts.get(position);

                // Analytics events are sent before the download starts, so they are logged even if
                // it later fails.
                Map eventValue = new HashMap<>();
                eventValue.put("af_content_id", workout.getId());
                eventValue.put("af_content_type", "realtime_workout");
                UserInterfaceUtils.logAppsFlyer(TrainerFullListActivity.this, "af_real_time_download", eventValue);

                HubSpot.getSharedInstance(TrainerFullListActivity.this).uploadHubSpotEntryInBackground(TrainerFullListActivity.this, "pe25585202_download_real_time", "download_real_time", "download_real_time_id", workout.getId());

                // Called for its side effect of creating the shared cache before the factory below
                // reads the static field.
                TrainerFullListActivity.getCache(TrainerFullListActivity.this);
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                dataSourceFactory.setUserAgent("ExoPlayer");
                // Reads go through the shared cache and fall back to HTTP; FLAG_BLOCK_ON_CACHE
                // makes a read wait when another reader holds the same cache span instead of
                // bypassing the cache.
                CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory();

                cacheDataSourceFactory.setCache(TrainerFullListActivity.cache);
                cacheDataSourceFactory.setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE);
                cacheDataSourceFactory.setUpstreamDataSourceFactory(dataSourceFactory);

                final HlsDownloader hlsDownloader = new HlsDownloader(UserInterfaceUtils.getMediaItemFromUrl(Uri.parse(workout.getVideoHlsUrl())), cacheDataSourceFactory);

                // Set before the removal and the delayed start, so a second tap in that window is
                // already refused and the redraw at the end shows this row's progress.
                downloadingRTW = workout;
                downloadPercent = 0;

                // Earlier data for this video is removed first, by the downloader and then by the
                // URL's cache key, so the download starts from nothing; a failed removal is only
                // logged.
                try
                {
                    hlsDownloader.remove();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                TrainerFullListActivity.cache.removeResource(UserInterfaceUtils.getCacheKey(downloadingRTW.getVideoHlsUrl()));
                TrainerFullListActivity.cache.getKeys();

                // The download starts after 1000 ms on a new thread, since download runs until it
                // finishes or throws.
                new Timer().schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        new Thread(new Runnable()
                        {
                            public void run()
                            {
                                try
                                {
                                    hlsDownloader.download(progressListener);
                                }
                                catch (final DownloadException e)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            downloadingRTW = null;

                                            String errorText = e.getLocalizedMessage();

                                            // With no live screen the message falls back to a
                                            // toast through the application object, and is dropped
                                            // when that is null too.
                                            if (CURRENT_ACTIVITY_OBJECT != null)
                                            {
                                                CURRENT_ACTIVITY_OBJECT.adapter.notifyDataSetChanged();
                                                UserInterfaceUtils.showAlertDialogMessage(TrainerFullListActivity.CURRENT_ACTIVITY_OBJECT, "Error Downloading", errorText, "OK");
                                            }
                                            else
                                            {
                                                if (MyApplication.THIS != null)
                                                {
                                                    UserInterfaceUtils.showToastMessage(MyApplication.THIS, "Error Downloading: " + errorText);
                                                }
                                            }

                                            e.printStackTrace();
                                        }
                                    });
                                }
                                catch (final Exception e)
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        public void run()
                                        {
                                            downloadingRTW = null;

                                            String errorText = e.getLocalizedMessage();

                                            if (CURRENT_ACTIVITY_OBJECT != null)
                                            {
                                                CURRENT_ACTIVITY_OBJECT.adapter.notifyDataSetChanged();
                                                UserInterfaceUtils.showAlertDialogMessage(TrainerFullListActivity.CURRENT_ACTIVITY_OBJECT, "Error Downloading", errorText, "OK");
                                            }
                                            else
                                            {
                                                if (MyApplication.THIS != null)
                                                {
                                                    UserInterfaceUtils.showToastMessage(MyApplication.THIS, "Error Downloading: " + errorText);
                                                }
                                            }

                                            e.printStackTrace();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                }, 1000);

                // Runs right after scheduling, before any progress, so the row switches to its bar
                // at 0%.
                notifyDataSetChanged();
            }
        };

        /**
         * Removes the cached video the same way a new download clears it, then drops the workout
         * from the downloaded list; in downloaded mode the list is read again so the row
         * disappears.
         */
        private View.OnClickListener deleteDownloadListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();
                RealTimeWorkout workout = workouts.get(position);

                TrainerFullListActivity.getCache(TrainerFullListActivity.this);
                DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();
                dataSourceFactory.setUserAgent("ExoPlayer");
                CacheDataSource.Factory cacheDataSourceFactory = new CacheDataSource.Factory();

                cacheDataSourceFactory.setCache(TrainerFullListActivity.cache);
                cacheDataSourceFactory.setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE);
                cacheDataSourceFactory.setUpstreamDataSourceFactory(dataSourceFactory);

                final HlsDownloader hlsDownloader = new HlsDownloader(UserInterfaceUtils.getMediaItemFromUrl(Uri.parse(workout.getVideoHlsUrl())), cacheDataSourceFactory);

                try
                {
                    hlsDownloader.remove();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                String cacheKey = UserInterfaceUtils.getCacheKey(workout.getVideoHlsUrl());
                TrainerFullListActivity.cache.removeResource(cacheKey);

                DataManager.getSharedInstance(TrainerFullListActivity.this).removeDownloadedVideo(TrainerFullListActivity.this, workout);

                notifyDataSetChanged();

                if (showingDownloaded)
                {
                    loadItems();
                }
            }
        };

        /**
         * Flips the workout's completed flag, asks the achievement manager to check the listed
         * ids, and redraws so the tick follows the new state.
         */
        private View.OnClickListener completedClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();
                RealTimeWorkout workout = workouts.get(position);

                DataManager.getSharedInstance(TrainerFullListActivity.this).toggleRealtimeWorkout(TrainerFullListActivity.this, workout.getId());

                AchievementManager.getSharedInstance(TrainerFullListActivity.this).checkAndShow(TrainerFullListActivity.this, new String[]
                        {
                                "5",
                                "4"
                        }, null, null, false);

                notifyDataSetChanged();
            }
        };

        /**
         * Toggles favourite state, sending the analytics event only when adding. In favourites
         * mode an unfavourited row stays until the list is reloaded, since only a redraw follows.
         */
        private View.OnClickListener favouriteClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();
                RealTimeWorkout workout = workouts.get(position);

                if (DataManager.getSharedInstance(TrainerFullListActivity.this).isFavouriteRealTimeWorkout(TrainerFullListActivity.this, workout))
                {
                    DataManager.getSharedInstance(TrainerFullListActivity.this).removeFavouriteRealTimeWorkout(TrainerFullListActivity.this, workout);
                }
                else
                {
                    Map eventValue = new HashMap<>();
                    eventValue.put("af_content_id", workout.getId());
                    eventValue.put("af_content_type", "realtime_workout");
                    UserInterfaceUtils.logAppsFlyer(TrainerFullListActivity.this, "af_real_time_favourite", eventValue);

                    DataManager.getSharedInstance(TrainerFullListActivity.this).addFavouriteRealTimeWorkout(TrainerFullListActivity.this, workout);
                }

                notifyDataSetChanged();
            }
        };

        /**
         * Opens a new instance of this screen with only the "trainerToLoad" extra, so that
         * instance fetches the trainer's details by id; rows without a trainer do nothing.
         */
        private View.OnClickListener viewTrainerListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                int position = (int) view.getTag();
                RealTimeWorkout workout = workouts.get(position);

                if (workout.getTrainer() != null)
                {
                    Intent intent = new Intent(TrainerFullListActivity.this, TrainerFullListActivity.class);
                    intent.putExtra("trainerToLoad", workout.getTrainer());
                    startActivity(intent);
                }
            }
        };

        public TrainerFullListAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Appends to the adapter's own list, whereas setWorkouts replaces it.
         */
        public void addWorkouts(List<RealTimeWorkout> newWorkouts)
        {
            workouts.addAll(newWorkouts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return workouts.size();
        }

        @Override
        public Object getItem(int position)
        {
            return workouts.get(position);
        }

        /**
         * Ids are row positions, so they change whenever the list is replaced.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so every view state below is set on each call rather than only on
            // inflation.
            if (convertView == null)
            {
                convertView = inflater.inflate(R.layout.row_trainer_full_list_workout, parent, false);
            }

            RealTimeWorkout workout = workouts.get(position);

            TextView title = (TextView) convertView.findViewById(R.id.RealTimeWorkoutTitle);
            title.setText(workout.getName());

            TextView date = (TextView) convertView.findViewById(R.id.RealTimeWorkoutDate);
            date.setText(workout.getDatePostedString());

            // When a posted date is present it is shown upper-cased; otherwise whatever
            // getDatePostedString returned stays.
            if (UserInterfaceUtils.isNotBlank(workout.getDatePostedString()))
            {
                date.setText(workout.getDatePostedString().toUpperCase());
            }

            ImageView image = (ImageView) convertView.findViewById(R.id.RealTimeWorkoutImage);
            // Cleared before Picasso loads so a recycled row does not show the previous workout's
            // banner meanwhile.
            image.setImageBitmap(null);
            Picasso.with(MyApplication.THIS).load(workout.getImageBanner()).into(image);

            TextView trainerLabel = (TextView) convertView.findViewById(R.id.RealTimeWorkoutTrainer);
            trainerLabel.setText("");

            if (workout.getTrainer() != null)
            {
                trainerLabel.setText(workout.getTrainer().getName());
            }

            trainerLabel.setTag(position);
            trainerLabel.setOnClickListener(viewTrainerListener);

            View completedView = convertView.findViewById(R.id.RealTimeWorkoutCompletedView);
            completedView.setTag(position);
            completedView.setOnClickListener(completedClickListener);

            View completedViewImage = convertView.findViewById(R.id.RealTimeWorkoutCompletedViewImage);
            completedViewImage.setVisibility(DataManager.getSharedInstance(MyApplication.THIS).isRealtimeWorkoutComplete(workout.getId()) ? View.VISIBLE : View.GONE);

            View addToPlannerButton = convertView.findViewById(R.id.RealTimeWorkoutAddToPlannerButton);
            addToPlannerButton.setTag(position);
            // The planner button is hidden on every row here and gets no click listener.
            addToPlannerButton.setVisibility(View.GONE);

            ImageButton favouriteButton = (ImageButton) convertView.findViewById(R.id.RealTimeWorkoutFavouriteButton);
            favouriteButton.setTag(position);
            favouriteButton.setOnClickListener(favouriteClickListener);
            favouriteButton.setImageResource(DataManager.getSharedInstance(TrainerFullListActivity.this).isFavouriteRealTimeWorkout(TrainerFullListActivity.this, workout) ? R.drawable.rd26_favourited : R.drawable.rd26_favourite);

            View downloadButton = convertView.findViewById(R.id.RealTimeWorkoutDownloadButton);
            downloadButton.setTag(position);
            downloadButton.setOnClickListener(downloadListener);

            View downloadSpinner = convertView.findViewById(R.id.RealTimeWorkoutDownloadSpinner);

            View deleteDownloadButton = convertView.findViewById(R.id.RealTimeWorkoutDeleteDownloadButton);
            deleteDownloadButton.setTag(position);
            deleteDownloadButton.setOnClickListener(deleteDownloadListener);

            // Three row states: a stored download shows the delete button, the workout being
            // downloaded shows the bar and percent, and any other shows the download button. The
            // defaults below give the third state, overridden by the first two.
            boolean hasDownload = DataManager.getSharedInstance(TrainerFullListActivity.this).hasDownload(TrainerFullListActivity.this, workout.getVideoHlsUrl());

            downloadButton.setVisibility(View.VISIBLE);
            deleteDownloadButton.setVisibility(View.GONE);
            downloadSpinner.setVisibility(View.GONE);

            ProgressBar bar = (ProgressBar) convertView.findViewById(R.id.RealTimeWorkoutDownloadProgress);
            TextView barLabel = (TextView) convertView.findViewById(R.id.RealTimeWorkoutDownloadProgressLabel);

            bar.setVisibility(View.GONE);
            barLabel.setVisibility(View.GONE);

            if (hasDownload)
            {
                downloadButton.setVisibility(View.GONE);
                deleteDownloadButton.setVisibility(View.VISIBLE);
            }
            else if (downloadingRTW != null
                    && workout.getId().equals(downloadingRTW.getId()))
            {
                downloadButton.setVisibility(View.GONE);
                downloadSpinner.setVisibility(View.INVISIBLE);

                // This row's bar and label become the ones the progress listener updates through
                // the live screen.
                downloadProgress = bar;
                downloadProgressLabel = barLabel;
                downloadProgress.setVisibility(View.VISIBLE);
                downloadProgressLabel.setVisibility(View.VISIBLE);

                downloadProgress.setProgress((int) downloadPercent);
                downloadProgressLabel.setText((int) downloadPercent + "%");
            }

            View equipmentContainer = convertView.findViewById(R.id.RealTimeWorkoutEquipmentRecyclerViewContainer);

            RecyclerView equipmentRecyclerView = (RecyclerView) convertView.findViewById(R.id.RealTimeWorkoutEquipmentRecyclerView);

            // The horizontal equipment list and its adapter are made once per row view and reused;
            // only the equipment shown is replaced on each bind.
            if (equipmentRecyclerView.getAdapter() == null)
            {
                LinearLayoutManager layoutManager = new LinearLayoutManager(TrainerFullListActivity.this, RecyclerView.HORIZONTAL, false);
                equipmentRecyclerView.setLayoutManager(layoutManager);

                EquipmentAdapter equipmentAdapter = new EquipmentAdapter(TrainerFullListActivity.this, new ArrayList<>());
                equipmentAdapter.titleColor = Color.BLACK;
                equipmentAdapter.forRealtimeWorkouts = true;
                equipmentRecyclerView.setAdapter(equipmentAdapter);
            }

            ((EquipmentAdapter) equipmentRecyclerView.getAdapter()).setEquipment(DataManager.getSharedInstance(TrainerFullListActivity.this).getEquipmentByIds(workout.getEquipmentIds()));

            View containerView = convertView.findViewById(R.id.ContainerView);

            // The equipment panel slides by its left margin. With a 400 px row the open margin is
            // 100 and the panel 300 wide, filling the right three quarters; the closed margin is
            // 400, past the right edge. For the row in showEquipment openPosition is 100 and
            // closedPosition 400; for other rows they swap, so a row being hidden slides from 100
            // to 400. Before layout the width is 0, so all positions are 0.
            int startingPosition = containerView.getWidth();
            int currentPosition = ((RelativeLayout.LayoutParams) equipmentContainer.getLayoutParams()).leftMargin;
            int openPosition = showEquipment == position ? (int) (containerView.getWidth() * 0.25f) : startingPosition;
            int closedPosition = showEquipment != position ? (int) (containerView.getWidth() * 0.25f) : startingPosition;

            // Rows without equipment keep the panel past the right edge in both states.
            if (UserInterfaceUtils.isBlank(workout.getEquipmentIds()))
            {
                openPosition = startingPosition;
                closedPosition = startingPosition;
            }

            ((RelativeLayout.LayoutParams) equipmentRecyclerView.getLayoutParams()).width = (int) (containerView.getWidth() * 0.75f);

            // Only a row whose margin differs from its target changes. The row in
            // animateShowEquipment slides from closedPosition to openPosition over 500 ms, and the
            // flag is cleared so a later redraw does not slide it again; other rows jump straight
            // to openPosition.
            if (currentPosition != openPosition)
            {
                if (animateShowEquipment == position)
                {
                    animateShowEquipment = -1;

                    ((RelativeLayout.LayoutParams) equipmentContainer.getLayoutParams()).leftMargin = closedPosition;

                    ViewPropertyObjectAnimator.animate(equipmentContainer)
                            .leftMargin(openPosition)
                            .setDuration(500)
                            .start();

                }
                else
                {
                    ((RelativeLayout.LayoutParams) equipmentContainer.getLayoutParams()).leftMargin = openPosition;
                }
            }

            return convertView;
        }

        /**
         * Empty here; the instance made in onCreate overrides it.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {

        }

        /**
         * Copies the list, so later changes to the caller's list do not reach the rows until the
         * next call.
         */
        public void setWorkouts(List<RealTimeWorkout> workouts)
        {
            this.workouts = new ArrayList<>(workouts);
            notifyDataSetChanged();
        }
    }

    /**
     * Creates the cache in the app's cache directory under "exoCache" on the first call and
     * returns the same one afterwards; NoOpCacheEvictor never evicts, so downloads stay until
     * removed explicitly.
     */
    public static SimpleCache getCache(Context context)
    {
        if (cache == null)
        {
            cache = new SimpleCache(new File(context.getCacheDir(), "exoCache"), new NoOpCacheEvictor());
        }

        return cache;
    }

    /**
     * Turns horizontal flings on the list into opening or closing a row's equipment panel, while
     * the list still handles the touch as usual.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener
    {
        private final String TAG = RealTimeWorkoutsActivity.OnSwipeTouchListener.class.getSimpleName();
        private GestureDetector gestureDetector;
        ListView list;
        private Context context;

        public OnSwipeTouchListener()
        {
        }

        public OnSwipeTouchListener(Context context, ListView list)
        {
            // Never consume the touch, so the list keeps scrolling and handling clicks
            gestureDetector = new GestureDetector(context, new GestureListener())
            {
                @Override
                public boolean onTouchEvent(MotionEvent event)
                {
                    if (event == null)
                    {
                        return false;
                    }

                    super.onTouchEvent(event);
                    return false;
                }
            };
            this.context = context;
            this.list = list;
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener
        {
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            /**
             * Position under the touch in list terms, where the header is 0; ListView gives
             * INVALID_POSITION, -1, when no row is there.
             */
            private int getPosition(MotionEvent element)
            {
                return list.pointToPosition((int) element.getX(), (int) element.getY());
            }

            @Override
            public boolean onDown(MotionEvent event)
            {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY)
            {
                if (event1 != null && event2 != null)
                {
                    float distanceX = event2.getX() - event1.getX();
                    float distanceY = event2.getY() - event1.getY();

                    // A fling counts only when mostly horizontal, longer than 100 px and faster
                    // than 100 px per second; for example 150 px right and 30 px down at 400 px
                    // per second is a right swipe on the row where it began. Anything else returns
                    // false.
                    if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD)
                    {
                        if (distanceX > 0)
                        {
                            onSwipeRight(getPosition(event1));
                        }
                        else
                        {
                            onSwipeLeft(getPosition(event1));
                        }

                        return true;
                    }
                }

                return false;
            }
        }

        /**
         * Closes every panel and slides the swiped row closed; subtracting one turns a list
         * position into an adapter position by skipping the header.
         */
        public void onSwipeRight(int position)
        {
            showEquipment = -1;
            animateShowEquipment = position - 1;
            adapter.notifyDataSetChanged();
        }

        /**
         * Opens the swiped row's panel with a slide; only one row is open at a time, since
         * showEquipment holds one position. A swipe outside any row gives -2, which matches no
         * row.
         */
        public void onSwipeLeft(int position)
        {
            showEquipment = position - 1;
            animateShowEquipment = position - 1;
            adapter.notifyDataSetChanged();
        }

        public boolean onTouch(View view, MotionEvent event)
        {
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Adapter positions: showEquipment is the row whose panel is open, animateShowEquipment the
     * row to slide on its next bind; -1 means none.
     */
    private int showEquipment = -1;
    private int animateShowEquipment = -1;

    /**
     * Draws the header from trainer and is called again by completeLoadTrainerDetails once full
     * details arrive; with trainer null the header is left as it is.
     */
    private void setupTrainer()
    {
        if (trainer == null)
        {
            return;
        }

        trainerName.setText(trainer.name);
        subtitle.setText(trainer.subtitle);
        Picasso.with(MyApplication.THIS).load(trainer.imageUrl).into(trainerImage);

        // Hidden first, so the all entry never shows it; a single trainer shows it only when its
        // link is not blank.
        instagramButton.setVisibility(View.GONE);

        if (trainer.all)
        {
            bioWebView.setVisibility(View.GONE);
            return;
        }

        instagramButton.setVisibility(UserInterfaceUtils.isNotBlank(trainer.instagram) ? View.VISIBLE : View.GONE);

        String head = "<html><head><style type='text/css'>" +
                "    @font-face\n" +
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
                "    }\n" +
                " body { background-color:#101010; color:#ffffff; font-size:12pt; font-family: 'Proxima Nova', 'proxima-nova', Avenir; margin:20px; } " +
                "</style></head><body>";


        String divIntro = "<div style=\"color:#ffffff; background-color:#101010\">";
        String html = head + divIntro;

        html += "<div style=\"background:#202020;-webkit-border-radius: 5px;padding:20px;margin-top:20px;\">";
        html += "<h3  style=\"margin-top: 0;\">" + trainer.bio + "</div>";
        html += "</body></html>";

        // The HTML is passed as a string with no base URL; the fonts use absolute asset URLs, so
        // they do not depend on one.
        bioWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        bioWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Builds the list with its header, adapter, swipe listener and footer, reads the trainer
     * extras and any handoff left in static fields, logs a view event and registers this as the
     * live screen. Loading itself waits for onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainer_full_list);
        listView = (ListView) findViewById(R.id.ListView);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View headerView = inflater.inflate(R.layout.header_trainer_full_list, null);
        // The header is added before setAdapter, so list positions are one more than adapter
        // positions everywhere below.
        listView.addHeaderView(headerView);

        // An anonymous subclass supplies the row-tap handling, opening the tapped workout.
        adapter = new TrainerFullListAdapter(TrainerFullListActivity.this)
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                List<RealTimeWorkout> workouts = adapter.workouts;
                // The list header takes position 0
                int adapterPosition = position - 1;

                if (adapterPosition >= 0
                        && adapterPosition < workouts.size())
                {
                    RealTimeWorkout workout = workouts.get(adapterPosition);

                    showRealtimeWorkout(workout);
                }
            }
        };

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        listView.setOnTouchListener(new OnSwipeTouchListener(this, listView));

        instagramButton = findViewById(R.id.TrainerInstagramButton);

        setupInfiniteScroll();

        trainer = (Trainer) getIntent().getSerializableExtra("trainer");
        trainerToLoad = (IDNameObject) getIntent().getSerializableExtra("trainerToLoad");

        trainerName = (TextView) findViewById(R.id.TrainerName);
        subtitle = (TextView) findViewById(R.id.TrainerSubtitle);
        trainerImage = (ImageView) findViewById(R.id.TrainerImage);
        bioWebView = (WebView) findViewById(R.id.RecipeText);

        categoryEditText = (EditText) findViewById(R.id.TrainerCategory);

        // Static handoffs are read once and cleared, so they apply to this opening only; a
        // category handoff takes priority, and the workout handoff is then left set.
        if (RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD != null)
        {
            category = RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD;
            RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD = null;
            categoryEditText.setText(category.getName());
        }
        else if (RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW != null)
        {
            showRealtimeWorkout(RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW);
            RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW = null;
        }

        // The view event is logged only when a trainer object was passed, not when the screen was
        // opened with trainerToLoad alone.
        if (trainer != null)
        {
            Map eventValue = new HashMap<>();

            if (trainer.all)
            {
                eventValue.put("af_trainer", "all");
                UserInterfaceUtils.logAppsFlyer(TrainerFullListActivity.this, "af_view_trainer", eventValue);
                HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_all_real_times", "view_all_real_times");
            }
            else
            {
                eventValue.put("af_trainer", trainer.id);
                UserInterfaceUtils.logAppsFlyer(TrainerFullListActivity.this, "af_view_trainer", eventValue);
                HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_trainer", "view_trainer", "view_trainer_id", trainer.id);
            }
        }

        // The category chooser lists these, however the trainer list was reached.
        DataManager.getSharedInstance(this).updateWorkoutCategories(this);

        CURRENT_ACTIVITY_OBJECT = this;
    }

    /**
     * Runs on every return to the screen, which download callbacks then redraw. The trainer passed
     * in is drawn first, then its details and the items are fetched again, from the first page.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        CURRENT_ACTIVITY_OBJECT = this;

        setupTrainer();
        loadTrainerDetails();
        // Resetting to 1 also makes completeLoadItems drop later-page answers still in flight from
        // before.
        currentPage = 1;
        loadItems();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cleared only while it still points here, so a newer screen that has since registered
        // itself keeps its registration.
        if (CURRENT_ACTIVITY_OBJECT == this)
        {
            CURRENT_ACTIVITY_OBJECT = null;
        }
    }

    /**
     * Adds the load-more footer and a scroll listener that asks for the next page when the list
     * comes to rest at its end.
     */
    private void setupInfiniteScroll()
    {
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.footer_listview_loadmore, null);
        loadMoreView = footerView.findViewById(R.id.progressBar);

        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // List positions count the header, so with 20 workouts the rows sit at 1 to 20
                    // and the footer at 21; a stop with position 19 or later visible asks for
                    // more.
                    if (listView.getLastVisiblePosition() >= adapter.getCount() - 1)
                    {
                        if (!hasNoMoreToLoad && !loadingMore)
                        {
                            loadMoreView.setVisibility(View.VISIBLE);
                            loadMoreItems();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });
    }

    /**
     * Opens whatever Trainer.getScheduleImage returns for the current trainer, which is null until
     * one is passed or loaded.
     */
    public void showSchedule(View view)
    {
        showUrlWithCustomTabs(Trainer.getScheduleImage(trainer));
    }

    public void showInstagram(View view)
    {
        if (trainer != null
                && UserInterfaceUtils.isNotBlank(trainer.instagram))
        {
            showUrlWithCustomTabs(trainer.instagram);
        }
    }

    public void showHowTo(View view)
    {
        Intent intent = new Intent(this, HelpVideosActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a single-choice list of All, Favourites and Downloaded followed by the stored
     * categories, each kept only when the trainer's own category list is null, empty or holds its
     * id.
     */
    public void chooseCategory(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Category");

        List<IDNameObject> categories = new ArrayList<>();

        for (IDNameObject category : DataManager.getSharedInstance(this).getWorkoutCategories())
        {
            if (trainer != null
                    && trainer.realtimeWorkoutCategories != null
                    && !trainer.realtimeWorkoutCategories.isEmpty()
                    && !trainer.realtimeWorkoutCategories.contains(category.getId()))
            {
                continue;
            }

            categories.add(category);
        }

        // Inserted at 0 in reverse order, so the final order is All, Favourites, Downloaded at
        // positions 0, 1 and 2, which the OK handler relies on.
        categories.add(0, new IDNameObject("-3", "Downloaded"));
        categories.add(0, new IDNameObject("-2", "Favourites"));
        categories.add(0, new IDNameObject("-1", "All"));

        final String[] items = new String[categories.size()];

        for (int i = 0; i < categories.size(); i++)
        {
            items[i] = categories.get(i).getName();
        }

        // No item starts checked, so OK without a choice gives -1 from getCheckedItemPosition and
        // changes nothing.
        builder.setCancelable(false)
                .setSingleChoiceItems(items, -1, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();

                        if (selectedPosition >= 0
                                && selectedPosition < items.length)
                        {
                            category = categories.get(selectedPosition);
                            categoryEditText.setText(category.getName());

                            // All shows its name but clears the category, so no category filter is
                            // sent.
                            if (selectedPosition == 0)
                            {
                                category = null;
                            }

                            showingFavourites = selectedPosition == 1;
                            showingDownloaded = selectedPosition == 2;

                            // Starts again from page 1; in the local modes loadItems reads the
                            // lists at once.
                            currentPage = 1;
                            loadItems();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Marks the second navigation button as this screen's tab.
     */
    @Override
    protected ImageButton getButtonToHighlight()
    {
        return nav2Button;
    }

    /**
     * Title and key of this screen's help entry.
     */
    @Override
    public String[] getHelpDetails()
    {
        return new String[]{"Real Time Challenges", "real_time_challenges"};
    }
}
