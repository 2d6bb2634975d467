/*
 * Shows the user's progress photos as a two-column list whose first cell is an "UPDATE PROGRESS"
 * button, and sends taps to the entry screen. The list is loaded from DataManager in onCreate and
 * again in onResume, so entries saved or deleted on the entry screen appear on return. The entry
 * screen learns which photo to show from the static PhotoProgressItemActivity.photo field, set
 * just before each launch: a photo to edit, or null for a new entry. A camera bitmap passed to
 * setupImageBitmap is stored at once as a new entry with no measurements.
 */
package com.norredex.fitness.activities.fitness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.norredex.fitness.model.CachedBitmap;
import com.norredex.fitness.model.PhotoProgress;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.UserInterfaceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Photo progress screen which extends a BaseNavBarActivity to allow for the user to perform basic navigation
 */
public class PhotoProgressActivity extends BaseNavBarActivity implements View.OnClickListener {
    private TextView titleTextView;
    private ListView photoProgressList;
    /**
     * Holds its own copy of the photo list, so it must be given the list again through setPhotos
     * after every DataManager change.
     */
    private PhotoProgressAdapter photoProgressAdapter;

    /**
     * Simple method to handle saving only bitmap without meta data
     *
     * @param bitmap The bitmap taken from camera
     */
    @Override
    protected void setupImageBitmap(Bitmap bitmap) {
        PhotoProgress photoProgress = new PhotoProgress();
        photoProgress.setImage(new CachedBitmap(bitmap));
        //Now store it
        DataManager.getSharedInstance(this).addPhotoProgress(this, photoProgress);
        // Reloads from DataManager rather than adding the entry locally, so the adapter shows the
        // same list DataManager now holds, new entry included.
        photoProgressAdapter.setPhotos(DataManager.getSharedInstance(this).getPhotoProgress());
        photoProgressAdapter.notifyDataSetChanged();
    }

    public void addPhoto(View view){
        // Null tells the entry screen to build a new entry instead of editing one; without this
        // the static field would still hold the photo opened last.
        PhotoProgressItemActivity.photo = null;
        //Launch next screen
        startActivity(new Intent(this, PhotoProgressItemActivity.class));
    }

    @Override
    protected ImageButton getButtonToHighlight() {
        return nav4Button;
    }

    @Override
    public String[] getHelpDetails() {
        return new String[]{"Progress", "progress"};
    }

    @Override
    public void onClick(View v) {
        //Get list of photos
        List<PhotoProgress> photos = DataManager.getSharedInstance(this).getPhotoProgress();
        // Tags are photo indexes set in getView: the left cell of row r carries 2r-1 and the right
        // cell 2r, so row 0's button cell carries -1.
        int tag = (int) v.getTag();
        // A tag at or past the list size is ignored, which covers an empty right cell on the last
        // row.
        if (tag >= 0 && tag < photos.size()){
            PhotoProgressItemActivity.photo = photos.get(tag);
            //Launch next screen
            startActivity(new Intent(this, PhotoProgressItemActivity.class));
        } else {
            // -1 is the only negative tag, given to the button cell, and it starts a new entry.
            if (tag < 0){
                addPhoto(null);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Setup view
        setContentView(R.layout.activity_photo_progress);
        titleTextView = findViewById(R.id.PhotoProgressTitle);
        photoProgressList = findViewById(R.id.PhotoProgressList);
        photoProgressAdapter = new PhotoProgressAdapter(this);
        photoProgressList.setAdapter(photoProgressAdapter);

        //Add footer with spacing
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A spacer footer so the last row does not sit flush with the bottom of the list.
        View view = inflater.inflate(R.layout.footer_50, null);
        photoProgressList.addFooterView(view);

        List<PhotoProgress> photoProgress = DataManager.getSharedInstance(this).getPhotoProgress();
        photoProgressAdapter.setPhotos(photoProgress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String firstName = MyApplication.user.getFirstName();
        String title = "Hey, " + firstName + "!";
        // Only the first-name part of the greeting is coloured; this runs in onResume, so a
        // changed name shows when the user returns.
        UserInterfaceUtils.addColour(titleTextView, title, new String[]{firstName}, getResources().getColor(R.color.color_courtney_red));

        //Get list of photos
        List<PhotoProgress> photoProgress = DataManager.getSharedInstance(this).getPhotoProgress();
        // Reloading here makes edits and deletions from the entry screen show once it closes.
        photoProgressAdapter.setPhotos(photoProgress);
    }

    public void takePhoto(View view){
        //Check we have the permissions then take photo
        checkStoragePermissionAndTakePhoto();
    }



    /**
     * Packs the photos two per row after a leading button cell: cell 0 is the button and photo i
     * sits in cell i+1, so row r shows photos 2r-1 and 2r.
     */
    private class PhotoProgressAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
        private List<PhotoProgress> photos;
        /**
         * Cells per row; getView's index arithmetic only shows two photos per row whatever this
         * holds.
         */
        private int PER_ROW = 2;
        protected LayoutInflater inflater;
         private SimpleDateFormat dateFormat = UserInterfaceUtils.getSimpleDateFormat("dd-MM-yyyy");

        public PhotoProgressAdapter(Context context){
            photos = new ArrayList<>();
            inflater = LayoutInflater.from(context);
        }

        public void addPhoto(PhotoProgress photoProgress){
            photos.add(photoProgress);
            notifyDataSetChanged();
        }

        public void setPhotos(List<PhotoProgress> photoProgresses){
            // Copies the list, so later changes to the caller's list do not alter the rows until
            // setPhotos is called again.
            photos = new ArrayList<PhotoProgress>(photoProgresses);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            //One extra cell for the update progress button
            double cellCount = photos.size() + 1;
            // Rounds up so an odd cell count gets a half-filled last row, e.g. 4 photos give 5
            // cells and 3 rows, and 0 photos give 1 row holding just the button.
            double rowCount = Math.ceil(cellCount/ PER_ROW);
            return (int) rowCount;
        }

        @Override
        public Object getItem(int position) {
            if (position == 0){
                return new Integer(1);
            }
            return photos.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = inflater.inflate(R.layout.row_photo_progress, parent, false);
            }
            PhotoProgress photo1 = null;
            PhotoProgress photo2 = null;
            // Row 0's left cell is the button; for any later row the left index 2r-1 is in range,
            // because getCount never makes a row past the last photo.
            if (position > 0 ){
                photo1 = photos.get((PER_ROW * position) - 1);
            }
            // The right cell is empty when the list ends on the left cell, e.g. with 2 photos row
            // 1 shows index 1 and nothing on the right.
            if (photos.size() > position * PER_ROW) {
                photo2 = photos.get(position * PER_ROW);
            }

            //Get description views
            View description1 = v.findViewById(R.id.PhotoProgressContainer1);
            View description2 = v.findViewById(R.id.PhotoProgressContainer2);

            //Get image views to display bitmaps
            ImageView imageView1 = v.findViewById(R.id.PhotoProgressImage1);
            ImageView gradient1 = v.findViewById(R.id.PhotoProgressGradient1);
            // Rows are recycled, so every visibility, background and text below is set again for
            // each row rather than only where it differs.
            gradient1.setVisibility(View.VISIBLE);
            ImageView imageView2 = v.findViewById(R.id.PhotoProgressImage2);
            TextView firstDate = v.findViewById(R.id.PhotoProgressDate1);
            TextView secondDate = v.findViewById(R.id.PhotoProgressDate2);
            imageView1.setOnClickListener(PhotoProgressActivity.this);
            imageView2.setOnClickListener(PhotoProgressActivity.this);
            // onClick reads these tags back as photo indexes.
            imageView1.setTag(PER_ROW * position - 1);
            imageView2.setTag(position * PER_ROW);
            imageView2.setVisibility(View.INVISIBLE);

            if (photo1 == null){
                gradient1.setVisibility(View.GONE);
                imageView1.setImageDrawable(null);
                // Button cell: red background, no image and no gradient.
                imageView1.setBackgroundColor(getResources().getColor(R.color.color_courtney_red));
                firstDate.setText("UPDATE PROGRESS");
                firstDate.setTextColor(Color.BLACK);
            } else{
                // Clears the red background a recycled button row may still carry.
                imageView1.setBackground(null);
                imageView1.setImageBitmap(photo1.getImage().bitmap);
                if (photo1.getImage().bitmap == null){
                    // Placeholder when the entry has no stored bitmap.
                    imageView1.setImageResource(R.drawable.nopictureprogress);
                }
                firstDate.setText(dateFormat.format(photo1.getDate()));
                firstDate.setTextColor(Color.WHITE);
            }
            secondDate.setText("");
            // The right side starts hidden and is shown only when there is a second photo.
            description2.setVisibility(View.INVISIBLE);
            if (photo2 != null ){
                description2.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageBitmap(photo2.getImage().bitmap);
                if (photo2.getImage().bitmap == null){
                    imageView2.setImageResource(R.drawable.nopictureprogress);
                }
                secondDate.setText(dateFormat.format(photo2.getDate()));
            }
            return v;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }
}
