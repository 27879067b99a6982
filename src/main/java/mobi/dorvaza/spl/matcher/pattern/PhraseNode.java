package mobi.dorvaza.spl.matcher.pattern;

/**
 * Leaf node for a phrase, stored lowercased by PatternCompiler.addPhrase.
 */
public class PhraseNode extends LabeledNode implements PatternNode {
    public final String phrase;

    PhraseNode(String phrase) {
        this.phrase = phrase;
    }

    @Override
    public int getKind() {
        return PHRASE;
    }
}
