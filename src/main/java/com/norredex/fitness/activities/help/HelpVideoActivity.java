/*
 * Lists the help videos of one category, passed as the serialized "category" extra, and opens a
 * player screen for the video the user taps. Each resume calls loadItems, which fetches the
 * category's videos by id on a worker thread and passes the reply to completeLoadItems on the UI
 * thread. There the "how_to_items" array is turned into HelpVideo objects and handed to the
 * adapter, which is both the list's data source and its click listener. The anonymous adapter
 * subclass built in onCreate supplies the click behaviour that starts HelpVideoViewActivity.
 */
package com.norredex.fitness.activities.help;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.HelpVideo;
import com.norredex.fitness.model.HelpVideoCategory;
import com.norredex.fitness.utils.WebService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpVideoActivity extends BaseNavBarActivity {

    private HelpVideoCategory category;

    private ListView helpVideosList;
    private HelpVideoAdapter helpVideosAdapter;

    @Override
    protected ImageButton getButtonToHighlight() {
        return fromAllExercises ? nav2Button : nav2Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_video);

        // The category and title are read only here, while loadItems uses category.id on every
        // resume.
        category = (HelpVideoCategory)getIntent().getSerializableExtra("category");

        TextView titleView = (TextView)this.findViewById(R.id.Title);
        titleView.setText(category.name);

        helpVideosList = (ListView)this.findViewById(R.id.HelpVideosList);
        helpVideosAdapter = new HelpVideoAdapter(this) {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // position indexes the adapter's current list; getItemId returns the position
                // itself, so id carries the same number.
                HelpVideo video = items.get(position);

                Intent i = new Intent(HelpVideoActivity.this, HelpVideoViewActivity.class);
                i.putExtra("video", video);
                HelpVideoActivity.this.startActivity(i);
            }
        };
        helpVideosList.setAdapter(helpVideosAdapter);
        helpVideosList.setOnItemClickListener(helpVideosAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadItems();
    }

    /**
     * Its own onItemClick does nothing; the subclass created in onCreate overrides it.
     */
    private class HelpVideoAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        protected List<HelpVideo> items = new ArrayList<HelpVideo>();
        protected LayoutInflater inflater;

        public HelpVideoAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = inflater.inflate( R.layout.row_help_video, parent, false);
            }

            HelpVideo video = items.get(position);

            TextView title = (TextView)convertView.findViewById(R.id.HelpVideoRowTitle);
            title.setText(video.name.toUpperCase());

            ImageView imageView = (ImageView)convertView.findViewById(R.id.HelpVideoRowImage);

            // Clears the image a recycled row still shows from an earlier video before Picasso
            // loads this row's thumbnail.
            imageView.setImageBitmap(null);
            Picasso.with(MyApplication.THIS).load(video.imageVideoThumbnail).into(imageView);
            return convertView;
        }

        public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {

        }

        /**
         * Keeps the given list itself rather than a copy, then tells the ListView to redraw.
         */
        public void setItems(List<HelpVideo> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    private void loadItems() {
        showProgress("Loading...");

        new Thread(new Runnable() {
            public void run() {
                final JSONObject results = WebService.getInstance().getHelpVideos(HelpVideoActivity.this, category.id);
                runOnUiThread(new Runnable() {
                    public void run() {
                        completeLoadItems(results);
                    }
                });
            }
        }).start();
    }

    private void completeLoadItems(JSONObject results) {
        hideProgress();
        // A null reply leaves the current list as it is and shows no message.
        if (results != null) {

            List<HelpVideo> helpVideos = new ArrayList<HelpVideo>();

            // Any other responseCode still reaches setItems with the empty list, so the rows are
            // cleared.
            if (results.optInt("responseCode") == 1) {

                // A reply without the array, as for an empty category, lists no videos.
                JSONArray items = results.optJSONArray("how_to_items");
                for (int i = 0; items != null && i < items.length(); i++) {
                    // An entry that fails to parse is printed and skipped; with three entries and
                    // a bad second one, two rows appear.
                    try {
                        JSONObject item = items.getJSONObject(i);

                        HelpVideo helpVideo = new HelpVideo(item);
                        helpVideos.add(helpVideo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            helpVideosAdapter.setItems(helpVideos);
        }
    }
}
