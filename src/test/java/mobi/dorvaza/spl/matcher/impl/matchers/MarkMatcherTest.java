package mobi.dorvaza.spl.matcher.impl.matchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.Test;

import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.pattern.PatternCompiler;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntry;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

public class MarkMatcherTest {
    @Test
    public void aSearchersMarkGivesItsWordsAndValueToTheTag() {
        Grammar grammar = new Grammar();
        grammar.addToken(new PatternCompiler().addMatcher(new MarkMatcher("searcher://srv/movies")).buildToken("Movie"));
        grammar.addRule(new PatternCompiler().parse("когда идет $Movie").build("when"));
        Markup markup = MarkupParser.parse("когда идет Белый Бим");
        assertNull(MarkupParser.matchMarkup(markup, grammar, null));

        markup.addMark(new Markup.Mark("searcher://srv/movies", 2, 2, 0, Collections.singletonMap("id", 7)));
        MatchResult result = MarkupParser.matchMarkup(markup, grammar, null);
        MarkupEntry movie = result.markups.get("Movie").get(0);
        assertEquals("Белый Бим", movie.text);
        assertEquals("{\"id\":7}", movie.value.getAsString());
    }
}
