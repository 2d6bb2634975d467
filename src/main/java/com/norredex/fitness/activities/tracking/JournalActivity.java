/*
 * Shows one journal entry for reading or editing, or a blank page for a new one, depending on the
 * static journalEntry the caller sets before starting it. A null entry means composing: the text
 * field starts enabled with a border, the title shows the current date and the edit button is
 * hidden. A non-null entry starts read-only with its text and date, and the edit button toggles
 * editing. save creates and registers the entry on first save, copies the text into it and
 * persists all journal entries.
 */
package com.norredex.fitness.activities.tracking;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.tracking.JournalEntry;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JournalActivity extends BaseNavBarActivity implements View.OnKeyListener, TextView.OnEditorActionListener {

    /**
     * Set by the caller just before starting; null means a new entry. save stores the entry it
     * creates here, so a second save on the same screen edits that entry rather than adding
     * another.
     */
    public static JournalEntry journalEntry;

    /**
     * Title pattern: two-digit day, short month name and four-digit year.
     */
    SimpleDateFormat df = UserInterfaceUtils.getSimpleDateFormat("dd MMM yyyy");

    private EditText editText;
    private TextView myTitleLabel;
    private TextView myTextLabel;
    private View editButton;

    /**
     * Toggles between read-only and editable; the border drawable marks the editable state and a
     * null background the read-only one, matching the setup in onCreate.
     */
    public void editEntry(View view) {
        editText.setEnabled(!editText.isEnabled());
        if(editText.isEnabled()) {
            editText.setBackgroundResource(R.drawable.rounded_white_border_22_000);
        } else {
            editText.setBackground(null);
        }
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav5Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);
        editText = findViewById(R.id.JournalEditText);
        myTitleLabel = findViewById(R.id.JournalTitle);
        myTextLabel = findViewById(R.id.JournalText);
        editButton = findViewById(R.id.JournalEditButton);

        // Editing starts switched on only for a new entry.
        editText.setEnabled(journalEntry == null);
        if(editText.isEnabled()) {
            editText.setBackgroundResource(R.drawable.rounded_white_border_22_000);
        } else {
            editText.setBackground(null);
        }
        if(journalEntry != null) {
            editText.setText(journalEntry.text);
        }
        // A new entry is titled with the time the screen opens, while save stamps it with the time
        // of saving.
        myTitleLabel.setText(this.df.format((journalEntry != null ? journalEntry.date : new Date())));
        myTextLabel.setVisibility(journalEntry != null ? View.GONE : View.VISIBLE);
        editButton.setVisibility(journalEntry == null ? View.GONE : View.VISIBLE);

        editText.setOnKeyListener(this);
        editText.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Key-up and other non-down events are reported as not handled, so one press acts once.
        if(event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // IME_ACTION_UNSPECIFIED has the same value as the action reported for a plain Enter. Any
        // other action is still consumed, because true is returned, but has no effect.
        if(actionId == EditorInfo.IME_ACTION_SEARCH ||
                actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
        }
        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both down and up, so no newline is inserted and the keyboard
        // closes; other keys reach the field.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            v.clearFocus();
            return true;
        }
        return false;
    }

    public void save(View view) {
        // First save only: creates the entry, records the new-entry analytics events, stamps the
        // current time and appends the entry to the shared list, which is what makes it appear in
        // the journal list.
        if(journalEntry == null) {
            journalEntry = new JournalEntry();
            UserInterfaceUtils.logAppsFlyer(this, "af_journal_entry");
            HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "peHUBSPOT_PORTAL_ID_add_journal_entry", "add_journal_entry");
            journalEntry.date = new Date();
            DataManager.getSharedInstance(this).journalEntries.add(journalEntry);
        }
        // The text is copied on every save, so an existing entry is changed in place in the shared
        // list before the list is persisted.
        journalEntry.text = editText.getText().toString();
        DataManager.getSharedInstance(this).saveJournalEntries(this);

        back(null);
    }

}
