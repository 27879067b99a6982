/*
 * Touch coordinates plus a reference point; action starts at -1.
 */
package mobi.zenraria.ru.util;

public class TouchEvent
{
    public int action = -1;
    public float x, y, refX, refY;

    public TouchEvent(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
