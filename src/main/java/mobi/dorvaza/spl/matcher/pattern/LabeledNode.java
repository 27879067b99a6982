package mobi.dorvaza.spl.matcher.pattern;

/**
 * Nodes of this type can receive a name through PatternCompiler.setLastName.
 */
public abstract class LabeledNode implements PatternNode {
    String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
