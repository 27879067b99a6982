/*
 * Result of PatternCompiler.buildToken: the token text, the top-level nodes, and the group names
 * recorded by addPair.
 */
package mobi.dorvaza.spl.matcher.pattern;

import java.io.Serializable;
import java.util.ArrayList;

public class CompiledToken implements Serializable {
    public final String text;
    public final PatternNode[] nodes;
    /**
     * Holds the compiler's own names list, not a copy, so it changes if that compiler keeps
     * receiving addPair calls.
     */
    public final ArrayList<String> groupNames;

    public CompiledToken(String text, PatternNode[] nodes, ArrayList<String> groupNames) {
        this.text = text;
        this.nodes = nodes;
        this.groupNames = groupNames;
    }
}
