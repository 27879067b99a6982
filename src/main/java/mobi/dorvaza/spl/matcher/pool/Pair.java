package mobi.dorvaza.spl.matcher.pool;

/**
 * Immutable pair; Markup.getMark pairs each mark with its index in the list of its type.
 */
public final class Pair<F, S> {
    public final F first;
    public final S second;

    /**
     * Fields are assigned as given; either may be null, and nothing here checks.
     */
    public Pair(F first, S second) {
        this.first = first;
        this.second = second;
    }
}
