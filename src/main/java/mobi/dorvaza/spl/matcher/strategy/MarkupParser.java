/*
 * Turns raw text into a word-level Markup and turns a grammar match back into a tree of tagged
 * text spans. parseMarkup records each word's character offset as a "words" mark. matchMarkup runs
 * a MatchIterator, then buildTagTree climbs from the match's last node, pairing tag_end and
 * tag_start nodes on a TagFrame stack, while extractText and findMappingValue fill in each entry's
 * text and value.
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;
import java.util.StringTokenizer;

import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.impl.MatchIterator;
import mobi.dorvaza.spl.matcher.pool.PoolNode;
import mobi.dorvaza.spl.matcher.pool.NodePool;

public class MarkupParser {
    /**
     * Shorthand for parseMarkup with the language code fixed to "ru".
     */
    public static Markup parse(String text)
    {
        return parseMarkup(text, "ru");
    }

    public static String[] tokenize(String string, String language) {
        string = string.toLowerCase().replace("ё", "е");
        // Delimiters come back as tokens, so punctuation such as a comma becomes its own word,
        // while spaces, tabs, line breaks and hyphens are dropped below.
        StringTokenizer tokenizer = new StringTokenizer(string, " -\t\n\r\f" + ",.!?;:\"()", true);
        ArrayList<String> words = new ArrayList<String>();
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (!(" -\t\n\r\f".contains(token))) {
                words.add(token);
            }
        }
        return words.toArray(new String[words.size()]);
    }

    public static Markup parseMarkup(String string, String language) {
        String normalized = string.toLowerCase().replace("ё", "е");
        StringTokenizer tokenizer = new StringTokenizer(normalized, " -\t\n\r\f" + ",.!?;:\"()", true);
        ArrayList<String> words = new ArrayList<String>();
        ArrayList<Integer> indexes = new ArrayList<Integer>();
        int index = 0;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (!(" -\t\n\r\f".contains(token))) {
                words.add(token);
                indexes.add(index);
            }
            // Every token, kept or dropped, advances the offset, so indexes hold character
            // positions: for "hi, there" the words "hi", "," and "there" sit at 0, 2 and 4.
            index += token.length();
        }
        // The markup keeps the original text; word offsets point into it
        Markup mark = new Markup(language,
                string,
                words.toArray(new String[words.size()]),
                new HashMap<>(),
                new ArrayList<>());
        // Each mark id is the word index, and the last argument is the character offset that
        // extractText reads back.
        for (int i = 0; i < words.size(); i++) {
            mark.addMark(new Markup.Mark("words", i, 1, 0, null, indexes.get(i)));
        }
        return mark;
    }

    public static MatchResult matchMarkup(Markup markup, Grammar grammar, Object matchRule) {
        MatchIterator it = new MatchIterator(grammar, markup);
        MatchState match = it.findMatch();
        if (match != null) {
            MarkupEntryMap entries = buildTagTree(match.markup, match.node, match.walker);
            return new MatchResult(entries, match.value, match.markup.len() - match.offset);
        } else {
            return null;
        }
    }

    public static MarkupEntryMap buildTagTree(Markup markup, PoolNode node, NodePool walker) {
        Stack<TagFrame> markupStack = new Stack<TagFrame>();
        markupStack.push(new TagFrame(null));
        // Climbing from the match's last node toward the root visits nodes backwards, so each
        // tag_end is met before its tag_start.
        while (node != null) {
            if (node.label.equals("tag_end")) {
                markupStack.push(new TagFrame(node));
            }
            // The popped frame is the one pushed by the matching tag_end; this node's kind is the
            // span's first word index and the tag_end's kind is its exclusive end.
            if (node.label.equals("tag_start")) {
                TagFrame tag = markupStack.pop();
                int start = tag.tag.kind;
                int end = node.kind;
                String tagName = (String)node.value;
                if (!markupStack.peek().children.containsKey(tagName)) {
                    markupStack.peek().children.put(tagName, new ArrayList<MarkupEntry>());
                }
                // Inserting at index 0 undoes the backward walk, so repeated tags with the same
                // name end up in text order.
                markupStack.peek().children.get(tagName).add(
                        0,
                        new MarkupEntry(tagName, extractText(markup, end, start),
                                        findMappingValue(markup, walker.stackAt(tag.tag.slot), node, tag.tag),
                                        tag.children
                        )
                );
            }
            node = walker.parentOf(node);
        }
        return markupStack.peek().children;
    }

    private static String extractText(Markup markup, int startWord, int endWord) {
        String text = "";
        if (startWord != endWord) {
            int start = markup.getMark("words", startWord).get(0).first.value.getAs(Integer.class);
            // endWord is exclusive: for source "Hi, there" with offsets 0, 2 and 4, extractText(0,
            // 3) spans 0 to 4 + 5 = 9, returning the whole source in its original case.
            int end = markup.getMark("words", endWord - 1).get(0).first.value.getAs(Integer.class) + markup.words[endWord - 1].length();
            text = markup.source.substring(start, end);
        }
        return text;
    }

    private static Markup.Value findMappingValue(Markup markup, ArrayList<PoolNode> stack, PoolNode entry, PoolNode node) {
        Markup.Value value = null;
        Object mappingToSearch = null;
        for (int i = 0; i < stack.size(); i++)
        {
            PoolNode cur = stack.get(i);
            // The tag_end must be followed directly by a mapping_end, whose value becomes the key
            // for a later mapping_start.
            if (cur == node && stack.get(i + 1).label.equals("mapping_end")) {
                mappingToSearch = stack.get(i + 1).value;
            }
            // The mapping_start with that key must sit right before the tag_start node; the first
            // hit ends the scan, and with no hit the result stays null.
            if (cur.label.equals("mapping_start") && cur.value.equals(mappingToSearch) && (stack.get(i + 1) == entry))
            {
                if (mappingToSearch instanceof Markup.MarkRef) {
                    Markup.MarkRef ref = (Markup.MarkRef) mappingToSearch;
                    value = markup.marks.get(ref.markType).get(ref.markId).value;
                }
                else {
                    value = new Markup.Value(mappingToSearch);
                }
                break;
            }
        }
        return value;
    }
}
