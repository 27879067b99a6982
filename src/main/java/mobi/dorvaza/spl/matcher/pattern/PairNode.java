package mobi.dorvaza.spl.matcher.pattern;

/**
 * Holds two strings; PatternCompiler.addPair also records first as a group name.
 */
public class PairNode extends LabeledNode implements PatternNode {
    public final String first;
    public final String second;

    PairNode(String a, String b) {
        first = a;
        second = b;
    }

    @Override
    public int getKind() {
        return PAIR;
    }
}
