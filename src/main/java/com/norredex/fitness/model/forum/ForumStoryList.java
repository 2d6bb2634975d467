/*
 * Groups forum stories by author: the JSON constructor reads the users array into users and the
 * ordered userIds, then parses each entry of the stories object into ForumStory objects whose
 * author fields are copied from the matching user. Positions used by getStoryByIndex and
 * getFirstStoryIndexFor count stories in userIds order, author by author, and getAllStories
 * returns that same flat order. merge appends a later batch of results onto this list.
 */
package com.norredex.fitness.model.forum;

import android.content.Context;

import com.norredex.fitness.utils.DataManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumStoryList {

    public Map<String, JSONObject> users = new HashMap<>();
    /**
     * Order of authors; only ids listed here are visited by the index and flattening methods.
     */
    public List<String> userIds = new ArrayList<>();
    /**
     * May hold ids absent from userIds when the stories object names an author missing from users;
     * those stories keep their author fields unset.
     */
    public Map<String, List<ForumStory>> userIdToStories = new HashMap<>();

    public ForumStoryList() {

    }

    public ForumStoryList(JSONObject json) {
        JSONArray usersJson = json.optJSONArray("users");
        if (usersJson != null) {
            for (int i = 0; i < usersJson.length(); i++) {
                JSONObject user = usersJson.optJSONObject(i);
                if (user != null) {
                    users.put(user.optString("id"), user);
                    userIds.add(user.optString("id"));
                }
            }
        }
        JSONObject stories = json.optJSONObject("stories");
        if (stories != null) {
            Iterator<String> iterator = stories.keys();
            while (iterator.hasNext()) {
                String userId = iterator.next();
                JSONArray storiesJson = stories.optJSONArray(userId);
                if (storiesJson != null) {
                    for (int i = 0; i < storiesJson.length(); i++) {
                        // A fresh list is returned for an id with no stories yet, so the put below
                        // is what stores it.
                        List<ForumStory> storiesForUserId = getStoriesForUserId(userId);
                        JSONObject storyJson = storiesJson.optJSONObject(i);
                        ForumStory story = new ForumStory(storyJson);
                        JSONObject userJson = users.get(userId);
                        if (userJson != null) {
                            story.authorImage = userJson.optString("profile_picture");
                            story.authorUsername = userJson.optString("display_name");
                            story.authorId = userJson.optString("id");
                            story.authorFollowing = userJson.optBoolean("following", false);
                            if (userJson.has("member_since")) {
                                story.authorMemberSince = new Date(userJson.optLong("member_since") * 1000);
                            }
                        }
                        storiesForUserId.add(story);
                        userIdToStories.put(userId, storiesForUserId);
                    }
                }
            }
        }
    }

    public List<ForumStory> getAllStories() {
        List<ForumStory> stories = new ArrayList<>();
        for (String userId : userIds) {
            for (ForumStory story : getStoriesForUserId(userId)) {
                stories.add(story);
            }
        }
        return stories;
    }

    /**
     * With unseen false, returns the flat index of the author's first story. With unseen true,
     * returns the index of that author's first unread story, and falls back to the first story
     * when all are read. For example, with author A holding 2 stories and B holding 3, asking for
     * B gives 2, or 3 if only B's first story is read. Returns -1 for a null or unknown id.
     */
    public int getFirstStoryIndexFor(Context context, String userId, boolean unseen) {
        int index = 0;
        for (String currentUserId : userIds) {
            if (userId != null && userId.equals(currentUserId) && !unseen) {
                return index;
            }
            for (ForumStory story : getStoriesForUserId(currentUserId)) {
                if (userId != null && userId.equals(currentUserId) && !DataManager.getSharedInstance(context).isRead(story)) {
                    return index;
                }
                index++;
            }
        }
        if (unseen) {
            return getFirstStoryIndexFor(context, userId, false);
        } else {
            return -1;
        }
    }

    /**
     * Never returns null; an unknown id gets a new empty list that is not stored.
     */
    public List<ForumStory> getStoriesForUserId(String userId) {
        List<ForumStory> stories = userIdToStories.get(userId);
        if (stories == null) {
            return new ArrayList<>();
        } else {
            return stories;
        }
    }

    /**
     * Returns null when the index is negative or past the last story.
     */
    public ForumStory getStoryByIndex(int index) {
        int currentIndex = 0;
        for (String userId : userIds) {
            for (ForumStory story : getStoriesForUserId(userId)) {
                if (index == currentIndex) {
                    return story;
                }
                currentIndex++;
            }
        }
        return null;
    }

    /**
     * True also when the author has no stories.
     */
    public boolean haveReadAllStoriesFromUserId(Context context, String userId) {
        for (ForumStory story : getStoriesForUserId(userId)) {
            if (!DataManager.getSharedInstance(context).isRead(story)) {
                return false;
            }
        }
        return true;
    }

    /**
     * New authors are appended along with their user JSON, and each author's stories from result
     * are added after the ones already held.
     */
    public void merge(ForumStoryList result) {
        for (String userId : result.userIds) {
            if (!userIds.contains(userId)) {
                userIds.add(userId);
                users.put(userId, result.users.get(userId));
            }
            List<ForumStory> storiesForUserId = getStoriesForUserId(userId);
            storiesForUserId.addAll(result.getStoriesForUserId(userId));
            userIdToStories.put(userId, storiesForUserId);
        }
    }

}
