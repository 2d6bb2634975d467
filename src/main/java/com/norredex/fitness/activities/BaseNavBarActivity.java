/*
 * Runs the six-button navigation bar shared by the activities that extend this class. On each
 * resume it looks up the buttons in the current layout and wires each click to showNav with
 * numbers 1 to 6. It then sets every icon to its selected or plain drawable by comparing it with
 * getButtonToHighlight. The zero-based index of that button feeds getButtonIndexToHighlight and
 * the help screen.
 */
package com.norredex.fitness.activities;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.activities.fitness.PhotoProgressActivity;
import com.norredex.fitness.activities.fitness.WorkoutDashboardActivity;
import com.norredex.fitness.activities.forum.ForumWelcomeActivity;
import com.norredex.fitness.activities.help.HelpActivity;
import com.norredex.fitness.activities.nutrition.NutritionDashboardActivity;
import com.norredex.fitness.activities.tracking.TrackingHomeActivity;
import com.norredex.fitness.utils.UserInterfaceUtils;

public class BaseNavBarActivity extends BaseActivity {

	// Fields
	protected ImageButton nav1Button, nav2Button, nav3Button, nav4Button, nav5Button, nav6Button;

	/**
	 * Compares references, so only the button returned by getButtonToHighlight gets its selected
	 * drawable; for nav3Button, nav3 shows nav3_selected and the rest show plain icons. GONE also
	 * frees the sixth button's space.
	 */
	private void setupButtons() {
		nav1Button.setImageResource(getButtonToHighlight() == nav1Button ? R.drawable.nav1_selected : R.drawable.nav1);
		nav2Button.setImageResource(getButtonToHighlight() == nav2Button ? R.drawable.nav2_selected : R.drawable.nav2);
		nav3Button.setImageResource(getButtonToHighlight() == nav3Button ? R.drawable.nav3_selected : R.drawable.nav3);
		nav4Button.setImageResource(getButtonToHighlight() == nav4Button ? R.drawable.nav4_selected : R.drawable.nav4);
		nav5Button.setImageResource(getButtonToHighlight() == nav5Button ? R.drawable.nav5_selected : R.drawable.nav5);
		nav6Button.setImageResource(getButtonToHighlight() == nav6Button ? R.drawable.nav6_selected : R.drawable.nav6);
		nav6Button.setVisibility(UserInterfaceUtils.SHOW_FORUM ? View.VISIBLE : View.GONE);
	}

	/**
	 * Zero-based, one less than the showNav number: nav2Button gives 1 and nav6Button gives 5,
	 * while nav1Button or any unmatched value gives 0. Only meaningful once onResume has assigned
	 * the buttons.
	 */
	@Override
	protected int getButtonIndexToHighlight() {
		if (getButtonToHighlight() == nav2Button) {
			return 1;
		} else if (getButtonToHighlight() == nav3Button) {
			return 2;
		} else if (getButtonToHighlight() == nav4Button) {
			return 3;
		} else if (getButtonToHighlight() == nav5Button) {
			return 4;
		} else if (getButtonToHighlight() == nav6Button) {
			return 5;
		} else {
			return 0;
		}
	}
	
	/**
	 * Default highlight is the first button; overriding this changes both the icons and the
	 * reported index.
	 */
	@Override
	protected ImageButton getButtonToHighlight() {
		return nav1Button;
	}

	/**
	 * Lookups repeat on every resume after super.onResume, so the content view must already be set
	 * by then.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Outlets
		this.nav1Button = (ImageButton) findViewById(R.id.Nav1Button);
		this.nav2Button = (ImageButton) findViewById(R.id.Nav2Button);
		this.nav3Button = (ImageButton) findViewById(R.id.Nav3Button);
		this.nav4Button = (ImageButton) findViewById(R.id.Nav4Button);
		this.nav5Button = (ImageButton) findViewById(R.id.Nav5Button);
		this.nav6Button = (ImageButton) findViewById(R.id.Nav6Button);

		// Listeners
		
		this.nav1Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showNav(1);
			}
		});
		
		this.nav2Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showNav(2);
			}
		});
		
		this.nav3Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showNav(3);
			}
		});
		
		this.nav4Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showNav(4);
			}
		});
		
		this.nav5Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showNav(5);
			}
		});
		
		this.nav6Button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				showNav(6);
			}
		});

		// Must come after the six assignments above, because it dereferences every button.
		setupButtons();
	}

	@Override
	public void showHelp(View view) {
		// Expects at least two entries from getHelpDetails, title then help id; fewer throws
		// ArrayIndexOutOfBoundsException.
		Intent intent = new Intent(this, HelpActivity.class);
		String[] details = getHelpDetails();
		intent.putExtra("title", details[0]);
		intent.putExtra("helpId", details[1]);
		// Same mapping as getButtonIndexToHighlight, written inline.
		intent.putExtra("buttonIndexToHighlight",
				getButtonToHighlight() == nav2Button ? 1 :
				(getButtonToHighlight() == nav3Button ? 2 :
				(getButtonToHighlight() == nav4Button ? 3 :
				(getButtonToHighlight() == nav5Button ? 4 :
				(getButtonToHighlight() == nav6Button ? 5 : 0)))));
		startActivity(intent);
	}

    /**
     * Takes a one-based number matching the listeners; any value outside 1 to 6 does nothing. Each
     * target is opened through clearStackAndShowIntent.
     */
    public void showNav(int navNumber) {
        if (navNumber == 1) {
            clearStackAndShowIntent(new Intent(this, HomeDashboardActivity.class));
        } else if (navNumber == 2) {
            clearStackAndShowIntent(new Intent(this, WorkoutDashboardActivity.class));
        } else if (navNumber == 3) {
            clearStackAndShowIntent(new Intent(this, NutritionDashboardActivity.class));
        } else if (navNumber == 4) {
            clearStackAndShowIntent(new Intent(this, PhotoProgressActivity.class));
        } else if (navNumber == 5) {
        	clearStackAndShowIntent(new Intent(this, TrackingHomeActivity.class));
        } else if (navNumber == 6) {
        	clearStackAndShowIntent(new Intent(this, ForumWelcomeActivity.class));
        }
    }

}
