/*
 * Stateless static helpers. They build and parse URL parameters through Bundles and Uri encoding,
 * and report free external storage and the external cache directory. They also read the app's own
 * PackageInfo through the application context and draw a bounded random number that skips one
 * value. The rest parse text leniently into numbers and booleans with defaults, and turn HTML into
 * plain text.
 */
package mobi.zenraria.ru.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Html;

import java.io.File;
import java.util.Random;

import mobi.zenraria.ru.AssistantApplication;

/**
 * Static helpers for parsing, URLs, storage and the package.
 */
public class AppUtils {

    /** The bundle's string values as a URL-encoded query string. */
    public static String buildQueryString(Bundle params) {
        StringBuilder sb = new StringBuilder();
        // Pairs come in the order of the bundle's key set, so no fixed order should be relied on.
        for (String key : params.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go through String.valueOf, so a null value becomes the text null.
            sb.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(params.get(key))));
        }
        return sb.toString();
    }

    /** The query and fragment parameters of a URL, e.g. an OAuth redirect. */
    public static Bundle parseUrlParameters(String url) {
        Bundle bundle = new Bundle();
        Uri uri = Uri.parse(url);
        // The fragment is read too, because an implicit OAuth redirect carries its parameters
        // after #. A key found in both keeps the fragment's value, since it is put last.
        String[] parts = {uri.getEncodedQuery(), uri.getEncodedFragment()};
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            for (String pair : part.split("&")) {
                int eq = pair.indexOf('=');
                // eq > 0 drops pairs with no = and pairs with an empty key; a=b=c keeps b=c as the
                // value of a.
                if (eq > 0) {
                    bundle.putString(Uri.decode(pair.substring(0, eq)), Uri.decode(pair.substring(eq + 1)));
                }
            }
        }
        return bundle;
    }

    /** Free bytes on external storage, -1 when unknown. */
    public static long getAvailableStorageBytes() {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            // Any failure in reading the storage figures gives -1.
            return -1;
        }
    }

    public static File getExternalCacheDirectory() {
        return AssistantApplication.getAppContext().getExternalCacheDir();
    }

    public static PackageInfo getPackageInfo2() {
        try {
            return AssistantApplication.getAppContext().getPackageManager()
                    .getPackageInfo(AssistantApplication.getAppPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A random int in [min, max] other than excluded (when the range allows). */
    public static int nextRandomExcluding(Random random, int min, int max, int excluded) {
        // An empty or inverted range always gives min.
        if (max <= min) {
            return min;
        }
        if (excluded < min || excluded > max) {
            // When excluded lies outside the range, the draw is a plain one over all max-min+1
            // values.
            return min + random.nextInt(max - min + 1);
        }
        // Draws from one value fewer and shifts results at or above excluded up by one. With min
        // 1, max 4 and excluded 2, the draw is 1..3, which maps to 1, 3, 4, so 2 never comes out.
        int value = min + random.nextInt(max - min);
        return value >= excluded ? value + 1 : value;
    }

    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        if (value == null || value.trim().length() == 0) {
            return defaultValue;
        }
        // Any text other than true, in any case, parses as false.
        return Boolean.parseBoolean(value.trim());
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            // Null or malformed text ends in the catch and gives the default.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String stripHtml(String html) {
        // Html.fromHtml drops the tags and decodes entities before the text is taken.
        return html == null ? null : Html.fromHtml(html).toString();
    }
}
