package com.norredex.fitness.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.norredex.fitness.MyApplication;
import com.norredex.fitness.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Assorted user interface, date, string and logging helpers.
 */
public class UserInterfaceUtils {

    //region DEBUG DECLARATIONS
    /**
     * Set these to true to test new offers and related features
     */
    public static boolean TESTING_5MIN_SUBS = false;
    public static boolean TESTING_NEW_OFFERS = false;
    public static boolean TESTING_SHORT_REMINDERS = false;
    public static boolean TESTING_PHASES_UNLOCKED = false;

    // Always show the newsletter offer
    public static boolean TESTING_NEWSLETTER_ALWAYS_SHOW = false;

    public static boolean TESTING_NEWSLETTER_ENABLED = true;

    public static boolean TESTING_LOYALTY_OFFER_ALWAYS_SHOW = false;


    public static boolean TESTING_BLACK_FRIDAY_OFFER = false;
    public static boolean TESTING_BLACK_FRIDAY_OFFER_ALWAYS_SHOW = false;

    public static boolean TESTING_SHOW_PURCHASE = true;
    public static boolean TESTING_REAL_PURCHASE = true;
    public static boolean STAGING_SERVER = false;

    // Make sure these are turned to be on unless not testing 1st Forum modal
    public static boolean SHOW_FORUM = true;

    // Make sure these are turned to be on unless not testing 1st purchase modal
    public static boolean SHOW_PURCHASE_FIRST = true;

    // Make sure these are turned to be on unless not testing Splash screen intro videos
    public static boolean SHOW_SPLASH_INTRO = true;

    //endregion

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Loads text from asset
     * @param context
     * @param filename
     * @return
     */
    public static String loadStringFromAsset(Context context,
                                             String filename) {
        String text = null;
        try {
            InputStream is = context.getAssets().open(filename);

            // The whole asset is read with one read call sized from available(). The bytes are
            // decoded as UTF-8, and null is returned if the asset cannot be opened.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            text = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return text;
    }



    public static Date getMondayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        cal.setTime(date);

        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday (1) to Saturday (7), so this is the step back to Monday (2):
        // Wednesday (4) gives -2. Sunday gives +1, which the next line turns into -6 so Sunday
        // belongs to the week that started six days earlier. The time of day is kept, and the
        // default time zone is used, not London.
        int offset = -dayOfWeek + Calendar.MONDAY;
        if (offset > 0) offset -= 7;
        cal.add(Calendar.DAY_OF_WEEK, offset);

        return cal.getTime();
    }

    public static Calendar getCalendar() {
        Locale loc = new Locale("en", "GB");
        // The en-GB locale makes Monday the first day of the week.
        return GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/London"), loc);
    }

    public static MediaItem getMediaItemFromUrl(Uri mediaUri) {
        return new MediaItem.Builder().setUri(mediaUri).build();
    }

    public static String getCacheKey(String url) {
        DataSpec dataSpec = new DataSpec(Uri.parse(url));
        // With no custom key on the DataSpec, the default factory gives the URI's string form.
        return CacheKeyFactory.DEFAULT.buildCacheKey(dataSpec);
    }

    public static Calendar getCalendar(int day, int month, int year) {
        Locale loc = new Locale("en", "GB");
        Calendar cal = GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/London"), loc);
        // month is Calendar's zero-based month, so 0 is January. Hour, minute and second keep
        // their current values.
        cal.set(year, month, day);

        return cal;
    }

    /*
     * Get current day of week
     * 0 - Monday, 6 - Sunday
     */
    public static int getCurrentDay() {
        // Get calendar set to current date and time
        Calendar c = Calendar.getInstance();
        c.setFirstDayOfWeek(Calendar.MONDAY);

        // DAY_OF_WEEK runs from Sunday (1) to Saturday (7)
        int currentDay = Math.max(0, (c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        currentDay = Math.min(currentDay, 6);

        return currentDay;
    }



    /**
     * Gets serial date / now in serial format (ISO 8601) 
     * yyyy-MM-dd'T'HH:mm:ssXXX
     * @return
     */
    public static String getNow() {
        SimpleDateFormat sDateFormat = getSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
        // In London time the offset is "+01:00" in summer. In winter the XXX pattern prints "Z"
        // rather than "+00:00".
        return sDateFormat.format(Calendar.getInstance(Locale.UK).getTime());
    }

    /**
     * Checks character sequence is valid email
     * @param target
     * @return
     */
    public static boolean isValidEmail(CharSequence target) {
        // The empty check comes first, so null and "" return false without reaching the matcher.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Java equivalent of joining string. Supply a "," separator and a list of strings
     * The values will then be connected together adding the ","
     * @param delimiter
     * @param list
     * @return
     */
    public static String join(String delimiter, List<String> list) {
        StringBuilder sb = new StringBuilder();

        // Null or empty lists give "". Null entries are written as "null".
        if (list == null || list.size() <= 0) return "";

        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));

            // if not the last item
            if (i != list.size() - 1) {
                sb.append(delimiter);
            }
        }

        return sb.toString();
    }

    public static boolean isBlank(String value) {
        return !isNotBlank(value);
    }

    public static boolean isBlank(List list) { return !isNotBlank(list); }

    /**
     * Is the supplied string neither null nor blank
     * @param value
     * @return
     */
    public static boolean isNotBlank(String value) {
        // Whitespace-only strings count as blank.
        return (value != null && !"".equals(value.trim()));
    }

    public static boolean isNotBlank(List list) { return list != null && !list.isEmpty(); }

    /**
     * Gets initials from a string. E.g. "Hello World" = "HW"
     * @param value
     * @return
     */
    public static String getInitials(String value) {
        String result = "";

        if (isNotBlank(value)) {
            // Leading whitespace makes split return an empty first element. The length check skips
            // it, but it still counts towards strArr.length. So " ann" gives "A", not "AN".
            String[] strArr = value.split("\\s+");

            for (String str : strArr) {
                if (str.length() > 0 && result.length() < 2) {
                    result += str.charAt(0);

                    // A lone word gives its first two letters, e.g. "hello" gives "HE". With
                    // several words, only the first letters of the first two non-empty words are
                    // kept.
                    if (strArr.length == 1 && str.length() > 1) {
                        result += str.charAt(1);
                    }
                }
            }
        }

        return result.toUpperCase();
    }

    public static JSONObject getJSONObject(final JSONArray jsonarray, final String key, final String instance) {
        if (jsonarray != null) {
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.optJSONObject(i);
                if (jsonobject != null) {
                    String value = jsonobject.optString(key);
                    // instance must not be null. The first object whose value under key equals
                    // instance is returned; null if there is none or the array is null.
                    if (instance.equals(value)) {
                        return jsonobject;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gets a new media file in the public pictures folder
     * @param type
     * @return
     */
    public static File getOutputMediaFile(int type){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyCameraApp");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names only go down to the second, so two calls within the same second return the same
        // path.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Gets the URI for media file
     * @param type
     * @return
     */
    public static Uri getOutputMediaFileUri(int type){
        // getOutputMediaFile returns null for an unknown type or when the folder cannot be
        // created, and Uri.fromFile does not accept null. type must therefore be MEDIA_TYPE_IMAGE
        // or MEDIA_TYPE_VIDEO.
        return Uri.fromFile(getOutputMediaFile(type));
    }

    /**
     * Gets serial date format for UK hardcoded to Europe/London timezone
     * @param format Format in java date string. E.g. yyyy-MM-dd'T'HH:mm:ssXXX
     * @return
     */
    public static SimpleDateFormat getSimpleDateFormat(String format) {
        SimpleDateFormat sDateFormat = new SimpleDateFormat(format, Locale.UK);
        Locale loc = new Locale("en", "GB");
        // The calendar sets the time zone used for formatting and parsing. A new formatter is made
        // on each call, so callers never share one between threads.
        sDateFormat.setCalendar(GregorianCalendar.getInstance(TimeZone.getTimeZone("Europe/London"), loc));
        return sDateFormat;
    }

    public static String getUserKeyFromVoucherJson(JSONObject voucher) {
        String userkey = null;
        try {
            JSONObject info = voucher.optJSONObject("INFO");
            JSONArray array = info.optJSONArray("KEYS");
            // A missing INFO or KEYS, an empty array or a null voucher throws here, and the caught
            // exception leaves userkey null.
            userkey = array.getString(0);
        } catch (Exception e) {

        }

        return userkey;
    }

    public static String getVoucherCodeFromVoucherJson(JSONObject voucher) {
        String voucherCode = null;
        try {
            // org.json's optString returns "" for a missing key, so a voucher without a code gives
            // "" and only a null voucher gives null.
            voucherCode = voucher.optString("VoucherCode");
        } catch (Exception e) {

        }

        return voucherCode;
    }

    /**
     * Displays toast message
     * @param context
     * @param message
     */
    public static void showToastMessage(final Context context, final String message) {
        Toast.makeText(context, message,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Displays dialog alert message
     * @param context
     * @param title
     * @param message
     * @param positiveButton
     */
    public static void showAlertDialogMessage(final Context context, final String title, final String message, final String positiveButton)
    {
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

                    // The empty listener leaves the button with only its default behaviour of
                    // dismissing the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // show() can throw when the context's window is no longer valid. The error is printed and
        // no dialog appears.
        try {
            AlertDialog d = builder.create();
            d.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void disableAutofill(ListView list) {
        // setImportantForAutofill only exists from API 26, so older versions skip the call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    public static void disableAutofill(StickyListHeadersListView list) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    public static Dialog showProgressDialog(final Context context, final String labelName, Dialog loadingPopup)
    {
        // A dialog passed back in is reused: only its label is changed before showing. Callers
        // should keep the returned dialog and pass it next time, and must dismiss it themselves
        // because it cannot be cancelled.
        if (loadingPopup != null) {
            TextView category = loadingPopup.findViewById(R.id.CategoryLabel);
            category.setText(labelName);

            loadingPopup.show();
        } else {
            loadingPopup = new Dialog(context, context.getApplicationInfo().theme);
            loadingPopup.setContentView(R.layout.loading_dialog);
            loadingPopup.setCancelable(false);
            loadingPopup.getWindow().setBackgroundDrawable(null);
            loadingPopup.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            loadingPopup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,  WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
            WindowManager.LayoutParams params = loadingPopup.getWindow().getAttributes();
            params.x = 0;
            params.y = 0;
            params.width=ViewGroup.LayoutParams.MATCH_PARENT;
            params.height=ViewGroup.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.0f;
            // NOT_TOUCH_MODAL lets touches outside the dialog's window reach the windows behind
            // it.
            params.flags = (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

            ProgressBar progress = (ProgressBar) loadingPopup.findViewById(R.id.progressBar1);
            progress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.color_norredex_text), PorterDuff.Mode.SRC_IN);
            progress.setIndeterminate(true);

            TextView category = (TextView) loadingPopup.findViewById(R.id.CategoryLabel);
            category.setText(labelName);

            loadingPopup.show();
        }

        return loadingPopup;
    }

    public static TextView createLinks(TextView textView, final String text, final String[] values, final ClickableSpan[] actions) {
        SpannableString spannableString = new SpannableString(text);
        int i = 0;

        for (final String value : values) {
            // The span runs from the first occurrence of the value to the end of its last
            // occurrence, so a value that appears twice covers all the text in between. Every
            // value must occur in text, because -1 is not a valid span start. actions needs one
            // span per value, in the same order.
            int indexOfClickifiedTextStart = text.indexOf(value);
            int indexOfClickifiedTextEnd = text.lastIndexOf(value) + value.length();
            spannableString.setSpan(actions[i++], indexOfClickifiedTextStart, indexOfClickifiedTextEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        return textView;
    }

    public static TextView addColour(TextView textView, final String text, final String[] values, final int colour) {
        SpannableString spannableString = new SpannableString(text);

        // Could add colour or other spans here if required
        for (final String value : values) {
            // Values not found in the text are skipped. As in createLinks, the span covers from
            // the first to the last occurrence.
            int indexOfClickifiedTextStart = text.indexOf(value);
            if (indexOfClickifiedTextStart >= 0) {
                int indexOfClickifiedTextEnd = text.lastIndexOf(value) + value.length();
                spannableString.setSpan(new ForegroundColorSpan(colour), indexOfClickifiedTextStart, indexOfClickifiedTextEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        textView.setText(spannableString);

        return textView;
    }


    public static String capitalizeString(String s) {
        try {
            if (s == null || s.trim().equals("")) {
                return "";
            } else {
                // Only the first character changes. A leading space is left as it is, so " abc"
                // stays unchanged.
                return s.substring(0,1).toUpperCase() + s.substring(1);
            }
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String prettyTimeString(int seconds) {
        return prettyTimeString(seconds, true, "d", "h", "m", "s", false);
    }

    /**
     * Converts seconds to string to nearest, days, hours, minute, seconds
     * @param seconds
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public static String prettyTimeString(int seconds, boolean includeZeroSeconds, String day, String hour, String minute, String second, boolean pluralise) {
        String prettyString = "";
        final int totalSeconds = seconds;

        if (seconds >= 86400) {
            int days = seconds / 86400;
            prettyString += days + day;

            // The plural "s" is only added for counts above 1, so a count of 0 or 1 stays
            // singular.
            if (pluralise && days > 1) {
                prettyString += "s";
            }

            seconds -= (days * 86400);
        }

        if (seconds >= 3600) {
            prettyString += (isNotBlank(prettyString) ? " " : "");

            int hours = seconds / 3600;
            prettyString += hours + hour;

            if (pluralise && hours > 1) {
                prettyString += "s";
            }

            seconds -= (hours * 3600);
        }

        if (seconds >= 60) {
            prettyString += (isNotBlank(prettyString) ? " " : "");

            int minutes = seconds / 60;
            prettyString += minutes + minute;

            if (pluralise && minutes > 1) {
                prettyString += "s";
            }

            seconds -= (minutes * 60);
        }

        // Seconds are shown when the total is under a minute or when requested
        if (seconds >= 0 && (totalSeconds < 60 || includeZeroSeconds)) {
            prettyString += (isNotBlank(prettyString) ? " " : "");
            prettyString += seconds + second;

            if (pluralise && seconds > 1) {
                prettyString += "s";
            }
        }

        return prettyString;
    }

    public static String timeAgoString(int seconds) {
        return timeAgoString(seconds, true, " day", " hour", " min", "s", true, " ago");
    }

    /**
     * Converts seconds to string to nearest day, hour or minute
     * @param seconds
     * @param includeSeconds
     * @param day
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    public static String timeAgoString(int seconds, boolean includeSeconds, String day, String hour, String minute, String second, boolean pluralise, String ago) {
        String timeAgoString = "";

        // Only the largest whole unit is shown, rounded down, with no remainder: 7200 gives "2
        // hours ago" and 90 gives "1 min ago". Anything under a minute gives "0 min ago" because
        // the seconds arguments are never read.
        if (seconds >= 86400) {
            int days = seconds / 86400;
            timeAgoString += days + day;

            if (pluralise && days > 1) {
                timeAgoString += "s";
            }
        }
        else if (seconds >= 3600) {
            timeAgoString += (isNotBlank(timeAgoString) ? " " : "");

            int hours = seconds / 3600;
            timeAgoString += hours + hour;

            if (pluralise && hours > 1) {
                timeAgoString += "s";
            }
        } else {
            timeAgoString += (isNotBlank(timeAgoString) ? " " : "");

            int minutes = seconds / 60;
            timeAgoString += minutes + minute;

            if (pluralise && minutes > 1) {
                timeAgoString += "s";
            }
        }

        timeAgoString += ago;

        return timeAgoString;
    }

    // This method loads images into an image, cancelling any earlier request for it
    public static void safeSetImage(Context context, ImageView imageView, String fileUrl) {
        safeSetImage(context, imageView, fileUrl, null);
    }

    // This method loads images into an image, cancelling any earlier request for it
    public static void safeSetImage(Context context, ImageView imageView, String fileUrl, Integer placeholder) {
        // Cancelling first and clearing the drawable stops an earlier load for the same view from
        // landing after this one, e.g. in recycled list rows.
        Picasso.with(context).cancelRequest(imageView);
        imageView.setImageDrawable(null);

        if (placeholder != null) { // Use loading placeholder if required
            imageView.setImageResource(placeholder);
        }

        // The literal text "null", in any case, is treated as no URL, so only the placeholder, or
        // nothing, is shown.
        if (isNotBlank(fileUrl) && !"null".equalsIgnoreCase(fileUrl)) {
            Picasso.with(context).load(fileUrl).into(imageView);
        }
    }

    /**
     * Sets image from URL and also can listen to loading event. Sets to cancel to stop multiple loading of same image
     * @param context
     * @param imageView
     * @param fileUrl
     * @param placeholder placeholder
     * @param target result of bitmap
     */
    public static void safeSetImage(final Context context, final ImageView imageView, final String fileUrl, final Integer placeholder, final Target target) {
        Picasso.with(context).cancelRequest(imageView);
        imageView.setImageDrawable(null);

        if (placeholder != null) {
            imageView.setImageResource(placeholder);
        }

        if (isNotBlank(fileUrl) && !"null".equalsIgnoreCase(fileUrl)) {
            Target loadTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // The caller's target is only told about successful loads with a bitmap.
                    // Failures and the prepare step are not passed on.
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        target.onBitmapLoaded(bitmap, from);
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            // Picasso holds targets only weakly, so the view keeps this one as its tag until the
            // next load with a target into the same view replaces it.
            imageView.setTag(loadTarget);
            Picasso.with(context).load(fileUrl).into(loadTarget);
        }
    }

    // Return sha512 hash for string supplied
    public static String sha512(String string)
    {
        // Any failure returns null instead of a hash, including a null input string, whose
        // getBytes call throws inside the try.
        try
        {
            // Reference to java.security.MessageDigest
            MessageDigest crypt = MessageDigest.getInstance("SHA-512");
            crypt.reset();
            // Supply string.getBytes()
            byte[] buffer = string.getBytes("UTF-8");
            crypt.update(buffer);

            // Will return a 128 character hexidecimal value
            byte[] digest = crypt.digest();

            StringBuilder hexString = new StringBuilder();

            for (int i = 0; i < digest.length; i++) {
                // Adding 0x100 before formatting always gives three hex digits and substring(1, 3)
                // keeps the last two, so leading zeros survive: byte 0x0A becomes "10a" and then
                // "0a". The result is lowercase, 128 characters for the 64-byte digest.
                hexString.append(Integer.toHexString(0x0100 + (digest[i] & 0x00FF)).substring(1, 3));
            }

            return hexString.toString();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    // logAppsFlyer event with custom parameters
    public static void logAppsFlyer(Context context,
                                      String event) {

        logAppsFlyer(context, event, null, null);
    }

    // logAppsFlyer event with custom parameters
    public static void logAppsFlyer(Context context,
                                      String event,
                                      String param,
                                      Object value) {

        logAppsFlyer(context, event, param, value, true);
    }


    // logAppsFlyer event with custom parameters
    public static void logAppsFlyer(Context context,
                                      String event,
                                      String param,
                                      Object value,
                                      boolean logUserId) {

        Map<String, Object> parameters = new HashMap<>();

        // Both param and value must be non-null for the pair to be sent. Otherwise the event goes
        // out with no custom parameters apart from any user id.
        if (param != null && value != null) {
            parameters.put(param, value);
        }

        logAppsFlyer(context, event, parameters, logUserId);
    }

    // logAppsFlyer event with custom parameters
    public static void logAppsFlyer(Context context,
                                      String event,
                                      Map<String, Object> parameters) {
        logAppsFlyer(context, event, parameters, true);
    }

    // logAppsFlyer event with custom parameters
    public static void logAppsFlyer(Context context,
                                      String event,
                                      Map<String, Object> parameters,
                                      boolean logUserId) {
        // This writes into the caller's map, so the map must not be null when a user id is added,
        // and the caller sees the extra entry afterwards.
        if (MyApplication.user != null && logUserId) {
            parameters.put("af_customer_user_id", MyApplication.user.getId());
        }

        AppsFlyerLib.getInstance().logEvent(context, event, parameters);
    }

    // logAppsFlyer event with custom parameters
    public static void logAppsFlyer(Context context,
                                      String event,
                                      boolean logUserId) {

        logAppsFlyer(context, event, null, null, logUserId);
    }
}
