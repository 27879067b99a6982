/*
 * Turns downloaded animation archives into FrameSpec objects. For each item it reads
 * META-INF/frames.json from inside the archive through ZipFrameCache and builds the spec from its
 * tags, sound flag and frame box. It then copies settings over from the item itself. An item whose
 * metadata entry cannot be opened is left out, while a JSON error stops the whole parse.
 */
package mobi.zenraria.ru.animation;

import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipFile;

import mobi.zenraria.ru.cache.ZipFrameCache;
import mobi.zenraria.ru.serverapi.model.DownloadItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrameSpecParser {
	
	public ArrayList<FrameSpec> parseSpecs(final ArrayList<DownloadItem> items) throws IOException, JSONException {
		final ArrayList<FrameSpec> result = new ArrayList<FrameSpec>();
		for (final DownloadItem item : items) {
			
			// The default file wins when it exists; otherwise the preferred file is used without
			// checking it.
			final File f;
			if(item.getDefaultFile().exists()){
				f = item.getDefaultFile();
			}
			else {
			 f = item.getPreferredFile();
			}
			
			// The trailing '#' marks where the ZIP path ends. Uri.fromFile encodes it and getPath
			// gives it back, so the appended segments become the entry suffix that ZipFrameCache
			// matches, here /META-INF/frames.json.
			final String path = f.toString() + '#';
			final Uri frameSource = Uri.fromFile(new File(path)); 
			final Uri frameMetaData = frameSource.buildUpon().appendPath("META-INF").appendPath("frames.json").build();
			final InputStream is;
			final ZipFile zip;
			try {
				final Pair<? extends InputStream, ZipFile> entry = ZipFrameCache.openEntry(frameMetaData.getPath(), false); 
				is = entry.first;
				zip = entry.second;
			}
			catch (final IOException ioe) {
				continue;
			}
			final JSONObject json = new JSONObject(readText(is));
			final FrameSpec spec = buildSpec(item.getGroupKey() ,json, frameSource);
			// The source URL field holds a JSON object here. A missing "bg" or "theme" key becomes
			// an empty string through optString.
			if (!TextUtils.isEmpty(item.getSourceUrl())) {
				JSONObject jsonExtra = new JSONObject(item.getSourceUrl());
				String bg = jsonExtra.optString("bg");
				String theme = jsonExtra.optString("theme");
				spec.setBackground(bg);
				spec.setTheme(theme);
			}
			// The item's storage mode is stored as the frame delay.
			spec.setFrameDelay(item.getStorageMode());
			spec.setConfiguration(item.getGroupKey());
			spec.setCategory(item.getFullName());
			result.add(spec);
			if (zip != null) {
				try {
					zip.close();
				}
				catch (final IOException ioe) {
				}				
			}
		}
		return result;
	}
	
	/**
	 * Lines are joined without separators, which JSON parsing tolerates. Both the reader and the
	 * stream are closed.
	 */
	private String readText(final InputStream is) throws IOException {
		final StringBuilder sb = new StringBuilder();
		final BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line;
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		br.close();
		is.close();
		return sb.toString();
	}
	
	private FrameSpec buildSpec(final String configuration, final JSONObject json, final Uri uri) {
		final Set<String> weightedTags = new HashSet<String>();
		final JSONArray tagsJson = json.optJSONArray("tags");
		if (tagsJson != null) {
			for (int i = 0; i < tagsJson.length(); i++) {
			    weightedTags.add(tagsJson.optString(i));
			}
		}
		// Every spec also carries a "configuration/" tag with the group key.
		weightedTags.add("configuration" + "/" + configuration);
		final boolean soundEnabled = json.optBoolean("sound");
		final Rect bounds;
		// Worked case: x=10, y=20, w=100, h=50 gives Rect(10, 20, 110, 70). A missing "frame"
		// object gives an empty rect, and a missing field counts as 0.
		JSONObject boundsJson = json.optJSONObject("frame");
		if (boundsJson != null) {
			int x = boundsJson.optInt("x"); 
			int y = boundsJson.optInt("y");
			int w = boundsJson.optInt("w");
			int h = boundsJson.optInt("h");
			bounds = new Rect(x, y, x + w, y + h);
		}
		else {
			bounds = new Rect(0, 0, 0, 0);
		}
		// A missing "start" or "end" becomes an empty string. RenderThread treats two empty labels
		// as equal.
		return new FrameSpec(weightedTags, json.optString("start"), json.optString("end"), uri, soundEnabled, bounds);
	}
	
	
	
}
