/*
 * Lists the help video categories that DataManager holds and opens the video list of the category
 * the user taps. onResume first shows the categories already in DataManager and then calls
 * updateHowToCategories with this activity; updated puts DataManager's current list into the
 * adapter again. The adapter serves as both data source and click listener, and the anonymous
 * subclass built in onCreate starts HelpVideoActivity with the chosen category as the "category"
 * extra.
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
import com.norredex.fitness.model.HelpVideoCategory;
import com.norredex.fitness.utils.DataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HelpVideosActivity extends BaseNavBarActivity {

    private ListView helpVideosList;
    private HelpVideosAdapter helpVideosAdapter;

    @Override
    protected ImageButton getButtonToHighlight() {
        return fromAllExercises ? nav2Button : nav2Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_videos);

        helpVideosList = (ListView)this.findViewById(R.id.HelpVideosList);
        helpVideosAdapter = new HelpVideosAdapter(this) {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                // position indexes the adapter's current list, which is the list last passed to
                // setItems.
                HelpVideoCategory category = items.get(position);

                Intent i = new Intent(HelpVideosActivity.this, HelpVideoActivity.class);
                i.putExtra("category", category);
                HelpVideosActivity.this.startActivity(i);
            }
        };

        helpVideosList.setAdapter(helpVideosAdapter);
        helpVideosList.setOnItemClickListener(helpVideosAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cached list is shown at once, before the refresh call that follows.
        helpVideosAdapter.setItems(DataManager.getSharedInstance(this).helpVideoCategories);

        DataManager.getSharedInstance(this).updateHowToCategories(this);
    }

    public void updated() {
        helpVideosAdapter.setItems(DataManager.getSharedInstance(this).helpVideoCategories);
    }

    /**
     * Its own onItemClick does nothing; the subclass created in onCreate overrides it.
     */
    private class HelpVideosAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        protected List<HelpVideoCategory> items = new ArrayList<HelpVideoCategory>();
        protected LayoutInflater inflater;

        public HelpVideosAdapter(Context context) {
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
                convertView = inflater.inflate( R.layout.row_help_videos, parent, false);
            }

            HelpVideoCategory category = items.get(position);

            TextView title = (TextView)convertView.findViewById(R.id.HelpVideosRowTitle);
            title.setText(category.name.toUpperCase());

            ImageView imageView = (ImageView)convertView.findViewById(R.id.HelpVideosRowImage);

            // Clears the image a recycled row still shows from an earlier category before Picasso
            // loads this one's image.
            imageView.setImageBitmap(null);
            Picasso.with(MyApplication.THIS).load(category.imageUrl).into(imageView);
            return convertView;
        }

        public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {

        }

        /**
         * Keeps the given list itself rather than a copy, so it is DataManager's own
         * helpVideoCategories list, then tells the ListView to redraw.
         */
        public void setItems(List<HelpVideoCategory> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }
}
