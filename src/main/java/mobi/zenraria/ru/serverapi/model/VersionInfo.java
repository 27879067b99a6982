/*
 * Record with public fields for a version code, a version name and a map from keys to lists of
 * highlight strings, with a toString for logs.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class VersionInfo implements Serializable {

    public int versionCode = -1;
    public String versionName;
    public HashMap<String, ArrayList<String>> versionHighlights = new HashMap<>();

    /**
     * Always prints the code, which is -1 when unset, and adds the name and the highlights only
     * when present, as in "[VersionInfo versionCode=5 versionName=beta]".
     */
    @Override
	public String toString() {
		StringBuilder result = new StringBuilder();
        result.append("[VersionInfo");
		result.append(" versionCode=");
        result.append(this.versionCode);
        if (this.versionName != null) {
            result.append(" versionName=");
            result.append(this.versionName);
        }
        if (this.versionHighlights != null && !this.versionHighlights.isEmpty()) {
            result.append(" versionHighlights=" + this.versionHighlights);
        }
        result.append(']');
		return result.toString();
	}
}
