// Stand-in for the app's absent backend: the help texts by help id and the how-to video
// categories and videos, from the seed data.
package backend;

import static backend.Backend.CLIP_HLS;
import static backend.Backend.CLIP_MP4;
import static backend.Backend.NOT_FOUND;
import static backend.Backend.OK;
import static backend.Backend.PICTURE;
import static backend.Backend.byId;
import static backend.Backend.json;
import static backend.Backend.objects;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Help {

    private final Backend backend;
    private final JSONObject seed;

    Help(Backend backend) {
        this.backend = backend;
        this.seed = backend.seed;
    }

    void register(Map<String, Backend.Handler> endpoints) {
        endpoints.put("getHelp", r -> {
            String text = seed.optJSONObject("help").optString(r.get("help_id"), null);
            return text == null ? Backend.status(NOT_FOUND) : json("responseCode", OK, "help_text", text);
        });
        endpoints.put("getHowToCategories", r -> {
            List<JSONObject> categories = new ArrayList<>();
            for (JSONObject category : objects(seed.optJSONArray("how_to_categories"))) {
                categories.add(json("id", category.optString("id"), "name", category.optString("name"),
                        "image_banner", backend.image(PICTURE)));
            }
            return json("responseCode", OK, "how_to_categories", categories);
        });
        endpoints.put("getHelpVideos", this::getHelpVideos);
    }

    private JSONObject getHelpVideos(Backend.Request r) {
        List<JSONObject> videos = new ArrayList<>();
        for (JSONObject video : objects(seed.optJSONArray("how_to_videos"))) {
            if (video.optString("category_id").equals(r.get("category_id"))) {
                videos.add(json("id", video.optString("id"), "name", video.optString("name"), "method", video.optString("method"),
                        "image_banner", backend.image(PICTURE), "image_video_thumbnail", backend.image(PICTURE),
                        "video_mp4_url", backend.media(CLIP_MP4), "video_hls_url", backend.media(CLIP_HLS)));
            }
        }
        boolean known = byId(seed.optJSONArray("how_to_categories"), r.get("category_id")) != null;
        return json("responseCode", known ? OK : NOT_FOUND, "how_to_items", videos);
    }
}
