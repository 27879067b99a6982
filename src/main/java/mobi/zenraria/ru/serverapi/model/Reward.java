/*
 * Serializable reward record holding a title, a count and a points value on top of the shared
 * enabled flag and status kept by OfferBase.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class Reward extends OfferBase implements Serializable {
    private String  title;
    private int     count;
    private int points;


    public void setPoints(int point) {
        this.points = point;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
