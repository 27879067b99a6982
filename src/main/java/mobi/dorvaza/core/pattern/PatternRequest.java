/*
 * Bundles a spec, its settings and its schema so that PatternCompiler.build takes them as one
 * argument.
 */
package mobi.dorvaza.core.pattern;

public class PatternRequest {
    public final PatternSpec pattern;
    public final PatternSettings settings;
    public final PatternSchema schema;

    public PatternRequest(PatternSpec pattern, PatternSettings settings,
                          PatternSchema schema) {
        this.pattern = pattern;
        this.settings = settings;
        this.schema = schema;
    }
}
