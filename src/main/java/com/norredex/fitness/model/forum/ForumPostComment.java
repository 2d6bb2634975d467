/*
 * Holds one comment on a forum post, parsed from JSON in the same way as ForumPost but without
 * title, media, category or reply fields. Author fields are not read from the JSON and must be
 * assigned by the caller before getProfile turns them into a User.
 */
package com.norredex.fitness.model.forum;

import com.norredex.fitness.model.User;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class ForumPostComment implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id = null;
    public int likes = 0;
    public boolean liked = false;
    public String text = null;
    public String authorId = null;
    public String authorUsername = null;
    public String authorImage = null;
    public boolean authorFollowing;
    public Date authorMemberSince;

    public Date datePublished = new Date();
    public Date dateCreated = new Date();
    public Date dateEdited;

    public ForumPostComment() {

    }

    public ForumPostComment(String id, int likes, boolean liked, String text, String authorId, String authorUsername, String authorImage) {
        super();
        this.id = id;
        this.likes = likes;
        this.liked = liked;
        this.text = text;
        this.authorId = authorId;
        this.authorUsername = authorUsername;
        this.authorImage = authorImage;
    }

    public ForumPostComment(JSONObject json) {
        try {
            id = json.optString("id");
            text = json.optString("content");
            // Likes come from the reaction under key "1" only; otherwise they stay 0 and false.
            JSONObject reactions = json.optJSONObject("reactions");
            JSONObject reaction = null;
            if (reactions != null) {
                reaction = reactions.optJSONObject("1");
            }
            if (reaction != null) {
                likes = reaction.optInt("count", 0);
                liked = reaction.optBoolean("user_reacted", false);
            }
            // Seconds times 1000 gives milliseconds, e.g. 5 becomes 5000; a missing key yields 0.
            datePublished = new Date(json.optLong("date_published") * 1000);
            dateCreated = new Date(json.optLong("date_created") * 1000);
            if (json.has("date_edited")) {
                dateEdited = new Date(json.optLong("date_edited") * 1000);
            }
        } catch (Exception e) {
            // Any exception stops parsing midway, keeping whatever fields were assigned before it
            // and defaults for the rest.
            e.printStackTrace();
        }
    }

    /**
     * Returns a new User on each call, so changes made to it do not flow back into this comment.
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
