/*
 * Edits the per-set results of one exercise: each row is a WorkoutSetRecord in the current
 * WorkoutRecord, with text fields for reps, weight and time. setWorkoutRecord supplies the record
 * and the exercise, then redraws. getView fills the fields and, through addAndSetWatcher, points
 * each field's single MyTextWatcher at the row's position and field, so typing writes straight
 * back into the matching record. getWorkoutRecord returns the same record object the edits went
 * into.
 */
package com.norredex.fitness.activities.adapters;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.model.WorkoutExercise;
import com.norredex.fitness.model.WorkoutRecord;
import com.norredex.fitness.model.WorkoutSetRecord;

import java.util.HashMap;
import java.util.Map;

public class RecordWorkoutAdapter extends BaseAdapter implements View.OnClickListener, AdapterView.OnItemClickListener {

    protected LayoutInflater inflater;
    /**
     * Starts as a WorkoutRecord so getCount has something to read before setWorkoutRecord is
     * called.
     */
    protected WorkoutRecord workoutRecord = new WorkoutRecord(0);
    /**
     * Null until setWorkoutRecord runs, and getView reads its reps for every row, so no row may be
     * bound before that call.
     */
    private WorkoutExercise exercise;

    /**
     * Holds one watcher per EditText instance. Keying by the view lets a recycled field be
     * retargeted instead of gaining another listener on each bind, which would make one edit write
     * into several records.
     */
    private Map<EditText, MyTextWatcher> editTextToWatchers = new HashMap<EditText, MyTextWatcher>();

    public RecordWorkoutAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * getView passes exactly one of reps, weight and time as true; the watcher checks them in that
     * order and updates only that field.
     */
    public void addAndSetWatcher(int position, EditText editText, boolean reps, boolean weight, boolean time) {
        MyTextWatcher watcher = editTextToWatchers.get(editText);
        if(watcher == null) {
            watcher = new MyTextWatcher();
            editText.addTextChangedListener(watcher);
            editTextToWatchers.put(editText, watcher);
        }

        watcher.setPosition(position);
        watcher.setReps(reps);
        watcher.setWeight(weight);
        watcher.setTime(time);
    }

    @Override
    public int getCount() {
        return workoutRecord.getRecords().size();
    }

    @Override
    public Object getItem(int position) {
        return workoutRecord.getRecords().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_record_workout, parent, false);
        }

        WorkoutSetRecord record = workoutRecord.getRecords().get(position);

        TextView title = (TextView) view.findViewById(R.id.RecordWorkoutRowSetTextView);
        // Rows are numbered from 1: position 0 shows "Set 1".
        title.setText("Set " + (position + 1));

        TextView setsCount = (TextView) view.findViewById(R.id.RecordWorkoutRowSetsCountTextView);
        // Every row shows the exercise's target reps, the same value on each.
        setsCount.setText(exercise.getReps() + " reps");


        EditText editText;

        view.findViewById(R.id.RecordWorkoutRowRepsContainer);
        editText = (EditText) view.findViewById(R.id.RecordWorkoutRowReps);
        // The watcher is retargeted before setText, because setText fires afterTextChanged, which
        // now writes the value back unchanged into this row's record. In the reverse order, a
        // recycled field would copy this record's value into the record of the row it last showed.
        addAndSetWatcher(position, editText, true, false, false);
        editText.setText(record.getReps());

        view.findViewById(R.id.RecordWorkoutRowWeightContainer);
        editText = (EditText) view.findViewById(R.id.RecordWorkoutRowWeight);
        addAndSetWatcher(position, editText, false, true, false);
        editText.setText(record.getWeight());

        view.findViewById(R.id.RecordWorkoutRowTimeContainer);
        editText = (EditText) view.findViewById(R.id.RecordWorkoutRowTime);
        addAndSetWatcher(position, editText, false, false, true);
        editText.setText(record.getTime());

        return view;
    }



    @Override
    public void onClick(View v) {
        Integer position = (Integer)v.getTag();

    }

    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }



    public WorkoutRecord getWorkoutRecord() {
        return workoutRecord;
    }

    public void setWorkoutRecord(WorkoutRecord workoutRecord, WorkoutExercise workoutExercise) {
        this.workoutRecord = workoutRecord;
        this.exercise = workoutExercise;

        notifyDataSetChanged();
    }


    private class MyTextWatcher implements TextWatcher {

        private int position;
        private boolean reps;
        private boolean weight;
        private boolean time;

        @Override
        public void afterTextChanged(Editable s) {
            // Looks up the record by the stored position on each change, so the watcher follows
            // whichever row its field was last bound to.
            WorkoutSetRecord record = workoutRecord.getRecords().get(position);
            if(this.reps) {
                record.setReps(s.toString());
            } else if(this.weight) {
                record.setWeight(s.toString());
            } else if(this.time) {
                record.setTime(s.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setReps(boolean reps) {
            this.reps = reps;
        }

        public void setWeight(boolean weight) {
            this.weight = weight;
        }

        public void setTime(boolean time) {
            this.time = time;
        }

    }
}
