/*
 * Describes one dance: the video and audio file URIs under an external directory named by the base
 * name, and its parts parsed from JSON. Each part is a list of (start, end) segments that the
 * player seeks to and stops at.
 */
package mobi.zenraria.ru.dance;

import android.net.Uri;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.ru.AssistantApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DanceData {
    private String videoName, audioName;
    private Uri baseUri;
    /**
     * Indexed by the part id given to getPart; each inner list keeps the segment order from the
     * JSON.
     */
    private List<List<Pair<Integer, Integer>>> parts = new ArrayList<>();

    public DanceData(String baseName, String parts, String videoName, String audioName) {
        baseUri = Uri.fromFile(AssistantApplication.getExternalDir(baseName));
        this.videoName = baseName + "_video_" + videoName;
        this.audioName = baseName + "_audio_" + audioName;
        // Bad JSON is only logged; any parts parsed before the error are kept.
        try {
            parseParts(parts);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Uri videoUri() {
        return baseUri.buildUpon().appendPath(videoName).build();
    }

    public Uri audioUri() {
        return baseUri.buildUpon().appendPath(audioName).build();
    }

    public List<Pair<Integer, Integer>> getPart(int id) {
        // A negative id passes this check and fails in List.get instead.
        if (id >= parts.size())
            throw new IllegalArgumentException();
        return parts.get(id);
    }

    private void parseParts(String partsJson) throws JSONException {
        JSONObject root = new JSONObject(partsJson);
        JSONArray partsArr = root.getJSONArray("parts");
        int l = partsArr.length();
        for (int i = 0; i < l; i++) {
            JSONArray part = partsArr.getJSONArray(i);
            int in = part.length();
            List<Pair<Integer, Integer>> dancePart = new ArrayList<>();
            for (int j = 0; j < in; j++) {
                JSONArray offset = part.getJSONArray(j);
                // Each unit is scaled by 40, so a segment [3, 10] is stored as (120, 400).
                int c = 40;
                dancePart.add(Pair.create(offset.getInt(0) * c, offset.getInt(1) * c));
            }
            parts.add(dancePart);
        }

    }
}
