/*
 * Checks KeyValuePattern as a token matcher: it accepts only its listed phrases word for word,
 * multi-word ones included, and gives each match the key stored with that phrase.
 */
package mobi.dorvaza.spl.keyvalue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.pattern.PatternCompiler;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntry;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;

public class KeyValuePatternTest {
    @Test
    public void listedPhrasesMatchWordForWordAndGiveTheirKeys() {
        ArrayList<KeyValueEntry> contacts = new ArrayList<>();
        contacts.add(new KeyValueEntry("мама", "17"));
        contacts.add(new KeyValueEntry("Иван Петров", "42"));
        Grammar grammar = new Grammar();
        grammar.addToken(new PatternCompiler().addMatcher(new KeyValuePattern(contacts)).buildToken("Contact"));
        // repeat($Contact [и]) lets several contacts follow one another, each with an optional "и"
        // after it.
        grammar.addRule(new PatternCompiler().parse("позвони repeat($Contact [и])").build("call"));

        // exact: an inflected form is not a listed phrase
        assertNull(MarkupParser.matchMarkup(MarkupParser.parse("позвони маме"), grammar, null));
        // Both contacts match in order; "Иван Петров" becomes a single entry spanning two words,
        // with its text as typed.
        List<MarkupEntry> found = MarkupParser.matchMarkup(MarkupParser.parse("позвони мама и Иван Петров"),
                grammar, null).markups.get("Contact");
        assertEquals("17", found.get(0).value.getAsString());
        assertEquals("Иван Петров", found.get(1).text);
        assertEquals("42", found.get(1).value.getAsString());
    }
}
