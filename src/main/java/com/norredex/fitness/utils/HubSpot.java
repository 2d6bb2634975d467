/*
 * Sends app events and contact records to the HubSpot REST API through one shared OkHttp client,
 * and keeps events whose first send fails in a list saved to app storage so they can be resent
 * later. The singleton is built on first request: the constructor reloads the saved queue and
 * setup() creates the client, and setKeys must then supply at least one credential or every send
 * returns early. An event goes from the background upload methods into uploadHubSpotEntry, which
 * builds the JSON body, may register the contact to get an id, posts, and then adds the entry to
 * or removes it from the queue. retryFailedEntries replays a snapshot of the queue on a worker
 * thread, no sooner than a minute after the previous pass began.
 */
package com.norredex.fitness.utils;

import android.content.Context;

import com.norredex.fitness.MyApplication;
import com.norredex.fitness.model.HubSpotEntry;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class that posts data to HubSpot API
 *
 */
public class HubSpot {

    /**
     * When true and no contact id is known yet, each event send first tries to register the
     * contact on the same thread and gives up if that still leaves no id.
     */
    public static boolean REQUIRES_REGISTERED_USER = false;
    /**
     * Built in setup(); postString calls through it, so setup must run before any send, which
     * getSharedInstance does on creation.
     */
    private OkHttpClient client;
    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");

    /**
     * Endpoint paths are appended to this base, followed by a hapikey query parameter when hApiKey
     * is set.
     */
    private String HUBSPOT_URL = "https://api.hubapi.com/";

    private static HubSpot sharedInstance;
    /**
     * Taken from the "vid" field of a successful registration response and sent as objectId with
     * each event; stays null until a registration succeeds.
     */
    private String hubspotId;
    /**
     * The three credentials come from setKeys; a request is attempted only when at least one of
     * them is non-null.
     */
    private String privateAppKey;
    private String hApiKey;
    private String accessToken;

    //---------------------------
    //  HubSpot Queueing as Local Storage
    //---------------------------
    private List<HubSpotEntry> failedEntries;
    /**
     * File name under which the queue is serialized in the app's private storage.
     */
    private String FAILED_ENTRIES_KEY = "failedEntries";
    /**
     * Set while a retry pass runs so that another call to retryFailedEntries returns without
     * starting a second thread.
     */
    private boolean uploading = false;
    /**
     * Start time in milliseconds of the last retry pass; -1 means none yet, which skips the
     * one-minute wait.
     */
    private long lastRetried = -1;

    private HubSpot(Context c) {
        // Restores the queue left by earlier runs; retrieveObject returns null when the file is
        // absent or unreadable, and that case starts an empty list.
        failedEntries = (List) StorageUtils.retrieveObject(c, FAILED_ENTRIES_KEY);
        if (failedEntries == null) {
            failedEntries = new ArrayList<>();
        }
    }

    /**
     * The context given on the first call loads the saved queue; later calls return the same
     * instance and do not use their context for setup.
     */
    public static HubSpot getSharedInstance(Context c) {
        if (sharedInstance == null) {
            sharedInstance = new HubSpot(c);
            sharedInstance.setup();
        }
        return sharedInstance;
    }

    /**
     * Returns null when building or sending the request throws, so callers treat null as a failed
     * send.
     */
    private Response postJSON(Context c, String url, JSONObject json) {
        try {
            return postString(c, url, json.toString());
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Callers hold the lock on failedEntries, and the queue is written on the caller's thread, so
     * no other thread changes it while it is serialized and two writes of the file never overlap.
     */
    private void storeFailedEntries(Context c) {
        // Rewrites the whole list into one file, replacing what was saved before.
        StorageUtils.storeObjectOnThisThread(c, (Serializable) failedEntries, FAILED_ENTRIES_KEY);
    }

    /**
     * Returns true only on HTTP 204, or for a null entry. The retry flag decides queue handling: a
     * failed first attempt is queued, a successful retry is removed, and a failed retry stays
     * where it is.
     */
    private boolean uploadHubSpotEntry(Context c, HubSpotEntry entry, boolean retry) {
        if (entry == null) {
            // A null entry is removed from the queue and reported as handled, so a retry pass
            // moves past it.
            synchronized (failedEntries) {
                failedEntries.remove(entry);
                storeFailedEntries(c);
            }
            return true;
        }

        JSONObject body = new JSONObject();
        JSONObject properties = new JSONObject();
        try {
            // Each parameter becomes a key of the properties object; a null map leaves properties
            // empty.
            if (entry.parameters != null) {
                Set<String> keys = entry.parameters.keySet();
                for (String key : keys) {
                    properties.put(key, entry.parameters.get(key));
                }
            }
            body.put("properties", properties);
            if (MyApplication.user != null && UserInterfaceUtils.isNotBlank(MyApplication.user.getEmail())) {
                body.put("email", MyApplication.user.getEmail());
            }
            body.put("eventName", entry.name);
            body.put("occuredAt", entry.date.getTime());
            body.put("objectId", hubspotId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        boolean goodResponse = false;
        // Registration here blocks this thread on a network call, so this method must run off the
        // main thread, as the background methods arrange.
        if (hubspotId == null && REQUIRES_REGISTERED_USER) {
            registerHubspotUser(c, null);
            if (hubspotId == null) {
                // This return, like the credential check below, comes before the queueing step, so
                // a first attempt stopped here is not queued.
                return false;
            }
        }

        String url = HUBSPOT_URL + "events/v3/send";

        if (hApiKey == null && accessToken == null && privateAppKey == null) {
            return false;
        }

        if (UserInterfaceUtils.isNotBlank(hApiKey)) {
            url += "?hapikey=" + hApiKey;
        }
        Response response = postJSON(c, url, body);

        // Only 204 No Content counts as success; any other status, 200 included, is a failure.
        goodResponse = response != null && response.code() == 204;

        if (response != null) {
            try {
                // The body is read to its end only so the response is consumed and its connection
                // freed; the content is unused.
                response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Queue failed first attempts; drop entries that succeed on retry
        if (!goodResponse && !retry) {
            synchronized (failedEntries) {
                failedEntries.add(entry);

                // Keeps at most 200 entries by dropping the oldest from the front: with 200
                // queued, adding one removes index 0 and the newest 200 remain.
                while (failedEntries.size() > 200) {
                    failedEntries.remove(0);
                }

                storeFailedEntries(c);
            }
        } else if (goodResponse && retry) {
            synchronized (failedEntries) {
                // On a retry the entry is the same object taken from the queue snapshot, so remove
                // finds it.
                failedEntries.remove(entry);
                storeFailedEntries(c);
            }
        }

        return goodResponse;
    }

    /**
     * Posts synchronously and blocks until the response arrives or a timeout from setup() fires;
     * returns null on any exception, and the caller must consume or close a returned response.
     */
    public Response postString(Context c, String url, String postBody) {
        try {
            RequestBody body = RequestBody.create(JSON, postBody);
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .post(body);
            builder.addHeader("Content-Type", "application/json");
            if (UserInterfaceUtils.isNotBlank(privateAppKey)) {
                builder.addHeader("Authorization", "Bearer " + privateAppKey);
            }
            // addHeader appends, so when both keys are set the request carries two Authorization
            // headers, the private app key first.
            if (UserInterfaceUtils.isNotBlank(accessToken)) {
                builder.addHeader("Authorization", "Bearer " + accessToken);
            }
            Request request = builder.build();

            return client.newCall(request).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates or updates the contact keyed by the user's email and, on HTTP 200, stores the
     * returned id in hubspotId; any other outcome leaves hubspotId unchanged. Blocks the calling
     * thread.
     */
    public void registerHubspotUser(Context c, Map<String, Object> extraProperties) {
        Response response = null;
        boolean goodResponse = false;
        try {

            String url = HUBSPOT_URL + "contacts/v1/contact/createOrUpdate/";

            if (MyApplication.user == null || !UserInterfaceUtils.isNotBlank(MyApplication.user.getEmail())) {
                return;
            }

            // The email is URL-encoded so characters such as @ and + survive as one path segment.
            url += "email/" + URLEncoder.encode(MyApplication.user.getEmail()) + "/";

            if (hApiKey == null && accessToken == null && privateAppKey == null) {
                return;
            }

            if (UserInterfaceUtils.isNotBlank(hApiKey)) {
                url += "?hapikey=" + hApiKey;
            }

            JSONObject postParam = new JSONObject();
            JSONArray properties = new JSONArray();
            // First and last name go in first and the caller's map is applied over them, so a
            // caller-supplied firstname or lastname wins.
            Map<String, Object> tempExtraProperties = new HashMap<>();
            if (MyApplication.user != null){
                tempExtraProperties.put("firstname",MyApplication.user.getFirstName());
                tempExtraProperties.put("lastname", MyApplication.user.getLastName());
            }
            if (extraProperties != null){
                tempExtraProperties.putAll(extraProperties);
            }
            extraProperties = tempExtraProperties;
            // Each entry becomes a {"property": key, "value": value} object in the properties
            // array.
            for (String key : extraProperties.keySet()) {
                JSONObject newProperty = new JSONObject();
                newProperty.put("property", key);
                newProperty.put("value", extraProperties.get(key));
                properties.put(newProperty);
            }
            postParam.put("properties", properties);
            response = postJSON(c, url, postParam);

            //Check the response to ensure that it's returning a 200 OK
            goodResponse = response != null && response.code() == 200;

            if (goodResponse){
                JSONObject newUser = new JSONObject(response.body().string());
                // optString yields an empty string when "vid" is missing, so hubspotId then
                // becomes empty rather than null.
                hubspotId = newUser.optString("vid");
            } else if (response != null) {
                // Closing the failed response releases its connection.
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread for each call and returns at once.
     */
    public void registerHubspotUserInBackground(final Context c, final Map<String, Object> extraProperties){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                registerHubspotUser(c, extraProperties);
            }
        });
        t.start();
    }

    public void retryFailedEntries(final Context c) {
        if (uploading) {
            return;
        }

        // One-minute gate: after a pass that started at 0 s, a call at 45 s returns and a call at
        // 61 s proceeds.
        if (lastRetried > 0) {
            long now = System.currentTimeMillis();
            if ((now - lastRetried) < 60000) {
                return;
            }
        }

        // Both are set on the calling thread before the worker starts, so an immediate second call
        // already sees them.
        uploading = true;
        lastRetried = System.currentTimeMillis();

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                List<HubSpotEntry> tempEntries = new ArrayList<>();
                // The copy is made under the lock, so uploads that add to or remove from the queue
                // during the loop do not disturb the iteration.
                synchronized (failedEntries) {
                    tempEntries.addAll(failedEntries);
                }
                for (HubSpotEntry entry : tempEntries) {
                    // retry true keeps failures from being queued a second time and removes
                    // entries that succeed.
                    uploadHubSpotEntry(c, entry, true);
                }
                uploading = false;
            }
        });
        t.start();
    }

    /**
     * Any of the three may be null; blank values add no header or query parameter.
     */
    public void setKeys(String privateAppKey, String hApiKey, String accessToken) {
        this.privateAppKey = privateAppKey;
        this.hApiKey = hApiKey;
        this.accessToken = accessToken;
    }

    public void setup() {
        // The client uses a 10 MiB disk cache in the app's cache directory, a 10 second connect
        // timeout and 120 second read and write timeouts.
        File httpCacheDirectory = new File(MyApplication.THIS.getCacheDir(), "http-cache");
        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        Cache cache = new Cache(httpCacheDirectory, cacheSize);
        client = new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .build();
    }

    public void uploadHubSpotEntryInBackground(final Context c, final HubSpotEntry entry){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A first attempt, so a failure here is queued for retryFailedEntries.
                uploadHubSpotEntry(c, entry, false);
            }
        });
        thread.start();
    }

    public void uploadHubSpotEntryInBackground(
            final Context c, final String name, final String dateVariableName, final Object... keyValues) {
        Map<String, Object> paramsMap = new HashMap<>();
        if (keyValues != null) {
            // Arguments are read as key, value pairs; a pair whose key is not a String is skipped
            // and an odd trailing element is ignored, so ("a", 1, "b") gives {a=1}.
            for (int i = 0; i < keyValues.length / 2; i++) {
                Object key = keyValues[i * 2];
                Object v = keyValues[i * 2 + 1];
                if (key instanceof String) {
                    paramsMap.put((String) key, v);
                }
            }
        }
        uploadHubSpotEntryInBackground(c, name, paramsMap, dateVariableName);
    }

    public void uploadHubSpotEntryInBackground(
            final Context c, final String name, final Map<String, Object> parameters, String dateVariableName) {
        HubSpotEntry entry = new HubSpotEntry(name, parameters);
        // When a name is given, the current time in milliseconds is added as one more property
        // under that name.
        if (UserInterfaceUtils.isNotBlank(dateVariableName)){ //if the date variable name is not given, then skip this property
            entry.parameters.put(dateVariableName, new Date().getTime());
        }
        uploadHubSpotEntryInBackground(c, entry);
    }
}
