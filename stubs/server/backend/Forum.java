// Stand-in for the app's absent backend: the forum. Categories come from the seed data; posts,
// stories, comments, likes, follows and reports are kept in memory. Posts, stories and comments
// share one id sequence, so a like or a report names any of them. Lists are paged from page 0;
// every forum call answers with "code".
package backend;

import static backend.Backend.MISSING_FIELD;
import static backend.Backend.NOT_ALLOWED;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.NO_MORE;
import static backend.Backend.OK;
import static backend.Backend.PICTURE;
import static backend.Backend.byId;
import static backend.Backend.isBlank;
import static backend.Backend.isFilter;
import static backend.Backend.json;
import static backend.Backend.matches;
import static backend.Backend.objects;
import static backend.Backend.put;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Forum {

    static final int PAGE_SIZE = 10;
    private static final String POST = "post", STORY = "story", COMMENT = "comment";

    /** A post, a story or a comment. */
    private static final class Item {
        final String id, kind, userId;
        final long created = System.currentTimeMillis();
        Long edited;
        String title = "", content = "", categoryId = "", postId = "", image = "", video = "";
        int width, height;
        boolean acceptingReplies;
        JSONObject overlay;
        final Set<String> likers = new HashSet<>();

        Item(String id, String kind, String userId) {
            this.id = id;
            this.kind = kind;
            this.userId = userId;
        }
    }

    private final Backend backend;
    private final Map<String, Item> items = new LinkedHashMap<>();
    /** Follower id to the ids of the users they follow. */
    private final Map<String, Set<String>> follows = new LinkedHashMap<>();
    private final List<JSONObject> reports = new ArrayList<>();
    private int nextId = 1;

    Forum(Backend backend) {
        this.backend = backend;
    }

    void register(Map<String, Backend.Handler> endpoints) {
        Map<String, Backend.Handler> forum = new LinkedHashMap<>();
        forum.put("getForumCategories", this::getForumCategories);
        forum.put("getForumPost", this::getForumPost);
        forum.put("forumGetPosts", this::forumGetPosts);
        forum.put("forumGetStories", this::forumGetStories);
        forum.put("forumSearchUsers", this::forumSearchUsers);
        forum.put("forumGetReplies", this::forumGetReplies);
        forum.put("forumAddRemoveLike", r -> like(r) == null ? code(NOT_FOUND) : code(OK));
        forum.put("postLike", r -> {
            Item item = like(r);
            return item == null ? json("responseCode", NOT_FOUND) : json("responseCode", OK, "propertyLikeCount", item.likers.size());
        });
        forum.put("forumDeletePost", r -> delete(r, r.get("post_id"), POST, STORY));
        forum.put("forumDeleteComment", r -> delete(r, r.get("comment_id"), COMMENT));
        forum.put("forumCreateComment", this::forumCreateComment);
        forum.put("forumEditComment", this::forumEditComment);
        forum.put("createForumPost", this::createForumPost);
        forum.put("editForumPost", this::editForumPost);
        forum.put("createForumStory", this::createForumStory);
        forum.put("forumFollowUnfollowUser", this::forumFollowUnfollowUser);
        forum.put("forumGetFollowers", r -> followList(r, "followers"));
        forum.put("forumGetFollowing", r -> followList(r, "following"));
        forum.put("reportForumPost", this::reportForumPost);
        for (Map.Entry<String, Backend.Handler> entry : forum.entrySet()) {
            Backend.Handler handler = entry.getValue();
            Backend.Handler signedIn = entry.getKey().startsWith("get") || entry.getKey().matches("forum(Get|Search).*") ? handler
                    : r -> r.user == null ? code(NOT_ALLOWED) : handler.handle(r);
            endpoints.put(entry.getKey(), signedIn);
        }
    }

    int postCount(String userId) {
        int count = 0;
        for (Item item : items.values()) {
            count += item.kind.equals(POST) && item.userId.equals(userId) ? 1 : 0;
        }
        return count;
    }

    private static JSONObject code(int code) {
        return json("code", code);
    }

    //---------------------------
    //  Reading
    //---------------------------

    private JSONObject getForumCategories(Backend.Request r) {
        List<JSONObject> categories = new ArrayList<>();
        for (JSONObject category : objects(backend.seed.optJSONArray("forum_categories"))) {
            int posts = 0;
            for (Item item : items.values()) {
                posts += item.kind.equals(POST) && item.categoryId.equals(category.optString("id")) ? 1 : 0;
            }
            categories.add(json("id", category.optString("id"), "name", category.optString("name"), "post_count", posts,
                    "image", json("thumbnail", backend.image(PICTURE), "banner", backend.image(PICTURE))));
        }
        return json("code", OK, "categories", categories);
    }

    private JSONObject getForumPost(Backend.Request r) {
        Item post = item(r.get("post_id"), POST);
        return post == null ? code(NOT_FOUND) : json("code", OK, "post", itemJson(post, r), "users", users(List.of(post.userId), r));
    }

    /** Newest first, by category, author (profile_id) and text in the title or content. */
    private JSONObject forumGetPosts(Backend.Request r) {
        List<Item> posts = new ArrayList<>();
        for (Item item : newestFirst()) {
            if (item.kind.equals(POST) && (!isFilter(r.get("category_id")) || item.categoryId.equals(r.get("category_id")))
                    && (!isFilter(r.get("profile_id")) || item.userId.equals(r.get("profile_id")))
                    && (matches(item.title, r.get("search")) || matches(item.content, r.get("search")))) {
                posts.add(item);
            }
        }
        return page(r, posts, "posts");
    }

    /** Paged by author, the latest first; each author's stories oldest first. */
    private JSONObject forumGetStories(Backend.Request r) {
        Map<String, List<JSONObject>> byUser = new LinkedHashMap<>();
        for (Item item : newestFirst()) {
            if (item.kind.equals(STORY) && (!isFilter(r.get("profile_id")) || item.userId.equals(r.get("profile_id")))
                    && matches(item.content, r.get("search"))) {
                byUser.computeIfAbsent(item.userId, id -> new ArrayList<>()).add(0, itemJson(item, r));
            }
        }
        int page = r.number("page", 0);
        List<String> userIds = Backend.page(new ArrayList<>(byUser.keySet()), page, PAGE_SIZE);
        JSONObject stories = new JSONObject();
        for (String userId : userIds) {
            put(stories, userId, byUser.get(userId));
        }
        return json("code", userIds.isEmpty() && page > 0 ? NO_MORE : OK, "users", users(userIds, r), "stories", stories);
    }

    private JSONObject forumSearchUsers(Backend.Request r) {
        List<Accounts.User> found = new ArrayList<>();
        for (Accounts.User user : backend.accounts.users.values()) {
            String name = user.get("forum_display_name");
            if (!isBlank(name) && matches(name, r.get("search"))) {
                found.add(user);
            }
        }
        found.sort((a, b) -> a.get("forum_display_name").compareToIgnoreCase(b.get("forum_display_name")));
        int page = r.number("page", 0);
        List<Accounts.User> users = Backend.page(found, page, PAGE_SIZE);
        List<JSONObject> answer = new ArrayList<>();
        for (Accounts.User user : users) {
            answer.add(userJson(user, r));
        }
        return json("code", users.isEmpty() && page > 0 ? NO_MORE : OK, "users", answer);
    }

    /** Oldest first. */
    private JSONObject forumGetReplies(Backend.Request r) {
        if (item(r.get("post_id"), POST) == null) {
            return code(NOT_FOUND);
        }
        List<Item> replies = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.kind.equals(COMMENT) && item.postId.equals(r.get("post_id"))) {
                replies.add(item);
            }
        }
        return page(r, replies, "replies");
    }

    private JSONObject followList(Backend.Request r, String key) {
        String profile = r.get("profile_id");
        List<Accounts.User> list = new ArrayList<>();
        for (Accounts.User user : backend.accounts.users.values()) {
            if (key.equals("followers") ? following(user.id, profile) : following(profile, user.id)) {
                list.add(user);
            }
        }
        List<JSONObject> answer = new ArrayList<>();
        for (Accounts.User user : Backend.page(list, r.number("page", 0), PAGE_SIZE)) {
            answer.add(userJson(user, r));
        }
        // the app reads an empty page as the end of this list, and no code 4
        return json("code", OK, key, answer);
    }

    /** One page of items with their authors; an empty page after the first answers code 4. */
    private JSONObject page(Backend.Request r, List<Item> all, String key) {
        int page = r.number("page", 0);
        List<JSONObject> answer = new ArrayList<>();
        Set<String> authors = new LinkedHashSet<>();
        for (Item item : Backend.page(all, page, PAGE_SIZE)) {
            answer.add(itemJson(item, r));
            authors.add(item.userId);
        }
        return json("code", answer.isEmpty() && page > 0 ? NO_MORE : OK, key, answer, "users", users(authors, r));
    }

    private List<Item> newestFirst() {
        List<Item> list = new ArrayList<>(items.values());
        Collections.reverse(list);
        return list;
    }

    private Item item(String id, String... kinds) {
        Item item = items.get(id);
        return item != null && List.of(kinds).contains(item.kind) ? item : null;
    }

    private boolean following(String follower, String followed) {
        return follows.getOrDefault(follower, Set.of()).contains(followed);
    }

    private List<JSONObject> users(Iterable<String> ids, Backend.Request r) {
        List<JSONObject> users = new ArrayList<>();
        for (String id : ids) {
            Accounts.User user = backend.accounts.users.get(id);
            if (user != null) {
                users.add(userJson(user, r));
            }
        }
        return users;
    }

    private JSONObject userJson(Accounts.User user, Backend.Request r) {
        return json("id", user.id, "display_name", user.get("forum_display_name"), "profile_picture", user.picture,
                "following", r.user != null && following(r.user.id, user.id), "member_since", user.created / 1000);
    }

    private JSONObject itemJson(Item item, Backend.Request r) {
        JSONObject json = json("id", item.id, "user_id", item.userId, "content", item.content,
                "reactions", json("1", json("count", item.likers.size(), "user_reacted", r.user != null && item.likers.contains(r.user.id))),
                "date_published", item.created / 1000, "date_created", item.created / 1000,
                "date_edited", item.edited == null ? null : item.edited / 1000);
        if (!item.kind.equals(COMMENT)) {
            int replies = 0;
            for (Item other : items.values()) {
                replies += other.kind.equals(COMMENT) && other.postId.equals(item.id) ? 1 : 0;
            }
            Backend.copy(json, json("title", item.title, "category_id", item.categoryId, "image", item.image, "video", item.video,
                    "accepting_replies", item.acceptingReplies, "total_replies", replies,
                    "image_size", json("width", item.width, "height", item.height), "overlay_settings", item.overlay));
        }
        return json;
    }

    //---------------------------
    //  Writing (signed in)
    //---------------------------

    private Item like(Backend.Request r) {
        Item item = items.get(r.get("post_id"));
        if (item != null && "true".equals(r.get("like"))) {
            item.likers.add(r.user.id);
        } else if (item != null) {
            item.likers.remove(r.user.id);
        }
        return item;
    }

    /** The author deletes a post or story with its comments, or a comment. */
    private JSONObject delete(Backend.Request r, String id, String... kinds) {
        Item item = item(id, kinds);
        if (item == null) {
            return code(NOT_FOUND);
        }
        if (!item.userId.equals(r.user.id)) {
            return code(NOT_ALLOWED);
        }
        items.values().removeIf(other -> other == item || (other.kind.equals(COMMENT) && other.postId.equals(id)));
        return code(OK);
    }

    private JSONObject forumCreateComment(Backend.Request r) {
        Item post = item(r.get("post_id"), POST);
        if (isBlank(r.get("content"))) {
            return code(MISSING_FIELD);
        }
        if (post == null) {
            return code(NOT_FOUND);
        }
        if (!post.acceptingReplies) {
            return code(NOT_ALLOWED);
        }
        Item comment = add(COMMENT, r);
        comment.postId = post.id;
        comment.content = r.get("content").trim();
        return json("code", OK, "comment_id", comment.id);
    }

    private JSONObject forumEditComment(Backend.Request r) {
        Item comment = item(r.get("comment_id"), COMMENT);
        if (isBlank(r.get("content"))) {
            return code(MISSING_FIELD);
        }
        if (comment == null || !comment.userId.equals(r.user.id)) {
            return code(comment == null ? NOT_FOUND : NOT_ALLOWED);
        }
        comment.content = r.get("content").trim();
        comment.edited = System.currentTimeMillis();
        return code(OK);
    }

    /** A post with an image, or with a video whose bytes follow by PUT to video_upload_endpoint. */
    private JSONObject createForumPost(Backend.Request r) {
        if (isBlank(r.get("title")) || isBlank(r.get("category_id"))) {
            return code(MISSING_FIELD);
        }
        if (byId(backend.seed.optJSONArray("forum_categories"), r.get("category_id")) == null) {
            return code(NOT_FOUND);
        }
        Item post = add(POST, r);
        setPost(post, r);
        JSONObject answer = json("code", OK, "post_id", post.id, "approved", true);
        return put(answer, "video_upload_endpoint", media(post, r));
    }

    private JSONObject editForumPost(Backend.Request r) {
        Item post = item(r.get("post_id"), POST);
        if (post == null || !post.userId.equals(r.user.id)) {
            return code(post == null ? NOT_FOUND : NOT_ALLOWED);
        }
        if (isBlank(r.get("title")) || byId(backend.seed.optJSONArray("forum_categories"), r.get("category_id")) == null) {
            return code(MISSING_FIELD);
        }
        setPost(post, r);
        post.edited = System.currentTimeMillis();
        return json("code", OK, "approved", true);
    }

    private static void setPost(Item post, Backend.Request r) {
        post.title = r.get("title").trim();
        post.content = r.get("content");
        post.categoryId = r.get("category_id");
        post.acceptingReplies = "true".equals(r.get("accepting_replies"));
    }

    /** A story is a picture or a video with its caption's overlay settings. */
    private JSONObject createForumStory(Backend.Request r) {
        if (isBlank(r.get("image")) && !r.has("video_size")) {
            return code(MISSING_FIELD);
        }
        Item story = add(STORY, r);
        story.content = r.get("text_content");
        story.overlay = json("text_content", r.get("text_content"), "text_color", r.get("text_color"),
                "text_vertical_position", r.get("text_vertical_position"), "text_size", r.get("text_size"));
        return put(json("code", OK, "post_id", story.id), "video_upload_endpoint", media(story, r));
    }

    /**
     * Stores the item's picture; for a video answers the upload URL (null without one). The bytes
     * PUT there are kept under forum<id>.mp4, and the item's video is their HLS address.
     */
    private String media(Item item, Backend.Request r) {
        String[] image = backend.storeImage(r.get("image"), "forum" + item.id + ".jpg");
        if (image != null) {
            item.image = image[0];
            item.width = Integer.parseInt(image[1]);
            item.height = Integer.parseInt(image[2]);
        }
        if (!r.has("video_size")) {
            return null;
        }
        item.video = backend.media("forum" + item.id + ".m3u8");
        return backend.expectUpload("forum" + item.id + ".mp4");
    }

    private Item add(String kind, Backend.Request r) {
        Item item = new Item(String.valueOf(nextId++), kind, r.user.id);
        items.put(item.id, item);
        return item;
    }

    private JSONObject forumFollowUnfollowUser(Backend.Request r) {
        String profile = r.get("profile_id");
        if (!backend.accounts.users.containsKey(profile)) {
            return code(NOT_FOUND);
        }
        Set<String> followed = follows.computeIfAbsent(r.user.id, id -> new LinkedHashSet<>());
        if ("true".equals(r.get("follow"))) {
            followed.add(profile);
        } else {
            followed.remove(profile);
        }
        return code(OK);
    }

    private JSONObject reportForumPost(Backend.Request r) {
        if (!items.containsKey(r.get("post_id"))) {
            return code(NOT_FOUND);
        }
        reports.add(json("id", r.get("post_id"), "report_type", r.get("report_type"), "user_id", r.user.id));
        return code(OK);
    }
}
