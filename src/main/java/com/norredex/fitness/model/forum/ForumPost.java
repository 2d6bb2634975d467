/*
 * Holds one forum post, built either field by field or from a server JSON object whose missing
 * keys fall back to defaults instead of failing. Author fields are never read from the JSON here
 * and are left for the caller to fill in; getProfile then copies them into a new User. ForumStory
 * extends this class and reuses the JSON constructor.
 */
package com.norredex.fitness.model.forum;

import com.norredex.fitness.model.User;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class ForumPost implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = null;
    public int likes = 0;
    public boolean liked = false;
    public String image = null;
    public String videoUrl = "";
    public String title = null;
    public String text = null;
    public String authorId = null;
    public String authorUsername = null;
    public String authorImage = null;
    public boolean authorFollowing;
    public Date authorMemberSince;

    public int repliesCount = 0;
    /**
     * Defaults to true for posts built without JSON, but the JSON constructor sets false when
     * accepting_replies is absent.
     */
    public boolean acceptingReplies = true;

    public Date datePublished = new Date();
    public Date dateCreated = new Date();
    public Date dateEdited;
    public String categoryId;
    public int imageWidth;
    public int imageHeight;

    public ForumPost() {

    }

    public ForumPost(String id, int likes, boolean liked, String image, String title, String text, String authorId, String authorUsername, String authorImage) {
        super();
        this.id = id;
        this.likes = likes;
        this.liked = liked;
        this.image = image;
        this.title = title;
        this.text = text;
        this.authorId = authorId;
        this.authorUsername = authorUsername;
        this.authorImage = authorImage;
    }

    public ForumPost(JSONObject json) {
        try {
            id = json.optString("id");
            image = json.optString("image");
            videoUrl = json.optString("video");
            title = json.optString("title");
            text = json.optString("content");
            categoryId = json.optString("category_id");
            repliesCount = json.optInt("total_replies", 0);
            acceptingReplies = json.optBoolean("accepting_replies", false);
            // Likes and liked come only from the reaction under key "1"; without reactions or that
            // key they stay 0 and false.
            JSONObject reactions = json.optJSONObject("reactions");
            JSONObject reaction = null;
            if (reactions != null) {
                reaction = reactions.optJSONObject("1");
            }
            if (reaction != null) {
                likes = reaction.optInt("count", 0);
                liked = reaction.optBoolean("user_reacted", false);
            }
            // Server times are in seconds and Date wants milliseconds, so 90 becomes 90000; a
            // missing key gives 0 and thus time 0, not the current time from the field
            // initialiser.
            datePublished = new Date(json.optLong("date_published") * 1000);
            dateCreated = new Date(json.optLong("date_created") * 1000);
            // dateEdited is set only when the key exists and stays null otherwise.
            if (json.has("date_edited")) {
                dateEdited = new Date(json.optLong("date_edited") * 1000);
            }
            JSONObject imageSize = json.optJSONObject("image_size");
            if (imageSize != null) {
                imageWidth = imageSize.optInt("width");
                imageHeight = imageSize.optInt("height");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh User on every call from the author fields, which stay null or false unless
     * something sets them after construction.
     */
    public User getProfile() {
        User user = new User();
        user.setId(authorId);
        user.forumDisplayName = authorUsername;
        user.forumProfilePicture = authorImage;
        user.memberSince = authorMemberSince;
        user.forumFollowing = authorFollowing;
        return user;
    }

}
