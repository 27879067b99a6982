/*
 * Hands out a MatchState through a single getter.
 */
package mobi.dorvaza.spl.matcher.strategy;

public interface MatchSupplier {
    public MatchState getState();
}
