/*
 * Holds the pattern settings loaded for one resource. search adds one SearchResult for every
 * sample markup of every settings entry, each carrying the given pattern number and component,
 * without filtering or de-duplication.
 */
package mobi.dorvaza.core.pattern;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Collection;

import mobi.dorvaza.base.ResId;
import mobi.dorvaza.core.SearchResult;

public class PatternGroup {
    public final ResId resourceId;
    public final ArrayList<PatternSettings> patterns;

    public PatternGroup(ResId resourceId, ArrayList<PatternSettings> patterns) {
        this.resourceId = resourceId;
        this.patterns = patterns;
    }

    public void search(ComponentName componentName, int pattern, Collection<SearchResult> results) {
        for (PatternSettings patternSettings : patterns) {
            for (CharSequence markup : patternSettings.samples) {
                results.add(new SearchResult(pattern, componentName, markup));
            }
        }
    }
}
