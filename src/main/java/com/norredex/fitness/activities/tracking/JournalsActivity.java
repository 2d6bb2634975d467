/*
 * Lists the stored journal entries with their date and text, filtered by a search field, and opens
 * one for reading or a blank one for writing. setupData builds a fresh filtered copy of the shared
 * entry list and hands it to the adapter, whose getView fills recycled rows. The list is rebuilt
 * on every resume, so entries added or changed in JournalActivity show on return. It is rebuilt
 * again when the search field gets Enter or an editor action. An entry is handed to
 * JournalActivity through its static field, which is set before startActivity.
 */
package com.norredex.fitness.activities.tracking;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.tracking.JournalEntry;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class JournalsActivity extends BaseNavBarActivity implements View.OnKeyListener, TextView.OnEditorActionListener {

    /**
     * Row date pattern: day, full month name, a comma, then the four-digit year.
     */
    SimpleDateFormat df = UserInterfaceUtils.getSimpleDateFormat("dd MMMM, yyyy");

    private EditText searchText;
    private JournalsAdapter journalsAdapter;

    private ListView listView;


    /**
     * Holds the filtered list shown in the ListView. Its own onItemClick does nothing; onCreate
     * overrides it.
     */
    private class JournalsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        protected List<JournalEntry> items = new ArrayList<>();
        protected LayoutInflater inflater;

        public JournalsAdapter(Context context) {
            super();
            inflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the given list reference rather than copying it, then tells the ListView to
         * redraw.
         */
        public void setItems(List<JournalEntry> newItems) {
            this.items = newItems;
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {}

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
            // The position serves as the id, so ids shift whenever the filter changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Reuses a recycled row when the ListView offers one and inflates a new one only
            // otherwise; both labels are reset on every call, so no text from a previous entry
            // remains.
            if(view == null) {
                view = inflater.inflate(R.layout.row_journal, viewGroup, false);
            }
            JournalEntry entry = items.get(i);
            TextView dateLabel = view.findViewById(R.id.JournalRowDate);
            TextView textLabel = view.findViewById(R.id.JournalRowText);
            dateLabel.setText(df.format(entry.date));
            textLabel.setText(entry.text);

            return view;
        }
    }

    private void setupData() {
        // Matching is a case-insensitive substring test, and a blank search shows every entry.
        String searchString = searchText.getText().toString().toLowerCase();
        List<JournalEntry> entries = new ArrayList<>();
        for(JournalEntry entry : DataManager.getSharedInstance(this).journalEntries) {
            // The shared list's order is kept; with entries "Long run" and "Rest day", the search
            // "RUN" keeps only the first.
            if(!UserInterfaceUtils.isBlank(searchString) && !entry.text.toLowerCase().contains(searchString)) {
                continue;
            }
            entries.add(entry);
        }
        journalsAdapter.setItems(entries);
    }

    /**
     * Clearing the static entry makes JournalActivity open in compose mode.
     */
    public void compose(View view) {
        Intent intent = new Intent(this, JournalActivity.class);
        JournalActivity.journalEntry = null;
        startActivity(intent);
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav5Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journals);
        listView = findViewById(R.id.JournalsListView);
        // Anonymous subclass so the click handler can start the activity. items is the filtered
        // list, so position i maps to the entry shown in that row.
        journalsAdapter = new JournalsAdapter(this) {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JournalEntry entry = items.get(i);
                Intent intent = new Intent(JournalsActivity.this, JournalActivity.class);
                JournalActivity.journalEntry = entry;
                startActivity(intent);
            }
        };
        listView.setAdapter(journalsAdapter);
        listView.setOnItemClickListener(journalsAdapter);

        searchText = findViewById(R.id.JournalsSearchText);
        searchText.setOnKeyListener(this);
        searchText.setOnEditorActionListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Keeps getIntent returning the latest intent when the activity is brought back rather
        // than recreated.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding here picks up entries created or edited in JournalActivity, since those
        // change the shared list while this screen is paused.
        setupData();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter, on down or up, runs the search and is consumed; other keys go to the field.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
            setupData();
            return true;
        }
        return false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the down event of a key-driven action searches, so one press filters once.
        if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
            setupData();
        }
        return true;
    }
}
