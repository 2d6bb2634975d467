/*
 * Renders a day's workout exercises as rows with name, sets and reps, banner image and completion
 * state. It draws a coloured bracket joining exercises that share a superset, circuit, pyramid,
 * stretch or dropset group. For each grouped row, getView asks isMatching whether the exercise is
 * the first or last member of its group in list order. It then shows a top cap with a label, a
 * bottom cap, or a middle strip. Completion is looked up through DataManager with the
 * SearchOptions that setItems passes in along with the list.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.model.SearchOptions;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDayAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {
    public List<WorkoutExercise> items;
    protected LayoutInflater inflater;
    /**
     * Passed to DataManager when checking completion. Only setItems assigns it, so it stays null
     * for items added through addItem alone.
     */
    protected SearchOptions searchOptions;

    public ExerciseDayAdapter(Context context) {
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Gathers every exercise in items whose chosen group key equals the item's key, and reports
     * whether the item is the first (first true) or the last of them. The key is the superset
     * group by default, or the circuit group if circuits is set; a true pyramidSets, stretchSets
     * or dropSets flag overrides it, and later flags win. Example: superset groups A="1", B="2",
     * C="1" give matching [A, C] for A, so A is first and C is last. A null key matches nothing,
     * so the result is false.
     */
    private boolean isMatching(WorkoutExercise item, boolean circuits, boolean pyramidSets, boolean stretchSets, boolean dropSets, boolean first) {
        List<WorkoutExercise> matching = new ArrayList<>();

        for (WorkoutExercise other : this.items) {
            String itemGroup = circuits ? item.getCircuitGroup() : item.getSupersetGroup();
            String otherGroup = circuits ? other.getCircuitGroup() : other.getSupersetGroup();

            if (pyramidSets) {
                itemGroup = item.getPyramidSetGroup();
                otherGroup = other.getPyramidSetGroup();
            }

            if (stretchSets) {
                itemGroup = item.getStretchGroup();
                otherGroup = other.getStretchGroup();
            }

            if (dropSets) {
                itemGroup = item.getDropsetGroup();
                otherGroup = other.getDropsetGroup();
            }

            if (itemGroup != null && itemGroup.equals(otherGroup)) {
                matching.add(other);
            }
        }

        // The item is compared by reference with ==, so it counts only if that same object is in
        // items.
        return matching.size() > 0 && (first ? matching.get(0) == item : matching.get(matching.size() - 1) == item);
    }

    public void addItem(WorkoutExercise item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.row_exercise_day, viewGroup, false);
        }

        WorkoutExercise item = this.items.get(i);

        TextView title = (TextView) view.findViewById(R.id.ExerciseDayRowTitle);
        // toUpperCase without a locale converts using the device's default locale.
        title.setText(item.getName().toUpperCase());

        TextView setsReps = (TextView) view.findViewById(R.id.ExerciseDaySetsReps);
        setsReps.setText(item.getSetsRepsString());

        ImageView image = (ImageView) view.findViewById(R.id.ExerciseDayRowImage);
        // Clears the previous bitmap of a recycled row before Picasso starts loading the new
        // banner.
        image.setImageBitmap(null);
        Picasso.with(MyApplication.THIS).load(item.getImageBanner()).into(image);

        // Completed rows show the completed view and hide the start button. INVISIBLE rather than
        // GONE keeps both taking up space, so the row layout does not shift.
        view.findViewById(R.id.ExerciseDayRowCompletedView).setVisibility(DataManager.getSharedInstance(MyApplication.THIS).hasWorkoutRecord(this.searchOptions, item) ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.ExerciseDayRowStartButton).setVisibility(DataManager.getSharedInstance(MyApplication.THIS).hasWorkoutRecord(this.searchOptions, item) ? View.INVISIBLE : View.VISIBLE);

        View top = view.findViewById(R.id.ExerciseDayRowSupersetTop);
        View bottom = view.findViewById(R.id.ExerciseDayRowSupersetBottom);
        View middle = view.findViewById(R.id.ExerciseDayRowSupersetMiddle);
        TextView label = (TextView) view.findViewById(R.id.ExerciseDayRowSupersetLabel);

        // All group decorations start hidden because a recycled row may still carry the previous
        // exercise's bracket; rows with no group key stay this way.
        top.setVisibility(View.GONE);
        bottom.setVisibility(View.GONE);
        middle.setVisibility(View.GONE);
        label.setVisibility(View.GONE);

        // Only the first non-blank key is drawn, in the order superset, circuit, pyramid, stretch,
        // dropset, even when an exercise has several.
        if (UserInterfaceUtils.isNotBlank(item.getCircuitGroup()) || UserInterfaceUtils.isNotBlank(item.getSupersetGroup()) || UserInterfaceUtils.isNotBlank(item.getPyramidSetGroup()) || UserInterfaceUtils.isNotBlank(item.getStretchGroup()) || UserInterfaceUtils.isNotBlank(item.getDropsetGroup())) {
            boolean showTop;
            boolean showBottom;
            // Default label colour. The circuit branch keeps it, while the superset branch
            // replaces both colours with grey shades.
            int backgroundColor = MyApplication.THIS.getResources().getColor(R.color.color_courtney_red);
            int textColor = Color.WHITE;

            if (UserInterfaceUtils.isNotBlank(item.getSupersetGroup())) {
                showTop = this.isMatching(item, false, false, false, false, true);
                showBottom = this.isMatching(item, false, false, false, false, false);

                label.setText("Superset - Rest after 1 set of all exercises");
                backgroundColor = 0xFFD6D6D6;
                textColor = 0xFF878787;

                top.setBackgroundResource(R.drawable.exercise_group_superset);
                bottom.setBackgroundResource(R.drawable.exercise_group_superset);
                middle.setBackgroundResource(R.drawable.exercise_group_superset);
            } else if (UserInterfaceUtils.isNotBlank(item.getCircuitGroup())) {
                showTop = this.isMatching(item, true, false, false, false, true);
                showBottom = this.isMatching(item, true, false, false, false, false);

                label.setText("Circuits - Rest after 1 set of all exercises");
                textColor = Color.WHITE;

                top.setBackgroundResource(R.drawable.exercise_group_circuit);
                bottom.setBackgroundResource(R.drawable.exercise_group_circuit);
                middle.setBackgroundResource(R.drawable.exercise_group_circuit);
            } else if (UserInterfaceUtils.isNotBlank(item.getPyramidSetGroup())) {
                showTop = this.isMatching(item, false, true, false, false, true);
                showBottom = this.isMatching(item, false, true, false, false, false);

                label.setText("Pyramid Set");
                backgroundColor = MyApplication.THIS.getResources().getColor(R.color.color_pyramid_set);
                textColor = Color.WHITE;

                top.setBackgroundResource(R.drawable.exercise_group_pyramid);
                bottom.setBackgroundResource(R.drawable.exercise_group_pyramid);
                middle.setBackgroundResource(R.drawable.exercise_group_pyramid);
            } else if (UserInterfaceUtils.isNotBlank(item.getStretchGroup())) {
                showTop = this.isMatching(item, false, false, true, false, true);
                showBottom = this.isMatching(item, false, false, true, false, false);

                label.setText("Stretches");
                backgroundColor = MyApplication.THIS.getResources().getColor(R.color.color_stretch_set);
                textColor = Color.WHITE;

                top.setBackgroundResource(R.drawable.exercise_group_stretch);
                bottom.setBackgroundResource(R.drawable.exercise_group_stretch);
                middle.setBackgroundResource(R.drawable.exercise_group_stretch);
            } else if (UserInterfaceUtils.isNotBlank(item.getDropsetGroup())) {
                showTop = this.isMatching(item, false, false, false, true, true);
                showBottom = this.isMatching(item, false, false, false, true, false);

                label.setText("Dropset");
                backgroundColor = MyApplication.THIS.getResources().getColor(R.color.color_dropset_set);
                textColor = Color.WHITE;

                top.setBackgroundResource(R.drawable.exercise_group_dropset);
                bottom.setBackgroundResource(R.drawable.exercise_group_dropset);
                middle.setBackgroundResource(R.drawable.exercise_group_dropset);
            } else {
                showTop = false;
                showBottom = false;
            }

            label.setBackgroundColor(backgroundColor);
            label.setTextColor(textColor);

            // The first member of a group shows the top cap and the label, the last shows the
            // bottom cap, and the members between show only the middle strip. A group of one is
            // both first and last, so it gets both caps and no middle strip.
            top.setVisibility(showTop ? View.VISIBLE : View.GONE);
            bottom.setVisibility(showBottom ? View.VISIBLE : View.GONE);
            middle.setVisibility(showTop || showBottom ? View.GONE : View.VISIBLE);

            label.setVisibility(showTop ? View.VISIBLE : View.GONE);
        }

        return view;
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }

    public void setItems(List<WorkoutExercise> items, SearchOptions searchOptions) {
        // Replaces the list and the search options together, keeping the caller's list object, and
        // redraws.
        this.items = items;
        this.searchOptions = searchOptions;
        notifyDataSetChanged();
    }
}
