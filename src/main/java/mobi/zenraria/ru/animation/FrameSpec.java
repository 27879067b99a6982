/*
 * Describes one animation clip: its tag set, start and end labels, the archive URI its frames come
 * from and its drawing bounds. It also holds settings filled in after parsing: background,
 * configuration, theme, category and frame delay. Tags and the URI are fixed at construction. The
 * tag checks compare against names that WeightedTag builds. RenderThread compares URIs to decide
 * whether a new clip starts and configurations to decide whether to cross-fade.
 */
package mobi.zenraria.ru.animation;

import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.util.Collections;
import java.util.Set;

public final class FrameSpec {
	
	private final String start;
	private final Set<String> tags;
	private final String end;
	private final Uri uri;
	private final boolean soundEnabled;
	/**
	 * Frame position and size in unscaled pixels. RenderThread scales and offsets them for the
	 * clip area and the draw position.
	 */
	private Rect bounds;
	private String background;
	private String configuration;
	private File directory;
	private int frameDelay;
	/**
	 * Set by markComplete and never cleared here. isBlocking reports the same flag.
	 */
	private boolean complete;
	private String theme,category;

	
	public int getFrameDelay() {
		return frameDelay;
	}
	
	public void setFrameDelay(int frameDelay) {
		this.frameDelay = frameDelay;
	}
	
	public boolean isComplete() {
		return complete;
	}
	
	public void markComplete() {
		complete = true;
	}

	/**
	 * A reaction clip (a touch or a gift, grouped by SelectionManager): it runs to its end
	 * without touches or chatbot lines.
	 */
	public boolean isBlocking() {
		return complete;
	}

	/**
	 * 3 for a gift clip (a "gift/..." tag), 0 for any other.
	 */
	public int getKind() {
		for (final String tag : tags) {
			if (tag.startsWith("gift/")) {
				return 3;
			}
		}
		return 0;
	}

	/**
	 * The clip that ends the session, tagged "action/outro"; when it ends, the home screen
	 * closes or plays its pending action.
	 */
	public boolean isOutro() {
		return tags.contains(WeightedTag.buildTag(2, "outro"));
	}
	
	public FrameSpec(final Set<String> tags, final String start, final String end, final Uri uri, final boolean soundEnabled, Rect bounds) {
		// The set is wrapped, not copied, so later changes by the caller would still show through
		// getTags.
		this.tags = Collections.unmodifiableSet(tags);
		this.start = start;
		this.end = end;
		this.uri = uri;
		this.soundEnabled = soundEnabled;
		this.bounds = bounds;
	}

	/**
	 * True only when the set holds both the weight-3 "right" tag and the weight-2 "empty" tag.
	 */
	public boolean hasRequiredTags() {
		boolean foundRight = false, foundEmpty = false;
		for (final String tag : tags) {
			if (tag.equals(WeightedTag.buildTag(3, "right"))) {
				foundRight = true;
			}
			if (tag.equals(WeightedTag.buildTag(2, "empty"))) {
				foundEmpty = true;
			}
		}
		return foundRight && foundEmpty;
	}
	
	public Rect getBounds() {
		return bounds;
	}
	
	public String getStart() {
		return start;
	}

	public Set<String> getTags() {
		return tags;
	}
	
	public String getEnd() {
		return end;
	}

	public Uri getUri() {
		return uri;
	}
	
	/**
	 * A path ending in "x.zip#" becomes "x.zip#/frames", so FrameLoader lists the entries under
	 * that folder.
	 */
	public Uri getFramesUri() {
		return uri.buildUpon().appendPath("frames").build();
	}

	
	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}

	public String getConfiguration() {
		return configuration;
	}

	public void setConfiguration(String configuration) {
		this.configuration = configuration;
	}

	public File getDirectory() {
		return directory;
	}

	public void setDirectory(File directory) {
		this.directory = directory;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	
}
