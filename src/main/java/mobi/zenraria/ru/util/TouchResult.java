package mobi.zenraria.ru.util;

public class TouchResult
{
    // 0 up, 1 move, 2 cancel, 3 down left of the reference point, 4 other down, -1 unclassified
    public int kind;
    /**
     * "unknown" when no zone matched.
     */
    public String bodyPart;
}
