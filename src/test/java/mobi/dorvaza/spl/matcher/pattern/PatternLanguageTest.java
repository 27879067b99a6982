/*
 * Specifies the pattern language through PatternCompiler and Grammar: which pattern text compiles,
 * which phrases a compiled rule accepts, and which labels and token values a match returns. The
 * grammar helper names each rule by its own pattern text, so MatchResult.value shows which rule
 * matched. match returns null when no rule accepts the phrase, and assertMalformed expects
 * PatternParseException from parsing alone.
 */
package mobi.dorvaza.spl.matcher.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntry;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

public class PatternLanguageTest {
    /**
     * tokens holds name/pattern pairs at even and odd indexes, so its length must be even.
     */
    private static Grammar grammar(String[] tokens, String... rules) {
        Grammar grammar = new Grammar();
        for (int i = 0; i < tokens.length; i += 2) {
            grammar.addToken(new PatternCompiler().parse(tokens[i + 1]).buildToken(tokens[i]));
        }
        for (String rule : rules) {
            grammar.addRule(new PatternCompiler().parse(rule).build(rule));
        }
        return grammar;
    }

    private static MatchResult match(Grammar grammar, String phrase) {
        return MarkupParser.matchMarkup(MarkupParser.parse(phrase), grammar, null);
    }

    private static void assertMalformed(String pattern) {
        try {
            new PatternCompiler().parse(pattern);
            fail(pattern);
        } catch (PatternParseException expected) {
        }
    }

    @Test
    public void patternCompilesMatchesPhrasesAndGivesLabelsAndTokens() {
        Grammar grammar = grammar(new String[]{
                "DateUnit", "((день|дня):5|(неделю|недели):3)",
                "RelativeDay", "(вчера:-1|завтра:1)"},
                "напомни через $DateUnit ${what: *}",
                "погода $When::RelativeDay");

        MatchResult result = match(grammar, "Напомни через Неделю купить хлеб");
        assertEquals("напомни через $DateUnit ${what: *}", result.value);
        MarkupEntry unit = result.markups.get("DateUnit").get(0);
        // Matching ignores case, yet the entry's text keeps the input's spelling.
        assertEquals("Неделю", unit.text);
        assertEquals("3", unit.value.getAsString());
        // ${what: *} captures every word left after the fixed part.
        assertEquals("купить хлеб", result.markups.get("what").get(0).text);

        MarkupEntry when = match(grammar, "погода вчера").markups.get("When").get(0);
        assertEquals("-1", when.children.get("RelativeDay").get(0).value.getAsString());

        // "послезавтра" is in no alternative of RelativeDay, so no rule matches.
        assertNull(match(grammar, "погода послезавтра"));
        assertMalformed("погода (вчера | завтра");
    }

    @Test
    public void lexerTellsWordsFlexyWordsStarsEscapesAndTokenReferences() {
        Grammar grammar = grammar(new String[]{"Day", "(вчера|завтра)"},
                "${x: прив*} как дела \\?",
                "*ово* repeat(очень) *",
                "напомни %Day ${what: *}");
        assertEquals("привееет", match(grammar, "привееет как дела?").markups.get("x").get(0).text);
        // "*ово*" matches "здорово", repeat takes both "очень", and the trailing * takes "рад".
        assertNotNull(match(grammar, "здорово очень очень рад"));
        // %Day matches the token without a tag of its own
        MatchResult result = match(grammar, "напомни завтра купить хлеб");
        assertFalse(result.markups.containsKey("Day"));
        assertEquals("купить хлеб", result.markups.get("what").get(0).text);
    }

    @Test
    public void textLeftOverAfterThePatternIsAnError() {
        // Each pattern leaves text after the parser stops: a stray ")", a second ":", or a
        // top-level "|".
        assertMalformed("a ) b");
        assertMalformed("a:b:c");
        assertMalformed("x|y");
    }

    @Test
    public void patternWordsFoldYoAsTheInputDoes() {
        // "ё" is folded the same way in the pattern and in the input, so the two still match.
        assertNotNull(match(grammar(new String[0], "ещё раз"), "Ещё раз"));
    }

    @Test
    public void groupsMatchAsTheirSyntaxSays() {
        Grammar grammar = grammar(new String[0], "{ позвони <маме> срочно }", "привет [мир] *");
        // Braces accept their words in any order.
        assertNotNull(match(grammar, "срочно маме позвони"));
        // A word repeated beyond the pattern makes the match fail.
        assertNull(match(grammar, "позвони маме маме срочно"));
        // Punctuation and case are ignored, [мир] is optional, and the trailing * takes "Как ты".
        assertNotNull(match(grammar, "Привет, мир! Как ты"));
        // The optional word and the star may both match nothing.
        assertNotNull(match(grammar, "привет"));
        // only whole phrases match
        assertNull(match(grammar, "ну привет"));
    }
}
