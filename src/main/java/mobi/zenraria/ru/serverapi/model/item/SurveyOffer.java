/*
 * Survey offer holding a name, URL and score. It reports reward type 1 and priority 1, and its
 * accessors only store and return the fields.
 */
package mobi.zenraria.ru.serverapi.model.item;

public class SurveyOffer extends OfferBase {
    private String  name;
    private String  url;
    private int     score;


    @Override
    public int getRewardType() {
        return 1;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
