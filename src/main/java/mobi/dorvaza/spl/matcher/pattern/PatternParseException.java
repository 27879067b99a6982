/*
 * Unchecked exception whose message quotes the pattern text, carrying either a cause or a reason
 * string.
 */
package mobi.dorvaza.spl.matcher.pattern;

public class PatternParseException extends RuntimeException {
    public PatternParseException(String source, Throwable r) {
        super("can not parse pattern: '" + source + "'", r);
    }

    public PatternParseException(String source, String reason) {
        super("can not parse pattern: '" + source + "', because of " + reason);
    }
}
