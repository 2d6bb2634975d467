/*
 * Lists workout categories as image rows with an upper-cased title and a completed marker.
 * setItems replaces the backing list and addItem appends to it, and each one redraws the list.
 * getView loads each category's banner through Picasso, except for the category whose id is
 * "howto", which uses a bundled image.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.WorkoutCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater;
    protected List<WorkoutCategory> items = new ArrayList<WorkoutCategory>();


    public HomeAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_home, parent, false);
        }

        // Set data for cell
        WorkoutCategory workoutCategory = items.get(position);

        View completedView = view.findViewById(R.id.HomeRowCompletedView);
        // Set from isComplete first; the howto branch below hides it again, so that row never
        // shows the marker.
        completedView.setVisibility(workoutCategory.isComplete() ? View.VISIBLE : View.GONE);

        ImageView image = (ImageView) view.findViewById(R.id.HomeRowImage);

        // equalsIgnoreCase matches any letter case, and a null id falls through to the banner
        // branch.
        if ("howto".equalsIgnoreCase(workoutCategory.getId())) {
            // A load still pending for a recycled row is cancelled, so it cannot replace the
            // bundled image when it finishes.
            Picasso.with(MyApplication.THIS).cancelRequest(image);
            image.setImageResource(R.drawable.howtobackground);
            completedView.setVisibility(View.GONE);
        } else {
            // Clears the recycled row's old picture so it is not shown while the new banner loads.
            image.setImageBitmap(null);
            Picasso.with(MyApplication.THIS).load(workoutCategory.getImageBanner()).into(image);
        }

        TextView title = (TextView) view.findViewById(R.id.HomeRowTitle);
        // toUpperCase without a Locale uses the device's default locale.
        title.setText(workoutCategory.getName().toUpperCase());

        return view;
    }


    @Override
    public void onClick(View v) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void setItems(List<WorkoutCategory> workoutCategories) {
        this.items = workoutCategories;
        notifyDataSetChanged();
    }

    /**
     * Appends to whichever list setItems last supplied, so the caller's list grows too.
     */
    public void addItem(WorkoutCategory workoutCategory) {
        this.items.add(workoutCategory);
        notifyDataSetChanged();
    }



}
