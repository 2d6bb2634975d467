/*
 * Shows one progress entry, or a blank form for a new one, with its photo, date and six body
 * measurements. The list screen sets the static photo field before launching: with a non-null
 * entry, save edits that object in place, and with null, save builds a new entry and adds it
 * through DataManager. A photo taken here is held in the bitmap field and only attached to an
 * entry by save, so leaving without saving drops it.
 */
package com.norredex.fitness.activities.fitness;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norredex.fitness.R;
import com.norredex.fitness.activities.BaseNavBarActivity;
import com.norredex.fitness.model.PhotoProgress;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Photo progress entry screen which extends a BaseNavBarActivity to allow for the user to perform basic navigation
 */
public class PhotoProgressItemActivity extends BaseNavBarActivity {
    /**
     * Shared with the list screen and read in onCreate; it stays set after this screen closes, so
     * callers must assign it before each launch.
     */
    public static PhotoProgress photo;
    //Keeps a reference to the view which displays the current progress photo
    private ImageView photoView;

    private TextView dateText;
    private EditText weight;
    private EditText waist;
    private EditText hips;
    private EditText back, bicep, thigh;

    //A reference to a button which sits ontop of the current progress photo for the user to allow them to change it
    private View uploadPhotoButton;
    /**
     * Set only once a photo is taken here, so save leaves an existing entry's image alone
     * otherwise.
     */
    private boolean imageChanged;
    private Bitmap bitmap;
    private SimpleDateFormat dateFormat = UserInterfaceUtils.getSimpleDateFormat("dd MMM yyyy");


    @Override
    protected ImageButton getButtonToHighlight() {
        return nav4Button;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup view
        setContentView(R.layout.activity_photo_progress_item);
        photoView = (ImageView) findViewById(R.id.PhotoProgressItemImage);
        dateText = (TextView) findViewById(R.id.PhotoProgressItemText);
        weight = (EditText) findViewById(R.id.ProgressWeight);
        waist = (EditText) findViewById(R.id.ProgressWaist);
        hips = (EditText) findViewById(R.id.ProgressHips);
        back = (EditText) findViewById(R.id.ProgressBack);
        bicep = (EditText) findViewById(R.id.ProgressBicep);
        thigh = (EditText) findViewById(R.id.ProgressThigh);
        uploadPhotoButton = findViewById(R.id.ProgressTakePhotoButton);
        // Hidden by default and shown below only when there is no image to display.
        uploadPhotoButton.setVisibility(View.GONE);

        if (photo != null) {
            if (photo.getImage() != null && photo.getImage().bitmap != null) {
                photoView.setImageBitmap(photo.getImage().bitmap);
            } else{
                uploadPhotoButton.setVisibility(View.VISIBLE);
            }
            dateText.setText(dateFormat.format(photo.getDate()));
            // Measurements are held as the text the user typed, which save writes back the same
            // way.
            weight.setText(photo.weight);
            waist.setText(photo.waist);
            hips.setText(photo.hips);
            back.setText(photo.back);
            bicep.setText(photo.bicep);
            thigh.setText(photo.thigh);
        } else {
            uploadPhotoButton.setVisibility(View.VISIBLE);
            // A new entry shows the current date here, but save sets no date on the new entry.
            dateText.setText(dateFormat.format(new Date()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void delete(View view){
        // Only a stored entry can be deleted; for a new one there is nothing to remove, so it just
        // calls back(null).
        if (photo != null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Are you sure you want to delete this photo permanently?");

            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Deletion runs only after Yes, and the screen then closes; Cancel just closes
                    // the dialog.
                    DataManager.getSharedInstance(PhotoProgressItemActivity.this).deletePhoto(PhotoProgressItemActivity.this, photo);
                    finish();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else{
            back(null);
        }
    }

    public void save(View view){

        if (photo != null){
            // Replaces the image only when one was taken on this screen, keeping the old one
            // otherwise.
            if (imageChanged && bitmap != null){
                photo.getImage().bitmap = bitmap;
            }
            photo.weight = weight.getText().toString();
            photo.waist = waist.getText().toString();
            photo.hips = hips.getText().toString();
            photo.back = back.getText().toString();
            photo.bicep = bicep.getText().toString();
            photo.thigh = thigh.getText().toString();
            // The fields were set on the shared photo object itself; this call then asks
            // DataManager to write its progress data.
            DataManager.getSharedInstance(this).storePhotoProgress(this);
        } else{
            // Analytics events are sent only when a new entry is created, not when one is edited.
            UserInterfaceUtils.logAppsFlyer(this, "af_progress_photo");
            HubSpot.getSharedInstance(this).uploadHubSpotEntryInBackground(this, "pe25585202_add_progress_photo", "add_progress_photo");

            //Create new progress entry, add to list and save
            PhotoProgress photoProgress = new PhotoProgress();
            // With no photo taken, the new entry keeps the image PhotoProgress starts with, and
            // the list shows its placeholder when that has no bitmap.
            if (bitmap != null){
                photoProgress.getImage().bitmap = bitmap;
            }
            photoProgress.weight = weight.getText().toString();
            photoProgress.waist = waist.getText().toString();
            photoProgress.hips = hips.getText().toString();
            photoProgress.back = back.getText().toString();
            photoProgress.bicep = bicep.getText().toString();
            photoProgress.thigh = thigh.getText().toString();
            DataManager.getSharedInstance(this).addPhotoProgress(this, photoProgress);
        }
        back(null);
    }

    public void takePhoto(View view){
        //Check we have the permissions then take photo
        checkStoragePermissionAndTakePhoto();
    }

    /**
     * Shows the taken bitmap and keeps it until the entry is saved
     *
     * @param bitmap The bitmap taken from camera
     */
    @Override
    protected void setupImageBitmap(Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
        // Kept until save; nothing is stored at this point.
        this.bitmap = bitmap;
        uploadPhotoButton.setVisibility(View.GONE);
        imageChanged = true;
    }
}
