/*
 * Builds and parses assist URIs laid out as authority, then optional language and country, then
 * package, class, request and response segments. Builders append locale segments, then the
 * flattened component, then a path. Getters skip however many leading segments countLocaleSegments
 * treats as locale and index the rest. Each public getter throws IllegalArgumentException for any
 * other scheme.
 */
package mobi.dorvaza.base;

import android.content.ComponentName;
import android.net.Uri;

import java.util.List;
import java.util.Locale;

public final class AssistUris {
	
	private static Uri.Builder buildBase(String id, Locale locale) {
		final Uri.Builder builder = new Uri.Builder();
		builder.scheme("assist");
		builder.authority(id);
		// A null locale, or one with empty language and country, adds no segments;
		// Locale("en","US") adds en, then US.
		if(locale != null) {
			final String language = locale.getLanguage();
			if(!language.isEmpty()) {
				builder.appendEncodedPath(language);
			}
			final String country = locale.getCountry();
			if(!country.isEmpty()) {
				builder.appendEncodedPath(country);
			}
		}
		return builder;
	}
	
	public static Uri buildUri(String authority, Locale locale) {
		return buildBase(authority, locale).build();
	}

	private static Uri.Builder buildComponentBase(String authority, Locale locale, ComponentName component) {
		// The flattened "package/class" string is appended encoded, so its slash splits it into
		// the two segments getComponent reads back.
		return buildBase(authority, locale)
			.appendEncodedPath(component.flattenToString());
	}
	
	private static Uri.Builder buildComponentPath(String authority, Locale locale, ComponentName component, String path) {
		// appendPath encodes the value, so it stays one segment, at index 2 after the locale.
		return buildComponentBase(authority, locale, component)
			.appendPath(path);
	}
	
	public static Uri buildUri(String authority, Locale locale, ComponentName component, String path) {
		return buildComponentPath(authority, locale, component, path).build();
	}
	
	public static boolean isValid(Uri uri) {
		if(!uri.getScheme().equals("assist")) throw new IllegalArgumentException("Unknown scheme");
		// True only when nothing follows the locale segments.
		return getSegment(uri, 0) == null;
	}
	
	public static Locale getLocale(Uri uri) {
		if(!uri.getScheme().equals("assist")) throw new IllegalArgumentException("Unknown scheme");
		final List<String> segments = uri.getPathSegments();
		final int count = countLocaleSegments(segments);
		final Locale locale;
		// Segments [en, US, pkg, Cls] give count 2 and Locale("en","US"); [pkg, Cls] give count 0
		// and null.
		if(count >= 1) {
			final String language = segments.get(0);
			if(count >= 2) {
				final String country = segments.get(1);
				locale = new Locale(language, country);
			} else {
				locale = new Locale(language);
			}
		} else {
			locale = null;
		}
		return locale;
	}
	
	public static String getIdSegment(Uri uri) {
		if(!uri.getScheme().equals("assist")) throw new IllegalArgumentException("Unknown scheme");
		return getSegment(uri, 0);
	}
	
	public static ComponentName getComponent(Uri uri) {
		if(!uri.getScheme().equals("assist")) throw new IllegalArgumentException("Unknown scheme");
		final List<String> segments = uri.getPathSegments();
		// Segments 0 and 1 after the locale are used as the package and class names.
		return new ComponentName(getSegmentAt(segments, 0), getSegmentAt(segments, 1));
	}
	
	public static String getRequestId(Uri uri) {
		if(!uri.getScheme().equals("assist")) throw new IllegalArgumentException("Unknown scheme");
		return getSegment(uri, 2);
	}
	
	public static String getResponseId(Uri uri) {
		if(!uri.getScheme().equals("assist")) throw new IllegalArgumentException("Unknown scheme");
		return getSegment(uri, 3);
	}
	
	private static String getSegment(Uri uri, int index) {
		return getSegmentAt(uri.getPathSegments(), index);
	}

	// Index counts from the first segment after the locale segments.
	private static String getSegmentAt(List<String> segments, int index) {
		final int count = countLocaleSegments(segments);
		// For [en, US, pkg, Cls, r1], index 2 shifts to 4 and returns r1; an index past the end
		// gives null.
		index += count;
		return (segments.size() > index) 
			? segments.get(index) 
			: null;
	}
	
	// A leading two- or three-letter segment is taken as language, and a following two-letter one as country.
	private static int countLocaleSegments(List<String> segments) {
		// Any two- or three-character first segment counts as locale, so such a short package name would be
		// misread as a language.
		return (segments.size() > 0 && (segments.get(0).length() == 2 || segments.get(0).length() == 3))
				? (segments.size() > 1 && segments.get(1).length() == 2
					? 2
					: 1)
				: 0;
	}
	
}
