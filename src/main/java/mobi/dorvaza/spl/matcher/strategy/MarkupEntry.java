/*
 * Holds one tagged span built by MarkupParser.buildTagTree: its tag name, source text, mapped
 * value or null, and the tags nested inside it.
 */
package mobi.dorvaza.spl.matcher.strategy;

import mobi.dorvaza.spl.matcher.impl.Markup;

public class MarkupEntry {
    public final String name;
    public final String text;
    public final Markup.Value value;
    public final MarkupEntryMap children;

    public MarkupEntry(String name, String text, Markup.Value value, MarkupEntryMap children) {
        this.name = name;
        this.text = text;
        this.value = value;
        this.children = children;
    }
}
