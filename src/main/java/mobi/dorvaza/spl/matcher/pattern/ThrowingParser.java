/*
 * Subclass of the generated PatternParser that throws a PatternParseException with the pattern
 * text wherever the parser would emit an error message.
 */
package mobi.dorvaza.spl.matcher.pattern;

import mobi.dorvaza.spl.matcher.parser.PatternParser;
import org.antlr.runtime.TokenStream;

class ThrowingParser extends PatternParser {
    final PatternCompiler builder2;
    final String source;

    ThrowingParser(PatternCompiler builder, TokenStream input, String source) {
        super(input);
        this.builder2 = builder;
        this.source = source;
    }

    @Override
    public void emitErrorMessage(String msg) {
        throw new PatternParseException(source, msg);

    }
}
