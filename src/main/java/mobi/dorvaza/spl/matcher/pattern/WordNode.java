package mobi.dorvaza.spl.matcher.pattern;

/**
 * Leaf for one word, stored lowercased by PatternCompiler.addWord.
 */
public class WordNode extends LabeledNode implements PatternNode {
    public final String word;

    WordNode(String word) {
        this.word = word;
    }

    @Override
    public int getKind() {
        return ACCEPT_WORD;
    }
}
