/*
 * Shows a paged list of real-time workouts and lets the user act on each row. Pages come from a
 * web service on a background thread; completeLoadItems then runs on the UI thread and either
 * replaces the rows (page 1) or appends them. The category chooser can instead show favourites or
 * downloaded videos, which DataManager returns as one unpaged list. Each row is built by the inner
 * adapter and offers favourite, completed, trainer, add-to-planner and HLS download or delete
 * actions; each updates DataManager or the cache and then redraws. A horizontal fling on a row
 * sets the fields showEquipment and animateShowEquipment, which getView reads to slide that row's
 * equipment strip in or out.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarWorkoutPlannerActivity;
import com.norredex.fitness.activities.adapters.EquipmentAdapter;
import com.norredex.fitness.activities.help.HelpVideosActivity;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.Trainer;
import com.norredex.fitness.model.workoutplanner.WorkoutEntryItem;
import com.norredex.fitness.utils.AchievementManager;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.norredex.fitness.utils.WebService;
import com.google.android.exoplayer2.offline.Downloader;
import com.google.android.exoplayer2.source.hls.offline.HlsDownloader;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RealTimeWorkoutsActivity extends BaseNavBarWorkoutPlannerActivity {

    public static String SELECTED_TRAINER_TO_SHOW;
    /**
     * Set by the caller before this activity starts. onCreate shows it and clears it, but only
     * when no category was passed.
     */
    public static RealTimeWorkout SELECTED_WORKOUT_TO_SHOW;
    /**
     * Checked before SELECTED_WORKOUT_TO_SHOW in onCreate and cleared once read. It becomes the
     * category filter for the first load.
     */
    public static IDNameObject SELECTED_CATEGORY_TO_LOAD;

    // workout currently being downloaded, shared across instances
    private static RealTimeWorkout downloadingRTW;

    /**
     * Page numbers start at 1. The chooser resets this to 1, loadMoreItems advances it, and
     * completeLoadItems steps it back when a later page fails.
     */
    protected int currentPage = 1;
    /**
     * Stops the scroll listener from asking for more. It is set by server code 4, by an empty
     * later page, or when favourites or downloads are shown, and cleared when a fresh page 1 is
     * requested.
     */
    protected boolean hasNoMoreToLoad = false;
    /**
     * True from loadMoreItems until completeLoadItems runs, so at most one extra page is in
     * flight.
     */
    protected boolean loadingMore = false;
    protected ListView workoutsList;
    protected RealTimeWorkoutsAdapter workoutsAdapter;
    private EditText categoryEditText;
    /**
     * null means all categories. It is sent to the web service with each page request.
     */
    private IDNameObject category;
    private boolean showingFavourites;
    private boolean showingDownloaded;
    /**
     * Adapter position whose equipment strip is slid in, or -1 when none is.
     */
    private int showEquipment = -1;
    /**
     * Row whose next margin change is animated. getView resets it to -1 once the animation starts.
     */
    private int animateShowEquipment = -1;
    /**
     * Page 1 or the favourites/downloads list replaces this list; each later page is appended to
     * it.
     */
    protected List<RealTimeWorkout> unfilteredWorkouts = new ArrayList<RealTimeWorkout>();
    protected View loadMoreView;
    protected TextView titleTextView;

    /**
     * onCreate looks up views by id in this layout, so an override must keep those ids.
     */
    protected int getLayout(){
        return R.layout.activity_realtime_workouts;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(this.getLayout());

        titleTextView = ((TextView)findViewById(R.id.RealTimeWorkoutMainTitle));
        setupTitle();

        // set up workouts list
        workoutsList = ((ListView)this.findViewById(R.id.RealTimeWorkoutList));
        // Overrides the adapter's empty onItemClick so that tapping a row opens that workout.
        workoutsAdapter = new RealTimeWorkoutsAdapter(this) {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The loading footer sits after the last workout; a tap on it opens nothing.
                if (pos >= workouts.size()) return;
                RealTimeWorkout realTimeWorkout = workouts.get(pos);
                showRealtimeWorkout(realTimeWorkout);

            }
        };
        // The footer is added before setAdapter, because ListView on older platform versions
        // refuses footers added after an adapter is set.
        setupInfiniteScroll();
        workoutsList.setAdapter(workoutsAdapter);
        workoutsList.setOnItemClickListener(workoutsAdapter);

        // Horizontal flings on a row slide its equipment strip in or out.
        workoutsList.setOnTouchListener(new OnSwipeTouchListener(this, workoutsList));

        // Starts empty so getView and the scroll listener have a list before the first page
        // arrives.
        workoutsAdapter.setWorkouts(new ArrayList<RealTimeWorkout>());

        categoryEditText = ((EditText)findViewById(R.id.RealtimeWorkoutSearch));
        // If a category was passed, it fills the search field and filters the first load. A passed
        // workout is looked at only when no category was given.
        if(SELECTED_CATEGORY_TO_LOAD != null){
            category = SELECTED_CATEGORY_TO_LOAD;
            SELECTED_CATEGORY_TO_LOAD = null;
            categoryEditText.setText(category.getName());
        } else if(SELECTED_WORKOUT_TO_SHOW != null){
            showRealtimeWorkout(SELECTED_WORKOUT_TO_SHOW);
            SELECTED_WORKOUT_TO_SHOW = null;
        }

        // The first request uses page 1 and the chosen category, or no category, meaning all.
        loadItems();
        // The category chooser lists these, however the real-time screens were reached.
        DataManager.getSharedInstance(this).updateWorkoutCategories(this);
    }

    protected void onResume() {
        super.onResume();
        setupTitle();
        // Rebinding every row re-reads the favourite, completed and download state from
        // DataManager, along with the add-to-planner visibility that depends on workoutEntryDate.
        workoutsAdapter.notifyDataSetChanged();
        (findViewById(R.id.BackButton)).setVisibility(workoutEntryDate != null ? View.VISIBLE : View.GONE);

        // Same achievement check that runs after a workout's completion is toggled.
        AchievementManager.getSharedInstance(this).checkAndShow(
                this,
                new String[]{"5", "4"},
                null, null,
                false
        );
    }

    /**
     * Also called from onResume, so the styled title is rebuilt each time the screen returns.
     */
    private void setupTitle(){
        UserInterfaceUtils.addColour(
                titleTextView,
                "Welcome to Real\nTime Challenges",
                new String[]{"Real\nTime"},
                getResources().getColor(R.color.color_courtney_red)
        );
    }

    /**
     * Favourites and downloads are read straight from DataManager as one list, with paging turned
     * off. Otherwise a request for currentPage runs on a new thread, and its result is passed to
     * completeLoadItems on the UI thread.
     */
    private void loadItems(){
        if(showingFavourites || showingDownloaded) {
            hasNoMoreToLoad = true;

            List<RealTimeWorkout> workouts =
                    showingFavourites ?
                            DataManager.getSharedInstance(this).getFavouriteRealTimeWorkouts() :
                            DataManager.getSharedInstance(this).getDownloadedVideos();

            unfilteredWorkouts = workouts;
            showWorkouts(workouts);
            scrollToTop();

            return;
        }

        // Only a first page shows the full-screen progress and turns paging back on. Later pages
        // rely on the footer spinner the scroll listener has already shown.
        if(currentPage == 1){
            showProgress("Loading...");
            this.hasNoMoreToLoad = false;
        }

        // The page is captured before the thread starts, so completeLoadItems can tell a first
        // page from an appended one, and drop a page asked for before the list started again.
        final int page = currentPage;
        new Thread(new Runnable() {
            public void run() {
                final JSONObject results =  WebService.getInstance().getRealTimeWorkouts(
                    RealTimeWorkoutsActivity.this,
                    page,
                    category,
                    null, null
                );

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        completeLoadItems(results, page);
                    }
                });
            }
        }).start();
    }

    /**
     * The footer holds a progress bar that stays hidden except while a later page loads. The
     * listener only acts when scrolling stops, not on each scroll step.
     */
    private void setupInfiniteScroll() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View footerView = inflater.inflate(R.layout.footer_listview_loadmore, null);
        loadMoreView = footerView.findViewById(R.id.progressBar);
        loadMoreView.setVisibility(View.GONE);
        workoutsList.addFooterView(footerView);

        workoutsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                if (scrollState == SCROLL_STATE_IDLE){

                    // getCount excludes the footer, so this holds once the last workout row or the
                    // footer is visible. With 20 workouts the count is 20, so a last visible
                    // position of 19 (last row) or 20 (footer) triggers a load.
                    if(workoutsList.getLastVisiblePosition() >= workoutsAdapter.getCount() - 1){

                        if(!hasNoMoreToLoad && !loadingMore){
                            loadMoreView.setVisibility(View.VISIBLE);
                            loadMoreItems();
                        }

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadMoreItems(){
        // Advanced before loading, so the request asks for the next page. No other page is asked
        // for until it is answered.
        loadingMore = true;
        currentPage++;
        loadItems();
    }

    /**
     * Any exception from setSelection is swallowed, so a failed scroll never interrupts showing
     * the list.
     */
    private void scrollToTop(){

        try{
            workoutsList.setSelection(0);
        } catch (Exception e1){

        }
    }

    /**
     * Runs on the UI thread. A null response hides the spinners and leaves the list untouched; a
     * later page that failed is asked for again at the next stop at the end.
     */
    private void completeLoadItems(JSONObject obj, int page) {

        // Spinners and loadingMore are cleared before the stale-page check, so a dropped page
        // still frees the scroll listener for the next request.
        this.hideProgress();
        loadMoreView.setVisibility(View.GONE);
        this.loadingMore = false;

        // A page asked for before the list started again from page 1 (another category) is dropped.
        if (page != currentPage) return;
        // Say page 3 fails: currentPage goes back to 2, and the next stop at the end advances it
        // to 3 again.
        if (obj == null && page > 1) currentPage--;

        if(obj != null) {

            List<RealTimeWorkout> newItems = new ArrayList<RealTimeWorkout>();

            boolean success = false;

            // Code 1 carries rows in realtime_workouts. A row that fails to parse is logged and
            // skipped, and the other rows still show.
            if (obj.optInt("responseCode") == 1) {
                success = true;

                JSONArray workoutArray = obj.optJSONArray("realtime_workouts");

                for (int i = 0; i < workoutArray.length(); i++) {

                    try {

                        JSONObject row = workoutArray.getJSONObject(i);

                        RealTimeWorkout workout = new RealTimeWorkout(row);
                        newItems.add(workout);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

            } else if (obj.optInt("responseCode") == 4) {

                this.hasNoMoreToLoad = true;

                if (page == 1) {
                    UserInterfaceUtils.showToastMessage(this, "No workouts found.");
                }
            }

            // Page 1 always replaces the rows, so code 4 or an unknown code leaves an empty list.
            // Only a successful page scrolls back to the top.
            if (page == 1) {
                this.unfilteredWorkouts = newItems;
                this.showWorkouts(newItems);
                if(success) this.scrollToTop();
            } else {
                this.unfilteredWorkouts.addAll(newItems);
                this.showMoreWorkouts(newItems);

                // An empty later page also ends paging, even when the code was 1.
                if (newItems.size() == 0) {
                    this.hasNoMoreToLoad = true;
                }
            }
        }
    }

    /**
     * Shows a new first page, or the favourites or downloads, in place of the rows shown.
     */
    protected void showWorkouts(List<RealTimeWorkout> workouts) {
        this.workoutsAdapter.setWorkouts(workouts);
    }

    /**
     * Shows a later page below the rows already shown.
     */
    protected void showMoreWorkouts(List<RealTimeWorkout> newItems) {
        this.workoutsAdapter.addWorkouts(newItems);
    }

    public void showSchedule(View v){
        showUrlWithCustomTabs(Trainer.getScheduleImage(null));
    }

    public void showHowTo(View v){
        startActivity(new Intent(this, HelpVideosActivity.class));
    }

    public void showSearch(View v){
        startActivity(new Intent(this, RealTimeWorkoutsSearchActivity.class));
    }

    /**
     * Builds a single-choice dialog of categories. The choice is applied only when OK is pressed,
     * and it restarts loading from page 1.
     */
    public void chooseCategory(View v){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Category");

        // Copied so that the three fixed entries added below do not change the list DataManager
        // returns.
        final List<IDNameObject> categories = new ArrayList<IDNameObject>(DataManager.getSharedInstance(this).getWorkoutCategories());
        categories.add(0, new IDNameObject("-3","Downloaded"));
        categories.add(0, new IDNameObject("-2","Favourites"));
        // The fixed entries are inserted at index 0 in reverse, giving All at 0, Favourites at 1
        // and Downloaded at 2; server categories start at 3.
        categories.add(0, new IDNameObject("-1","All"));
        final String[] cats = new String[categories.size()];
        for(int i = 0; i < categories.size(); i++){
            cats[i] = categories.get(i).getName();
        }

        // No item starts checked, and tapping an item only checks it. Cancelable is false, so the
        // dialog closes only through OK or Cancel.
        builder.setCancelable(false)
                .setSingleChoiceItems(cats, -1, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int value) {

                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        // With nothing checked the position is -1, and OK changes nothing.
                        if(selectedPosition < 0 || selectedPosition >= cats.length) return;

                        category = categories.get(selectedPosition);
                        // The name is shown before All is turned into null, so the field reads All
                        // while the request carries no category. For Favourites or Downloaded,
                        // category keeps the fixed entry, but loadItems checks the flags first.
                        categoryEditText.setText(category.getName());

                        if(selectedPosition == 0) category = null;

                        showingFavourites = selectedPosition == 1;
                        showingDownloaded = selectedPosition == 2;

                        // Going back to page 1 makes any page still in flight stale, so
                        // completeLoadItems drops it.
                        currentPage = 1;
                        loadItems();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Keeps its own list of rows. The click listeners find a row's workout from the position
     * stored as the clicked view's tag.
     */
    public class RealTimeWorkoutsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        protected LayoutInflater inflater;
        protected List<RealTimeWorkout> workouts = new ArrayList<RealTimeWorkout>();

        public RealTimeWorkoutsAdapter(Context context){
            super();
            inflater = LayoutInflater.from(context);
        }

        public void setWorkouts(List<RealTimeWorkout> newWorkouts){
            // Copies the list, so pages later appended to the caller's list (such as
            // unfilteredWorkouts) reach the adapter only through addWorkouts.
            this.workouts = new ArrayList<RealTimeWorkout>(newWorkouts);
            notifyDataSetChanged();
        }

        /**
         * Empty here; the anonymous subclass in onCreate supplies what a row tap does.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        }

        public void addWorkouts(List<RealTimeWorkout> newWorkouts){
            this.workouts.addAll(newWorkouts);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return workouts.size();
        }

        @Override
        public Object getItem(int pos) {
            return workouts.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Ids are positions, not workout ids, so they change when the list is replaced.
            return pos;
        }

        /**
         * Rows are recycled, so every field is reset on each bind: the image, trainer text, button
         * visibility and tags. Otherwise a recycled row would keep the previous workout's state.
         */
        @Override
        public View getView(int pos, View convertView, ViewGroup viewGroup) {
            View view;

            if (convertView == null) {
                view = inflater.inflate(R.layout.row_realtime_workout, viewGroup, false);
            } else {
                view = convertView;
            }

            // map values
            RealTimeWorkout workout = workouts.get(pos);

            TextView nameLabel = ((TextView) view.findViewById(R.id.RealTimeWorkoutTitle));
            nameLabel.setText(workout.getName());

            TextView dateLabel = ((TextView) view.findViewById(R.id.RealTimeWorkoutDate));
            dateLabel.setText(workout.getDatePostedString());
            if (UserInterfaceUtils.isNotBlank(workout.getDatePostedString()))
                dateLabel.setText(workout.getDatePostedString().toUpperCase());

            ImageView imageView = ((ImageView) view.findViewById(R.id.RealTimeWorkoutImage));
            // Cleared before Picasso loads, so a recycled row does not show the previous banner
            // while the new one arrives.
            imageView.setImageBitmap(null);
            Picasso.with(MyApplication.THIS).load(workout.getImageBanner()).into(imageView);

            TextView trainerLabel = ((TextView) view.findViewById(R.id.RealTimeWorkoutTrainer));
            trainerLabel.setText("");
            if(workout.getTrainer() != null){

                trainerLabel.setText(workout.getTrainer().getName());
            }
            // The position tag lets the shared listeners below look up this row's workout in
            // workouts.
            trainerLabel.setTag(pos);
            trainerLabel.setOnClickListener(RealTimeWorkoutsAdapter.this.viewTrainerListener);

            view.findViewById(R.id.RealTimeWorkoutCompletedView).setTag(pos);
            view.findViewById(R.id.RealTimeWorkoutCompletedView).setOnClickListener(RealTimeWorkoutsAdapter.this.completedClickListener);
            view.findViewById(R.id.RealTimeWorkoutCompletedViewImage).setVisibility(
                    DataManager.getSharedInstance(MyApplication.THIS).isRealtimeWorkoutComplete(workout.getId()) ?
                    View.VISIBLE : View.GONE
            );

            View addToPlannerButton = view.findViewById(R.id.RealTimeWorkoutAddToPlannerButton);
            addToPlannerButton.setTag(pos);
            addToPlannerButton.setOnClickListener(RealTimeWorkoutsAdapter.this.addToPlannerListener);
            // The add-to-planner button shows only when a planner date is set.
            addToPlannerButton.setVisibility(workoutEntryDate == null ? View.GONE : View.VISIBLE);

            ImageButton favouriteButton = ((ImageButton)view.findViewById(R.id.RealTimeWorkoutFavouriteButton));
            favouriteButton.setTag(pos);
            favouriteButton.setOnClickListener(RealTimeWorkoutsAdapter.this.favouriteClickListener);
            favouriteButton.setImageResource(
                DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).isFavouriteRealTimeWorkout(RealTimeWorkoutsActivity.this, workout) ?
                R.drawable.rd26_favourited : R.drawable.rd26_favourite

            );

            View downloadButton = view.findViewById(R.id.RealTimeWorkoutDownloadButton);
            downloadButton.setTag(pos);
            downloadButton.setOnClickListener(RealTimeWorkoutsAdapter.this.downloadListener);

            View downloadSpinner = view.findViewById(R.id.RealTimeWorkoutDownloadSpinner);

            View deleteDownloadButton = view.findViewById(R.id.RealTimeWorkoutDeleteDownloadButton);
            deleteDownloadButton.setTag(pos);
            deleteDownloadButton.setOnClickListener(RealTimeWorkoutsAdapter.this.deleteDownloadListener);

            boolean hasDownload = DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).hasDownload(
                RealTimeWorkoutsActivity.this,
                workout.getVideoHlsUrl()
            );

            // Defaults are set first, then one of three states applies: downloaded shows delete, a
            // download in progress for this workout shows the spinner, and anything else keeps the
            // download button.
            downloadButton.setVisibility(View.VISIBLE);
            deleteDownloadButton.setVisibility(View.GONE);
            downloadSpinner.setVisibility(View.GONE);

            if(hasDownload){
                downloadButton.setVisibility(View.GONE);
                deleteDownloadButton.setVisibility(View.VISIBLE);
            } else if(downloadingRTW != null && workout.getId().equals(downloadingRTW.getId())){
                downloadButton.setVisibility(View.GONE);
                downloadSpinner.setVisibility(View.VISIBLE);
            }


            RecyclerView equipmentRecycler = ((RecyclerView)view.findViewById(R.id.RealTimeWorkoutEquipmentRecyclerView));

            // The recycler and its adapter are set up once per row view and kept; on each rebind
            // only the equipment list changes.
            if(equipmentRecycler.getAdapter() == null){
                equipmentRecycler.setLayoutManager(new LinearLayoutManager(RealTimeWorkoutsActivity.this, LinearLayoutManager.HORIZONTAL, false));
                EquipmentAdapter equipmentAdapter = new EquipmentAdapter(RealTimeWorkoutsActivity.this, new ArrayList<>());
                equipmentAdapter.titleColor = Color.BLACK;
                equipmentAdapter.forRealtimeWorkouts = true;
                equipmentRecycler.setAdapter(equipmentAdapter);
            }

            ((EquipmentAdapter)equipmentRecycler.getAdapter()).setEquipment(
                    DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).getEquipmentByIds(workout.getEquipmentIds())
            );


            View containerView = view.findViewById(R.id.ContainerView);
            View equipmentContainerView = view.findViewById(R.id.RealTimeWorkoutEquipmentRecyclerViewContainer);
            int width = containerView.getWidth();
            final int oldMargin = ((RelativeLayout.LayoutParams) equipmentContainerView.getLayoutParams()).leftMargin;
            // Margins are fractions of the row width. With a width of 400, the flung row targets a
            // margin of 100, other rows 400, and a row without equipment always 400. The recycler
            // is 300 wide.
            final int newMargin = (showEquipment == pos) ? (int)(width * 0.25) : width;
            // Where an animation starts: showing slides from 400 to 100, hiding from 100 to 400. A
            // row without equipment starts at 400.
            final int animStartMargin = (showEquipment == pos || UserInterfaceUtils.isBlank(workout.getEquipmentIds())) ? width : (int)(width * 0.25);
            final int newMarginEquip = UserInterfaceUtils.isBlank(workout.getEquipmentIds()) ? width : newMargin;
            ((RelativeLayout.LayoutParams) equipmentRecycler.getLayoutParams()).width = (int)(width * 0.75) ;

            // Margins change only when they differ. Only the row flung last animates, over 500 ms;
            // any other change jumps straight to the target.
            if(oldMargin != newMarginEquip) {
                if(animateShowEquipment == pos) {
                    animateShowEquipment = -1;
                    ((RelativeLayout.LayoutParams)equipmentContainerView.getLayoutParams()).leftMargin = animStartMargin;
                    ViewPropertyObjectAnimator.animate(equipmentContainerView)
                            .leftMargin(newMarginEquip)
                            .setDuration(500)
                            .start();

                } else {
                    ((RelativeLayout.LayoutParams)equipmentContainerView.getLayoutParams()).leftMargin = newMarginEquip;
                }
            }

            return view;
        }


        /**
         * One download at a time: taps are ignored while downloadingRTW is set. That field is
         * static, so this holds across instances of the activity too.
         */
        private View.OnClickListener downloadListener = new View.OnClickListener(){
            public void onClick(View v) {

                if(downloadingRTW != null) return;

                int index = (Integer) v.getTag();

                final RealTimeWorkout workout = workouts.get(index);

                // Called before TrainerFullListActivity.cache is read below.
                TrainerFullListActivity.getCache(RealTimeWorkoutsActivity.this);
                DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent("ExoPlayer");
                // FLAG_BLOCK_ON_CACHE makes reads wait on a locked cache span instead of bypassing
                // the cache, so the downloaded segments are written into this cache.
                CacheDataSource.Factory cacheDataSourceFactory =
                        new CacheDataSource.Factory()
                                .setCache(TrainerFullListActivity.cache)
                                .setFlags(CacheDataSource.FLAG_BLOCK_ON_CACHE)
                                .setUpstreamDataSourceFactory(httpDataSourceFactory);

                final HlsDownloader hlsDownloader =
                        new HlsDownloader(
                                UserInterfaceUtils.getMediaItemFromUrl(Uri.parse(workout.getVideoHlsUrl())),
                                cacheDataSourceFactory
                        );

                // Set before the thread starts and before the redraw, so this row shows its
                // spinner and other download taps are ignored.
                downloadingRTW = workout;

                // Drops any data cached under this video's key before the download writes it
                // again.
                TrainerFullListActivity.cache.removeResource(UserInterfaceUtils.getCacheKey(downloadingRTW.getVideoHlsUrl()));

                final Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run() {
                        try{
                            // Blocks this background thread until the download ends. On failure
                            // the flag is cleared on the UI thread so another download can start.
                            hlsDownloader.download(progressListener);
                        } catch (Exception e){
                            runOnUiThread(() -> {
                                downloadingRTW = null;
                                notifyDataSetChanged();
                            });
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();

                // Redraws so this row switches from the download button to the spinner.
                notifyDataSetChanged();
            }
        };

        /**
         * Runs on the download thread. Only when the percentage reaches exactly 100 is the workout
         * recorded as downloaded, on the UI thread. Because the hasDownload check in getView comes
         * before the spinner check, the row then shows delete.
         */
        private Downloader.ProgressListener progressListener = new Downloader.ProgressListener() {
            @Override
            public void onProgress(long contentLength, long bytesDownloaded, float percentDownloaded) {
                if(percentDownloaded == 100f) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).addDownloadedVideo(
                                    RealTimeWorkoutsActivity.this,
                                    downloadingRTW
                            );
                            RealTimeWorkoutsAdapter.this.notifyDataSetChanged();
                            // Cleared last, after the workout is recorded, which lets the next
                            // download tap through.
                            downloadingRTW = null;
                        }
                    });
                }
            }
        };


        /**
         * Removes the cached media and the stored download record. In the Downloaded view, the
         * list is reloaded so the row disappears.
         */
        private View.OnClickListener deleteDownloadListener = new View.OnClickListener(){
            public void onClick(View v) {

                int index = (Integer) v.getTag();

                RealTimeWorkout workout = workouts.get(index);

                TrainerFullListActivity.getCache(RealTimeWorkoutsActivity.this);
                String cacheKey = UserInterfaceUtils.getCacheKey(workout.getVideoHlsUrl());

                TrainerFullListActivity.cache.removeResource(cacheKey);

                DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).removeDownloadedVideo(
                        RealTimeWorkoutsActivity.this,
                        workout
                );

                notifyDataSetChanged();

                if(showingDownloaded){
                    loadItems();
                }
            }
        };


        /**
         * Toggles the workout's completed mark, runs the achievement check, then redraws so the
         * tick shows or hides.
         */
        private View.OnClickListener completedClickListener = new View.OnClickListener(){
            public void onClick(View v) {

                int index = (Integer) v.getTag();

                final RealTimeWorkout workout = workouts.get(index);

                DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).toggleRealtimeWorkout(
                    RealTimeWorkoutsActivity.this,
                    workout.getId()
                );

                AchievementManager.getSharedInstance(RealTimeWorkoutsActivity.this).checkAndShow(
                        RealTimeWorkoutsActivity.this,
                        new String[]{"5", "4"},
                        null, null,
                        false
                );

                notifyDataSetChanged();
            }
        };


        /**
         * Switches the favourite state to its opposite using DataManager's current answer, then
         * redraws to swap the icon.
         */
        private View.OnClickListener favouriteClickListener = new View.OnClickListener(){
            public void onClick(View v) {

                int index = (Integer) v.getTag();

                final RealTimeWorkout workout = workouts.get(index);

                if(DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).isFavouriteRealTimeWorkout(RealTimeWorkoutsActivity.this, workout)){
                    DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).removeFavouriteRealTimeWorkout(RealTimeWorkoutsActivity.this, workout);
                } else {
                    DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).addFavouriteRealTimeWorkout(RealTimeWorkoutsActivity.this, workout);
                }

                notifyDataSetChanged();
            }
        };

        /**
         * Opens the trainer screen only when the workout has a trainer. The Trainer is passed as
         * an extra, so it must be Parcelable or Serializable.
         */
        private View.OnClickListener viewTrainerListener = new View.OnClickListener(){
            public void onClick(View v) {

                int index = (Integer) v.getTag();

                RealTimeWorkout workout = workouts.get(index);
                if(workout.getTrainer() != null){

                    Intent intent = new Intent(RealTimeWorkoutsActivity.this, TrainerActivity.class);
                    intent.putExtra("trainerToLoad", workout.getTrainer());
                    RealTimeWorkoutsActivity.this.startActivity(intent);
                }
            }
        };




        /**
         * Adds the workout as a new entry on the day returned by getDay and saves the diaries. It
         * then sends two analytics events and passes a HomeActivity intent to
         * clearStackAndShowIntent.
         */
        private View.OnClickListener addToPlannerListener = new View.OnClickListener(){
            public void onClick(View v) {

                int index = (Integer) v.getTag();

                RealTimeWorkout workout = workouts.get(index);

                WorkoutEntryItem workoutEntryItem = new WorkoutEntryItem();
                workoutEntryItem.setRealTimeWorkout(workout);

                // The entry goes into the list that getDay returns, and saveWorkoutDiaries follows
                // straight after so the change is saved.
                getDay().getEntries().add(workoutEntryItem);

                DataManager.getSharedInstance(RealTimeWorkoutsActivity.this).saveWorkoutDiaries(RealTimeWorkoutsActivity.this);

                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_workout_content", workout.getId());
                eventValues.put("af_workout_content_name", workout.getName());
                UserInterfaceUtils.logAppsFlyer(RealTimeWorkoutsActivity.this, "af_add_workout_planner", eventValues);

                HubSpot.getSharedInstance(RealTimeWorkoutsActivity.this).uploadHubSpotEntryInBackground(
                        RealTimeWorkoutsActivity.this,
                        "pe25585202_add_workout_planner",
                        "add_workout_planner",
                        "add_week_id",
                        "workout_id",
                        workout.getId(),
                        "workout_content_name",
                        workout.getName()
                );

                // Set before HomeActivity is started, so the flag is already true when that
                // activity starts.
                HomeActivity.SHOW_WORKOUT_PLANNER = true;
                clearStackAndShowIntent(new Intent(RealTimeWorkoutsActivity.this, HomeActivity.class));
            }
        };

    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Real Time Challenges", "real_time_challenges"};
    }

    /**
     * Passes each touch on the list to a gesture detector. A horizontal fling over a row sets
     * which row's equipment strip is shown and redraws the list.
     */
    public class OnSwipeTouchListener implements View.OnTouchListener {

        private GestureDetector gestureDetector;
        private final String TAG = OnSwipeTouchListener.class.getSimpleName();

        private Context context;
        ListView list;

        public OnSwipeTouchListener(){
            super();
        }

        public OnSwipeTouchListener(Context context, ListView list){
            this.gestureDetector = new GestureDetector(context, new GestureListener()) {
                // never consume the touch so the list keeps scrolling and clicking
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    super.onTouchEvent(event);
                    return false;
                }
            };
            this.context = context;
            this.list = list;
        }

        private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

            /**
             * Both thresholds apply together: the horizontal distance in pixels and the horizontal
             * velocity in pixels per second must each be over 100.
             */
            private static final int SWIPE_THRESHOLD = 100;
            private static final int SWIPE_VELOCITY_THRESHOLD = 100;

            /**
             * pointToPosition returns -1 when the point is over no row, so a left fling there sets
             * showEquipment to -1, the same as showing none.
             */
            private int getPosition(MotionEvent e1) {
                return list.pointToPosition((int) e1.getX(), (int) e1.getY());
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector reports a fling only if the down event was accepted, so this
                // returns true.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The first event can be null when the detector did not see the down event; such a
                // fling is ignored.
                if (e1 == null || e2 == null) return false;

                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Horizontal movement must exceed vertical movement. For example, dx -150, dy 40
                // and velocity -800 count as a left swipe, while dx -90 is under the threshold and
                // ignored.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        onSwipeRight(getPosition(e1));
                    } else {
                        onSwipeLeft(getPosition(e1));
                    }
                    return true;
                }
                return false;
            }
        }

        /**
         * Only one row shows its equipment at a time; flinging a new row replaces the old one.
         */
        public void onSwipeLeft(int pos) {
            showEquipment = pos;
            animateShowEquipment = pos;
            workoutsAdapter.notifyDataSetChanged();
        }

        /**
         * Hides whichever strip is shown. Only the flung row animates, so if another row's strip
         * was open, that row jumps closed without animating.
         */
        public void onSwipeRight(int pos) {
            showEquipment = -1;
            animateShowEquipment = pos;
            workoutsAdapter.notifyDataSetChanged();
        }


        /**
         * Always returns false because the detector's onTouchEvent is overridden, so the list
         * still handles every touch itself.
         */
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    }
}
