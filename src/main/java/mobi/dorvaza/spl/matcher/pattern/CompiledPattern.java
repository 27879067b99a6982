/*
 * Result of PatternCompiler.build: the caller's value as source, the top-level nodes, and the
 * group names recorded by addPair.
 */
package mobi.dorvaza.spl.matcher.pattern;

import java.io.Serializable;
import java.util.ArrayList;

public class CompiledPattern implements Serializable {
    public final Object source;
    public final PatternNode[] nodes;
    /**
     * Holds the compiler's own names list, not a copy, so it changes if that compiler keeps
     * receiving addPair calls.
     */
    public final ArrayList<String> groupNames;

    public CompiledPattern(Object source, PatternNode[] nodes, ArrayList<String> groupNames) {
        this.source = source;
        this.nodes = nodes;
        this.groupNames = groupNames;
    }
}
