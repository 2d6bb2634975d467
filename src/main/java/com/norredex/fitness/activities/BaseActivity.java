/*
 * Base activity that other screens extend for shared navigation, progress display, photo and video
 * capture, permission prompts, billing acknowledgement and push-token upkeep. Navigation methods
 * decide between home, intro video, terms, purchase and signup screens from a stored subscription
 * expiry, a free-trial check and the static MyApplication.user. Media flows start at
 * checkStoragePermissionAndTakePhoto or takePhoto, return through onActivityResult, and end in the
 * protected hooks setupImageBitmap, setupVideo and videoMuted, which are empty here. A
 * global-layout listener attached once in onResume reports keyboard changes through
 * onKeyboardVisibilityChanged and myOnGlobalLayout. Video is re-encoded with Mp4Composer into a
 * fixed file under the public Movies folder.
 */
package com.norredex.fitness.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.norredex.fitness.activities.account.IntroVideoActivity;
import com.norredex.fitness.activities.account.Purchase2Activity;
import com.norredex.fitness.activities.account.TermsActivity;
import com.norredex.fitness.activities.fitness.HomeDashboardActivity;
import com.norredex.fitness.activities.fitness.LiveWorkoutExoActivity;
import com.norredex.fitness.activities.help.HelpActivity;
import com.norredex.fitness.activities.onboarding.OnboardingRegister1Activity;
import com.norredex.fitness.model.RealTimeWorkout;
import com.norredex.fitness.model.User;
import com.norredex.fitness.utils.DataManager;
import com.norredex.fitness.utils.HubSpot;
import com.norredex.fitness.utils.UriUtils;
import com.norredex.fitness.utils.UserInterfaceUtils;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements OnKeyboardVisibilityListener
{
    /**
     * Log tag shared by the video composer callbacks below.
     */
    private static final String TAG = "BaseActivity";
    /**
     * Request code for the camera intent; onActivityResult matches on it.
     */
    private static final int REQUEST_CAMERA = 0;
    /**
     * Request code for both photo and video picking; choosingVideo tells the two apart when the
     * result arrives.
     */
    private static final int SELECT_FILE = 1;
    private static final int TRIM_VIDEO = 2;
    /**
     * Request code passed to requestPermissions for the storage and camera permissions. It travels
     * through a different callback from the activity-result codes above, so sharing the value 1
     * with SELECT_FILE does not mix them up.
     */
    private static final int STORAGE = 1;
    /**
     * Holds the modal progress dialog between showProgress and hideProgress; it is handed back to
     * the helper on the next showProgress call.
     */
    protected Dialog progressDialog;
    /**
     * Inflated on the first inline showProgress call and kept for later calls; hideProgress only
     * sets it to GONE.
     */
    protected View progressView;
    /**
     * True between onResume and onPause.
     */
    protected boolean isVisible;
    /**
     * Read once in onCreate from the launching intent's extra under FROM_ALL_EXERCISES_KEY, false
     * when the extra is absent.
     */
    protected boolean fromAllExercises;

    /**
     * Output location chosen for the camera in takePhoto; onActivityResult falls back to it when
     * the camera result carries neither a URI nor a bitmap.
     */
    private Uri photoUri;
    /**
     * Set by the picker menu just before launching the chooser, so a SELECT_FILE result is routed
     * to video or image handling.
     */
    private boolean choosingVideo;
    /**
     * Guards the one-time wiring in onResume so listeners are not stacked on every resume.
     */
    private boolean setup;

    /**
     * One static slot shared by every activity in the process; it starts out null.
     */
    public static Location SHARED_LAST_LOCATION = null;

    /**
     * Static entry that every logEvent overload reaches; its body is empty, so calls through any
     * overload have no effect.
     */
    public static void logEvent(Context context, String eventName, Map<String, String> detailsMap)
    {
    }

    /**
     * Convenience form that passes an empty details map.
     */
    protected void logEvent(String eventName)
    {
        logEvent(eventName, new HashMap<String, String>());
    }

    /**
     * Forwards to the static form with this activity as the context.
     */
    protected void logEvent(String eventName, Map<String, String> detailsMap)
    {
        logEvent(this, eventName, detailsMap);
    }

    /**
     * Intent extra key read by onCreate into fromAllExercises.
     */
    public static String FROM_ALL_EXERCISES_KEY = "fromAllExercises";

    /**
     * Reads the extra before the application-state check so subclasses see fromAllExercises
     * already set in their own onCreate after super.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.fromAllExercises = getIntent().getBooleanExtra(FROM_ALL_EXERCISES_KEY, false);
        // Passes the Application object to MyApplication's state check on every activity creation.
        MyApplication.checkApplicationState(getApplication());
    }

    /**
     * Opens the dashboard as the only activity in a fresh task.
     */
    protected void goToHome()
    {
        Intent intent = new Intent(this, HomeDashboardActivity.class);
        clearStackFullyAndShowIntent(intent);
    }

    /**
     * When the TESTING_SHOW_PURCHASE flag is off, purchase and terms are skipped entirely and the
     * flow goes straight to goToSignUpOrHome.
     */
    protected void goToPurchaseOrSignUp()
    {
        if (UserInterfaceUtils.TESTING_SHOW_PURCHASE)
        {
            if (isPurchasedValid())
            {
                goToSignUpOrHome();
            }
            else
            {
                // A non-agreed user is sent to terms first; the purchase screen only opens when
                // showTermsIfNeeded returns false, meaning terms are already accepted.
                if (!showTermsIfNeeded(false))
                {
                    Intent intent = new Intent(this, Purchase2Activity.class);
                    // Uses the variant without CLEAR_TOP, but NEW_TASK with CLEAR_TASK still
                    // leaves the purchase screen alone in its task.
                    clearStackAndShowIntent(intent);
                }
            }
        }
        else
        {
            goToSignUpOrHome();
        }
    }

    /**
     * Same checks as goToPurchaseOrSignUp; only the flag-off branch differs, going to the
     * dashboard instead of signup or intro.
     */
    protected void goToHomeOrPurchaseOrIntro()
    {
        if (UserInterfaceUtils.TESTING_SHOW_PURCHASE)
        {
            if (isPurchasedValid())
            {
                goToSignUpOrHome();
            }
            else
            {
                if (!showTermsIfNeeded(false))
                {
                    Intent intent = new Intent(this, Purchase2Activity.class);
                    clearStackAndShowIntent(intent);
                }
            }
        }
        else
        {
            Intent intent = new Intent(this, HomeDashboardActivity.class);
            clearStackFullyAndShowIntent(intent);
        }
    }


    /**
     * Access is granted by either source: a stored expiry later than now, or a signed-in user
     * whose free trial is still valid. A null expiry with no user yields false.
     */
    protected boolean isPurchasedValid()
    {
        boolean purchasedValid = false;

        Date expiry = DataManager.getSharedInstance(this).getExpiry();
        // Compares epoch milliseconds, so an expiry exactly equal to now already counts as
        // expired.
        if (expiry != null && expiry.getTime() > System.currentTimeMillis())
        {
            purchasedValid = true;
        }
        if (MyApplication.user != null && MyApplication.user.isFreeTrialValid())
        {
            purchasedValid = true;
        }
        return purchasedValid;
    }

    /**
     * A null MyApplication.user means nobody is signed in; otherwise the intro video screen
     * replaces the whole task.
     */
    protected void goToSignUpOrHome()
    {
        if (MyApplication.user == null)
        {
            // showSignup starts the register screen without finishing this one, so back returns
            // here.
            showSignup();
        }
        else
        {
            Intent intent = new Intent(this, IntroVideoActivity.class);
            clearStackFullyAndShowIntent(intent);
        }
    }

    /**
     * Seeds the static OnboardingRegister1Activity.profile before the register screen reads it.
     */
    protected void showSignup()
    {
        // A fresh User replaces any profile left over from an earlier signup attempt.
        OnboardingRegister1Activity.profile = new User();

        // All six diet categories start enabled, so the user opts out instead of in.
        OnboardingRegister1Activity.profile.setDietFish(true);
        OnboardingRegister1Activity.profile.setDietMeat(true);
        OnboardingRegister1Activity.profile.setDietDairy(true);
        OnboardingRegister1Activity.profile.setDietFruit(true);
        OnboardingRegister1Activity.profile.setDietNuts(true);
        OnboardingRegister1Activity.profile.setDietGluten(true);

        Intent intent = new Intent(this, OnboardingRegister1Activity.class);
        startActivity(intent);
    }


    /**
     * Only RESULT_OK results are handled; cancelled camera or picker results leave state
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            // The camera result is tried in order: a URI in the returned data, then a "data"
            // bitmap extra, then the photoUri chosen before launch.
            if (requestCode == REQUEST_CAMERA) {
                boolean handled = false;
                if (data != null)
                {
                    Uri pictureUri = data.getData();
                    if (pictureUri != null)
                    {
                        handled = true;
                        setupImageUri(pictureUri);
                    }
                    else if (data.getExtras() != null){
                        Bundle extras = data.getExtras();
                        // The "data" extra from ACTION_IMAGE_CAPTURE is a small preview bitmap,
                        // not the full-size photo.
                        Bitmap bitmap = (Bitmap) extras.get("data");
                        if (bitmap != null)
                        {
                            handled = true;
                            setupImageBitmap(bitmap);
                        }
                    }
                }
                if (!handled)
                {
                    //We didn't get bitmap, try uri
                    if (photoUri != null)
                    {
                        setupImageUri(photoUri);
                    }
                }
            } else if (requestCode == SELECT_FILE) {
                // A picked item whose data or URI is null is silently dropped.
                if (data != null) {
                    Uri videoUri = data.getData();
                    if (videoUri != null) {
                        // choosingVideo was set by the menu item that opened the picker, so the
                        // same request code serves both media kinds.
                        if (choosingVideo) {
                            setupVideoUri(videoUri);
                        } else {
                            setupImageUri(videoUri);
                        }
                    }
                }
            }
        }
    }

    /**
     * Grabs the first frame as a preview bitmap; if the retriever throws, bmp stays null and
     * processing still runs.
     */
    private void setupVideoUri(Uri videoUri)
    {
        Bitmap bmp = null;
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, videoUri);
            // getFrameAtTime takes microseconds, so 0L asks for a frame at the very start of the
            // video.
            bmp = retriever.getFrameAtTime(0L);
        } catch (final Exception e) {
        }

        processVideo(videoUri, bmp);
    }

    /**
     * getThumbnail returns null on its own failures, so setupImageBitmap can receive null;
     * exceptions thrown by the hook itself are swallowed here.
     */
    private void setupImageUri(Uri pictureUri) {
        try {
            Bitmap thumbnail = getThumbnail(pictureUri);
            setupImageBitmap(thumbnail);
        } catch (Exception ex) {
        }
    }

    /**
     * Hook that receives the composed file and the original source URI; processVideo's failure
     * path passes the source URI as both.
     */
    protected void setupVideo(Uri processedVideoPath, Uri sourcePath, Bitmap bmp) {

    }

    /**
     * Hook that receives the scaled and rotated bitmap from camera or library picks.
     */
    protected void setupImageBitmap(Bitmap bitmap) {

    }

    /**
     * Listener wiring runs on the first resume only, by which time the subclass has set its
     * content view, so R.id.BackButton and R.id.HelpButton can be found.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        this.isVisible = true;
        if (!setup)
        {
            setup = true;
            // Attaches the keyboard detector with this activity as the receiver, so
            // onKeyboardVisibilityChanged overrides get the events.
            setKeyboardVisibilityListener(this);
            // Layouts without a BackButton or HelpButton are skipped by the null checks.
            final View backButton = findViewById(R.id.BackButton);
            if (backButton != null) {
                backButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        back(backButton);
                    }
                });
            }

            final View helpButton = findViewById(R.id.HelpButton);
            if (helpButton != null) {
                helpButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showHelp(helpButton);
                    }
                });
            }
        }

        // Queued HubSpot entries are retried on every resume, not only the first.
        HubSpot.getSharedInstance(this).retryFailedEntries(this);
    }

    protected void showProgress(String text) {
        showProgress(text, false);
    }

    /**
     * Inline mode works on a reusable progressView; otherwise a modal dialog is shown.
     */
    protected void showProgress(String text, boolean inline)
    {
        if (inline)
        {
            // The first inline call inflates the layout and tints the spinner; later calls only
            // update the label text.
            if (progressView == null)
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                progressView = inflater.inflate(R.layout.loading_dialog, null);
                ProgressBar progressBar = progressView.findViewById(R.id.progressBar1);
                // SRC_IN keeps the spinner's shape and replaces its colour with the app text
                // colour.
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.color_norredex_text), android.graphics.PorterDuff.Mode.SRC_IN);
            }
            else
            {
                TextView label = progressView.findViewById(R.id.CategoryLabel);
                label.setText(text);
            }
        }
        else
        {
            // The previous dialog is handed in, so the helper may reuse it rather than build a new
            // one each time.
            progressDialog = UserInterfaceUtils.showProgressDialog(this, text, progressDialog);
            progressDialog.show();
            // Cancel rules come from isCancellable, false by default, so the dialog blocks back
            // and outside taps unless a subclass opts in.
            progressDialog.setCancelable(isCancellable());
            progressDialog.setCanceledOnTouchOutside(isCancellable());
        }
    }

    /**
     * Safe to call when nothing is showing: both branches check for null first.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            try {
                // An exception from dismiss, for example once the window is gone, is printed
                // instead of crashing the caller.
                progressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (progressView != null)
        {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * Override point for showProgress; returning true lets the user cancel the modal progress
     * dialog.
     */
    protected boolean isCancellable() {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isVisible = false;

        // Passing zero for both animations turns off the exit transition.
        overridePendingTransition(0, 0);

    }


    /**
     * Hook called after a keyboard state change, right after onKeyboardVisibilityChanged.
     */
    protected void myOnGlobalLayout()
    {


    }

    /**
     * Default receiver for keyboard changes; subclasses override it to react.
     */
    @Override
    public void onKeyboardVisibilityChanged(boolean opened)
    {
    }

    /**
     * Detects the soft keyboard by comparing the root view height to the visible window frame on
     * each global layout.
     */
    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener)
    {
        // Uses the first child of the content frame, which is the layout passed to setContentView;
        // this needs a content view already set.
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100 dp, plus 48 dp on Lollipop and later, giving 148 dp on current
            // devices.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();
            private boolean alreadyOpen;

            @Override
            public void onGlobalLayout()
            {
                // At density 3.0 the 148 dp threshold becomes 444 px.
                int heightThreshold = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The difference is the height hidden from the window, such as by a keyboard. With
                // a 2400 px root and a visible frame of 1500 px, heightDiff is 900, above 444, so
                // the keyboard counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= heightThreshold;

                // Global layout fires often; only a change of state is reported, so each open or
                // close notifies once.
                if (isShown == alreadyOpen)
                {
                    Log.i("Keyboard state", "Ignoring global layout change...");
                    return;
                }
                alreadyOpen = isShown;
                onKeyboardVisibilityListener.onKeyboardVisibilityChanged(isShown);

                // Runs only on state changes, after the listener has been told.
                BaseActivity.this.myOnGlobalLayout();
            }
        });
    }

    protected void checkStoragePermissionAndTakePhoto() {
        checkStoragePermissionAndTakePhoto(false);
    }

    /**
     * allowVideo chooses which menu takePhoto offers: camera and library, or photo and video
     * picking.
     */
    protected void checkStoragePermissionAndTakePhoto(boolean allowVideo) {
        // Collects only the permissions still missing, so the request asks for nothing already
        // granted.
        List<String> permissionsRequested = new ArrayList<>();
        int permissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From API 33 on the storage write permission is never granted, so it is only asked for
        // below that.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionsRequested.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Camera permission is required on every API level, even for the library-only menu.
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissionsRequested.add(android.Manifest.permission.CAMERA);
        }
        // When a permission is missing, only the request is made under code STORAGE and takePhoto
        // is not called in this branch. The permissions asked for above must already be granted
        // for the menu to open here.
        if (!permissionsRequested.isEmpty()) {
            requestPermissions(permissionsRequested.toArray(new String[permissionsRequested.size()]), STORAGE);
        } else {
            takePhoto(allowVideo);
        }
    }

    /**
     * Shared public Movies folder on external storage, where composed videos are written.
     */
    public File getAndroidMoviesFolder() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Fixed names mean each run overwrites the last: processed.mp4, or processed-mute.mp4 when
     * mute is true.
     */
    public String getVideoFilePath(boolean mute) {
        String muteSuffix = "";
        if (mute) {
            muteSuffix = "-mute";
        }
        return getAndroidMoviesFolder().getAbsolutePath() + "/processed" + muteSuffix + ".mp4";
    }


    /**
     * Rounds to nearest by adding 0.5 before truncation; 10 dp at density 1.5 gives 15 + 0.5 =
     * 15.5, truncated to 15 px.
     */
    public int convertDiptoPix(int valueInDp) {
        float scale = getDensity();
        return (int) (valueInDp * scale + 0.5f);
    }

    /**
     * Subtracts 0.5 before dividing; 301 px at density 2.0 gives 300.5 / 2 = 150.25, truncated to
     * 150 dp.
     */
    public int convertPixtoDip(int valueInPx) {
        float scale = getDensity();
        return (int) ((valueInPx - 0.5f) / scale);
    }

    public float getDensity() {
        Resources r = getResources();
        return r.getDisplayMetrics().density;
    }

    /**
     * Wired to the BackButton in onResume; finishes this activity only.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Loads the full image, scales it into 1024 by 1024 and then applies the stored rotation; any
     * failure returns null.
     */
    private Bitmap getThumbnail(Uri uri) {
        Bitmap input = null;
        try {
            input = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
            // Scaling before rotating keeps the rotation step working on at most a 1024 px image.
            input = resize(input, 1024, 1024);
            Matrix matrix = new Matrix();
            int orientation = determineOrientation(uri);
            // An unrotated image is returned as is, avoiding another bitmap copy.
            if (orientation == 0) {
                return input;
            }
            matrix.postRotate(orientation);
            // The filter flag smooths the rotated pixels; for 90 or 270 degrees width and height
            // come out swapped.
            return Bitmap.createBitmap(input, 0, 0, input.getWidth(), input.getHeight(), matrix, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Scales the bitmap to fit the given bounds, keeping its aspect ratio.
    private static Bitmap resize(Bitmap image, int maxWidth, int maxHeight) {
        Bitmap answer = image;
        // A zero or negative bound returns the input bitmap unchanged.
        if (maxHeight > 0 && maxWidth > 0) {
            float ratioBitmap = (float) image.getWidth() / image.getHeight();
            float width = maxWidth;
            float height = maxHeight;
            // The side that would overflow the bounds is kept at its bound. With equal bounds, as
            // getThumbnail passes, a 4000x3000 image becomes 1024x768 and a 3000x4000 one 768x1024.
            if (width / height > ratioBitmap) {
                maxWidth = (int) (height * ratioBitmap);
            } else {
                maxHeight = (int) (width / ratioBitmap);
            }
            answer = Bitmap.createScaledBitmap(image, maxWidth, maxHeight, true);
        }
        return answer;
    }


    /**
     * Returns a clockwise rotation in degrees (0, 90, 180 or 270) from EXIF, falling back to the
     * MediaStore orientation column.
     */
    public int determineOrientation(Uri uri) {
        int answer = 0;
        try {
            // ExifInterface reads a file path taken from the URI; read errors are printed and
            // leave answer at 0.
            ExifInterface exif = new ExifInterface(uri.getPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Only the three pure rotation tags are mapped; flipped and other orientations stay 0.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                answer = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                answer = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                answer = 270;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Zero covers a normal EXIF tag, a missing tag and a failed read, so MediaStore is asked
        // in all three cases.
        if (answer == 0) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor cursor = managedQuery(uri, projection, // Which columns to
                    // return
                    null, // WHERE clause; which rows to return (all rows)
                    null, // WHERE clause selection arguments (none)
                    null); // Order-by clause

            // -1 marks "no row found", so a missing MediaStore row leaves the answer at 0.
            int mediaStoreOrientation = -1;
            if (cursor != null && cursor.moveToFirst()) {
                mediaStoreOrientation = cursor
                        .getInt(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
            }
            if (mediaStoreOrientation != -1) {
                answer = mediaStoreOrientation;
            }
        }
        return answer;
    }

    /**
     * Default pair for the help screen: index 0 is the title and index 1 the help id; subclasses
     * override it for their own topic.
     */
    public String[] getHelpDetails() {
        String[] answer = new String[]{"Your Plan", "your_plan"};
        return answer;
    }

    /**
     * Wired to the HelpButton in onResume; passes the title, help id and highlight index as
     * extras.
     */
    public void showHelp(View view) {
        Intent intent = new Intent(this, HelpActivity.class);
        String[] details = getHelpDetails();
        intent.putExtra("title", details[0]);
        intent.putExtra("helpId", details[1]);
        intent.putExtra("buttonIndexToHighlight", getButtonIndexToHighlight());
        startActivity(intent);
    }

    /**
     * Override point; null means no button is chosen.
     */
    protected ImageButton getButtonToHighlight() {
        return null;
    }

    /**
     * Index sent to HelpActivity as "buttonIndexToHighlight"; 0 by default.
     */
    protected int getButtonIndexToHighlight() {
        return 0;
    }

    /**
     * The click handler dispatches on the label text, so the strings in items must match the
     * comparisons exactly.
     */
    protected void takePhoto(final boolean allowVideo) {
        final CharSequence[] items;
        if (allowVideo) {
            items = new CharSequence[]{ "Choose Photo", "Choose Video",
                    "Cancel" };
        } else {
            items = new CharSequence[]{ "Take Photo", "Choose from Library",
                    "Cancel" };
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        if (allowVideo) {
            builder.setTitle("Add Photo / Video!");
        } else {
            builder.setTitle("Add Photo!");
        }
        // With allowVideo, no "Take Photo" item exists, so the camera is never offered from that
        // menu.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // photoUri is stored before launching so onActivityResult can read the photo
                    // from it when the camera returns no data.
                    photoUri = UserInterfaceUtils.getOutputMediaFileUri(UserInterfaceUtils.MEDIA_TYPE_IMAGE);
                    // Below API 24 the raw file URI is passed; from 24 on a FileProvider content
                    // URI is used, whose authority is the package name plus ".provider" and must
                    // match a declared provider.
                    if (Build.VERSION.SDK_INT < 24) {
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    } else {
                        File file = new File(photoUri.getPath());
                        Uri providerUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, providerUri);
                    }
                    intent.putExtra(
                            "android.intent.extras.CAMERA_FACING", 1);

                    // The result comes back to onActivityResult under REQUEST_CAMERA.
                    startActivityForResult(intent, REQUEST_CAMERA);
                } else if (items[item].equals("Choose from Library") || items[item].equals("Choose Photo")) {
                    // Reset so a previous video pick does not send this image to the video path.
                    choosingVideo = false;
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Choose Video")) {
                    // Set before launching so the SELECT_FILE result is treated as video.
                    choosingVideo = true;
                    Intent intent = new Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("video/*");
                    startActivityForResult(
                            Intent.createChooser(intent, "Select File"), SELECT_FILE);
                } else if (items[item].equals("Cancel")) {
                    // Cancel dismisses explicitly; a dialog built with setItems also closes itself
                    // on item taps.
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    /**
     * Returns the rotation in degrees stored in the video metadata.
     */
    public int getVideoRotation(String videoFilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFilePath);
        // Integer.valueOf throws NumberFormatException if the rotation key is absent, so callers
        // need a file that carries it.
        return Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
    }

    /**
     * Returns the size as displayed: width and height are swapped when the video is rotated a
     * quarter turn.
     */
    public Size getVideoResolution(String videoFilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFilePath);
        int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            // The retriever is released before getVideoRotation opens the file again.
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int videoRotation = getVideoRotation(videoFilePath);
        // A 1920x1080 recording tagged 90 degrees is reported as 1080x1920, portrait.
        if (videoRotation == 90 || videoRotation == 270) {
            return new Size(height, width);
        } else {
            return new Size(width, height);
        }
    }

    /**
     * Unlike getVideoResolution, the stored width and height are returned without applying
     * rotation.
     */
    public Size getNaturalVideoResolution(String videoFilePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(videoFilePath);
        int width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new Size(width, height);
    }

    /**
     * Re-encodes the first 15 seconds without audio into processed-mute.mp4, then hands the result
     * to videoMuted.
     */
    protected void muteVideo(Uri videoUri)
    {
        // UriUtils turns the content URI into a file path for MediaMetadataRetriever; failures
        // there throw before any progress is shown.
        Size videoSize = getVideoResolution(UriUtils.getPath(this, videoUri));
        // Output is 1280x720 landscape unless the displayed height is larger, as with the
        // 1080x1920 example, which gives 720x1280.
        int width = 1280;
        int height = 720;
        if (videoSize != null && videoSize.getHeight() > videoSize.getWidth()) {
            width = 720;
            height = 1280;
        }
        showProgress("Muting video");

        // The old output is deleted first so a leftover file from an earlier run is not mistaken
        // for the new one.
        String videoPath = getVideoFilePath(true);
        try {
            new File(videoPath).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // PRESERVE_ASPECT_FIT fits the source inside the target size without cropping, and trim
        // takes milliseconds, so 15 * 1000 keeps the first 15 seconds.
        new Mp4Composer(videoUri, videoPath, this)
                .size(width, height)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .trim(0, 15 * 1000) // 15 seconds
                .mute(true)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        Log.d(TAG, "onProgress = " + progress);
                    }

                    @Override
                    public void onCurrentWrittenVideoTime(long timeUs) {

                    }

                    @Override
                    public void onCompleted() {
                        Log.d(TAG, "onCompleted()");
                        // The composer callbacks are moved onto the UI thread with runOnUiThread
                        // before touching the dialog or calling the hook.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // The hook receives a URI parsed from the plain output file path.
                                Uri uri = Uri.parse(videoPath);
                                videoMuted(uri);
                            }
                        });
                    }

                    @Override
                    public void onCanceled() {
                        Log.d(TAG, "onCanceled");
                        // Cancellation and failure both end in the same toast; videoMuted is not
                        // called on either.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                UserInterfaceUtils.showToastMessage(BaseActivity.this, "Error, could not mute video.");
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        Log.e(TAG, "onFailed()", exception);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                UserInterfaceUtils.showToastMessage(BaseActivity.this, "Error, could not mute video.");
                            }
                        });
                    }
                })
                .start();
    }

    /**
     * Hook that receives the muted file's URI; empty here.
     */
    protected void videoMuted(Uri uri)
    {

    }

    /**
     * Same composition as muteVideo but with audio kept, writing processed.mp4 and reporting
     * through setupVideo.
     */
    protected void processVideo(Uri videoUri, Bitmap bitmap)
    {
        // Portrait detection matches muteVideo: displayed height greater than width gives
        // 720x1280.
        Size videoSize = getVideoResolution(UriUtils.getPath(this, videoUri));
        int width = 1280;
        int height = 720;
        if (videoSize != null && videoSize.getHeight() > videoSize.getWidth()) {
            width = 720;
            height = 1280;
        }
        showProgress("Processing video");

        // Uses the non-mute file name, so processing and muting do not overwrite each other.
        String videoPath = getVideoFilePath(false);
        try {
            new File(videoPath).delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        new Mp4Composer(videoUri, videoPath, this)
                .size(width, height)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .trim(0, 15 * 1000) // 15 seconds
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        Log.d(TAG, "onProgress = " + progress);
                    }

                    @Override
                    public void onCurrentWrittenVideoTime(long timeUs) {

                    }

                    @Override
                    public void onCompleted()
                    {
                        Log.d(TAG, "onCompleted()");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                hideProgress();
                                Uri uri = Uri.parse(videoPath);
                                // The source URI is passed alongside the composed file so the hook
                                // can still reach the original.
                                setupVideo(uri, videoUri, null);
                            }
                        });
                    }

                    @Override
                    public void onCanceled()
                    {
                        Log.d(TAG, "onCanceled");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                hideProgress();
                                UserInterfaceUtils.showToastMessage(BaseActivity.this, "Error, could not process video.");
                            }
                        });
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        Log.e(TAG, "onFailed()", exception);
                        // On failure no error is shown; the original video is handed to setupVideo
                        // unprocessed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                // Passing videoUri as both arguments means the hook receives the
                                // source in place of a composed file.
                                setupVideo(videoUri, videoUri, null);
                            }
                        });
                    }
                })
                .start();
    }

    /**
     * Empty override point.
     */
    protected void trimVideo()
    {
    }

    /**
     * Opens the live workout player with the workout object as an extra under "realTimeWorkout".
     */
    public void showRealtimeWorkout(RealTimeWorkout realTimeWorkout)
    {
        String videoHlsUrl = realTimeWorkout.getVideoHlsUrl();
        UserInterfaceUtils.isNotBlank(videoHlsUrl);
        Intent intent = new Intent(this, LiveWorkoutExoActivity.class);
        intent.putExtra("realTimeWorkout", realTimeWorkout);
        startActivity(intent);
    }


    /**
     * Starts the target as the only activity in a new task; CLEAR_TOP is added on top of NEW_TASK
     * and CLEAR_TASK.
     */
    protected void clearStackFullyAndShowIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The intent must be explicit: getComponent is null for an implicit intent and this line
        // would throw.
        String currentClassName = getClass().getName();
        String newClassName = intent.getComponent().getClassName();
        // This activity is finished only when the target is a different class, so reopening the
        // same screen does not finish the caller.
        if (!currentClassName.equals(newClassName)) {
            finish();
        }
    }

    /**
     * Same as clearStackFullyAndShowIntent but without CLEAR_TOP.
     */
    protected void clearStackAndShowIntent(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        String currentClassName = getClass().getName();
        String newClassName = intent.getComponent().getClassName();
        if (!currentClassName.equals(newClassName)) {
            finish();
        }
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW; without such an app startActivity throws
     * ActivityNotFoundException.
     */
    public void showUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Opens the URL in a Custom Tab with the builder's default styling.
     */
    public void showUrlWithCustomTabs(String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Returns true and opens the terms screen when the latest terms are not yet accepted; callers
     * use the return value to stop their own navigation.
     */
    protected boolean showTermsIfNeeded(boolean showingFromRegister) {
        // The answer is computed before starting the terms screen, so a true result means the
        // terms screen was launched.
        boolean answer = (!DataManager.getSharedInstance(this).hasAgreedToLatestTerms());
        if (answer) {
            Intent intent = new Intent(this, TermsActivity.class);
            intent.putExtra("showingFromRegister", showingFromRegister);
            startActivity(intent);
        }
        return answer;
    }

    /**
     * Shared callback for acknowledgements; the billing result is not inspected.
     */
    private final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        }
    };

    /**
     * Acknowledges an unacknowledged purchase with its token; a null client skips the call, and
     * exceptions are printed, not rethrown.
     */
    protected void acknowledgePurchaseIfNecessary(BillingClient billingClient, Purchase purchase)
    {
        try
        {
            // Already acknowledged purchases are left alone, so repeated calls for the same
            // purchase send nothing more.
            if (!purchase.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                if (billingClient != null)
                {
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Fetches the Firebase instance token asynchronously and stores it through DataManager when
     * the task succeeds.
     */
    protected void checkFirebaseToken() {

        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed task leaves the stored token unchanged.
                        if (!task.isSuccessful()) {
                            return;
                        }
                        try
                        {
                            String refreshedToken = task.getResult().getToken();
                            // Blank tokens are not stored, so an empty result never replaces a
                            // saved one.
                            if (UserInterfaceUtils.isNotBlank(refreshedToken))
                            {
                                DataManager.getSharedInstance(BaseActivity.this).setFirebaseToken(BaseActivity.this, refreshedToken);
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Below API 33 nothing happens, because the notification permission does not need a runtime
     * request there.
     */
    protected void askNotificationPermission() {
        // This is only necessary for API level >= 33 (TIRAMISU)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                // FCM SDK (and your app) can post notifications.
            }
            else
            {
                // When the system advises a rationale, an explanation dialog comes first and the
                // request is launched only on OK; "No thanks" just closes it.
                if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Notifications");
                    builder.setMessage("By enabling notifications, we can let you know when new workouts and features are coming. Would you like to enable this?");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                        }
                    });
                    builder.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
                else
                {
                    // Directly ask for the permission
                    requestPermissionLauncher.launch(android.Manifest.permission.POST_NOTIFICATIONS);
                }

            }
        }
    }

    /**
     * Registered in a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires; the callback takes no action on grant or denial.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
            // FCM SDK (and your app) can post notifications.
        }
    });

    /**
     * Parses the number in free text after stripping every character except digits and dots;
     * unparsable text yields 0 and null text throws.
     */
    protected double getDoubleFromString(String text)
    {
        double answer = 0;
        // "12.5 kg" becomes "12.5"; "-3" becomes "3" because the minus sign is stripped too.
        String digitsOnly = text.replaceAll("[^0-9.]", "");
        try
        {
            // Text with no digits, such as "", or with two dots, such as "1.2.3", fails here and
            // leaves answer at 0.
            answer = Double.parseDouble(digitsOnly);
        }
        catch (Exception ex)
        {
        }
        return answer;
    }
}
