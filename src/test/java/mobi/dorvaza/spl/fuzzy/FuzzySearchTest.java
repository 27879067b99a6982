/*
 * Checks that FuzzySearch, used as the matcher of a City token, maps misspelled, inflected,
 * abbreviated and Latin-spelled city names to the id of their synonym entry. The grammar holds
 * that token and one rule, "погода в $City", and each phrase is parsed and matched against it.
 */
package mobi.dorvaza.spl.fuzzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.pattern.PatternCompiler;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntry;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

public class FuzzySearchTest {
    private final Grammar grammar = new Grammar();

    public FuzzySearchTest() {
        // The second argument of each Synonym is the value a match returns.
        FuzzySearch cities = new FuzzySearch(Arrays.asList(new Synonym("Москва", "1"),
                new Synonym("санкт петербург", "2"), new Synonym("Екатеринбург", "3")));
        grammar.addToken(new PatternCompiler().addMatcher(cities).buildToken("City"));
        grammar.addRule(new PatternCompiler().parse("погода в $City").build("weather"));
    }

    private MarkupEntry city(String phrase) {
        MatchResult result = MarkupParser.matchMarkup(MarkupParser.parse(phrase), grammar, null);
        // Gives null when no rule accepts the whole phrase, otherwise the first City entry.
        return result == null ? null : result.markups.get("City").get(0);
    }

    @Test
    public void misspelledInflectedAndSynonymNamesFindTheirEntry() {
        // "масква" is a misspelling that still resolves to Москва's "1".
        assertEquals("1", city("погода в масква").value.getAsString());
        // synonyms from synonym_inflected.txt, and a Latin spelling
        assertEquals("2", city("погода в питере").value.getAsString());
        assertEquals("3", city("погода в екб").value.getAsString());
        assertEquals("1", city("погода в moscow").value.getAsString());
        // A name with no entry close enough makes the whole rule fail.
        assertNull(city("погода в лондоне"));
    }
}
