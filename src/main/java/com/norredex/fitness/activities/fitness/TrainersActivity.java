/*
 * Shows trainers from DataManager's shared trainers list in a list with two trainers per row, and
 * opens TrainerFullListActivity for a tapped trainer. onCreate builds the list and asks
 * DataManager to update trainers, while onResume and updated() reload the adapter. Each load
 * passes through TrainersAdapter.setItems, which may also open a trainer screen on its own, based
 * on the static selection fields in RealTimeWorkoutsActivity. The pushed flag limits that to one
 * automatic open until the next onResume.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.IDNameObject;
import com.norredex.fitness.model.Trainer;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TrainersActivity extends BaseNavBarActivity {

    private ListView listView;
    private TrainersAdapter adapter;
    private TextView myTitleLabel;

    /**
     * Set when setItems opens a trainer screen by itself, and cleared in onResume, so later
     * setItems calls before the next resume do not open another.
     */
    boolean pushed = false;

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav2Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Real Time Challenges", "real_time_challenges"};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainers);

        listView = (ListView) findViewById(R.id.TrainersList);
        myTitleLabel = (TextView) findViewById(R.id.TrainersTitle);
        adapter = new TrainersAdapter(this);
        listView.setAdapter(adapter);

        UserInterfaceUtils.addColour(myTitleLabel, "Who do you want to train with today?",
            new String[]{ "train with today" },
            getResources().getColor(R.color.color_courtney_red));

        LayoutInflater inflater = (LayoutInflater)getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        View footer = inflater.inflate(R.layout.footer_50, null);
        listView.addFooterView(footer);

        // updated(DataManager) below is the public method that rebuilds the list from the shared
        // trainers list.
        DataManager.getSharedInstance(this).updateTrainers(this);

        HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_view_all_trainers", "view_all_trainers");
    }

    @Override
    protected void onResume() {
        super.onResume();
        pushed = false;
        // Both this call and setup() run setItems' auto-open check, but once one of them opens a
        // screen, pushed stops the other.
        adapter.setItems(DataManager.getSharedInstance(this).trainers);
        setup();
    }

    private void setup() {
        // Copying into a new ArrayList means the adapter holds its own list object rather than
        // DataManager's trainers list.
        List<Trainer> items = new ArrayList<Trainer>();
        items.addAll(DataManager.getSharedInstance(this).trainers);

        adapter.setItems(items);
    }

    public void updated(DataManager dataManager) {
        setup();
    }

    private class TrainersAdapter extends BaseAdapter {
        protected LayoutInflater inflater;

        public List<Trainer> items = new ArrayList<Trainer>();

        /**
         * The tapped cell's tag, set in getView, is the trainer's index in items: even for the
         * left cell and odd for the right one.
         */
        private View.OnClickListener trainerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open the full list for the tapped trainer
                Trainer trainer = items.get((Integer)view.getTag());
                Intent intent = new Intent(TrainersActivity.this, TrainerFullListActivity.class);
                intent.putExtra("trainer", trainer);
                intent.putExtra("trainerToLoad", new IDNameObject(trainer.id, trainer.name));
                startActivity(intent);
            }
        };

        @Override
        public int getCount() {
            // Each row shows two trainers, so a partial pair still needs a row: for example, 5
            // trainers give ceil(2.5) = 3 rows, and the last row holds one trainer.
            return (int)Math.ceil(items.size() / 2.0);
        }

        @Override
        public Object getItem(int i) {
            // The first trainer of row i.
            return items.get(i * 2);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View itemView, ViewGroup parent) {
            // Row position p shows items 2p and 2p+1, so row 2 shows indexes 4 and 5.
            Trainer item1 = items.get(position*2);
            // A recycled row is reused as is, so every field below is set again on each bind.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.row_trainers, parent, false);
            }

            View container1 = itemView.findViewById(R.id.TrainersContainer1);
            // Tags are reset on every bind because a recycled row may still carry the indexes of
            // the position it showed before.
            container1.setTag(position*2);
            container1.setOnClickListener(trainerClickListener);

            View container2 = itemView.findViewById(R.id.TrainersContainer2);
            container2.setTag((position*2)+1);
            container2.setOnClickListener(trainerClickListener);

            ImageView image1 = (ImageView) itemView.findViewById(R.id.TrainersImage1);
            ImageView image2 = (ImageView) itemView.findViewById(R.id.TrainersImage2);

            TextView name1 = (TextView) itemView.findViewById(R.id.TrainersName1);
            TextView name2 = (TextView) itemView.findViewById(R.id.TrainersName2);

            TextView subtitle1 = (TextView) itemView.findViewById(R.id.TrainersSubtitle1);
            TextView subtitle2 = (TextView) itemView.findViewById(R.id.TrainersSubtitle2);

            // Trainer 1
            Picasso.with(TrainersActivity.this).load(item1.imageUrl).into(image1);
            name1.setText(item1.name.toUpperCase());
            subtitle1.setText(item1.subtitle);

            // Trainer 2
            container2.setVisibility(View.INVISIBLE);
            // With 5 trainers, row 2 checks 5 > 5, which is false, so the right cell stays hidden.
            if (items.size() > (position * 2) + 1) {
                Trainer item2 = items.get((position * 2) + 1);
                container2.setVisibility(View.VISIBLE);
                Picasso.with(TrainersActivity.this).load(item2.imageUrl).into(image2);
                name2.setText(item2.name.toUpperCase());
                subtitle2.setText(item2.subtitle);
            }

            return itemView;
        }

        public TrainersAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setItems(List<Trainer> items) {
            this.items = items;
            notifyDataSetChanged();

            // With no category or workout selected, the code looks for the trainer whose id equals
            // SELECTED_TRAINER_TO_SHOW. It clears that field on a match, so the selection is used
            // only once.
            if (RealTimeWorkoutsActivity.SELECTED_CATEGORY_TO_LOAD == null
                    && RealTimeWorkoutsActivity.SELECTED_WORKOUT_TO_SHOW == null) {

                if (RealTimeWorkoutsActivity.SELECTED_TRAINER_TO_SHOW != null && !pushed) {
                    for (Trainer trainer : items) {
                        if (RealTimeWorkoutsActivity.SELECTED_TRAINER_TO_SHOW.equals(trainer.id)) {
                            pushed = true;
                            RealTimeWorkoutsActivity.SELECTED_TRAINER_TO_SHOW = null;

                            Intent intent = new Intent(TrainersActivity.this, TrainerFullListActivity.class);
                            intent.putExtra("trainer", trainer);
                            intent.putExtra("trainerToLoad", new IDNameObject(trainer.id, trainer.name));
                            startActivity(intent);

                            // Stops at the first trainer with a matching id.
                            break;
                        }
                    }
                }
            } else {
                // When a category or workout is selected, the first trainer in the list is opened
                // if the list is not empty. The static selection fields are left unchanged here.
                if (items.size() > 0 && !pushed) {
                    pushed = true;
                    Trainer trainer = items.get(0);

                    Intent intent = new Intent(TrainersActivity.this, TrainerFullListActivity.class);
                    intent.putExtra("trainer", trainer);
                    intent.putExtra("trainerToLoad", new IDNameObject(trainer.id, trainer.name));
                    startActivity(intent);
                }
            }
        }
    }
}
