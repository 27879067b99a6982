/*
 * Offer entry for a URL with a title, description and amount. It reports reward type 1 and
 * priority 0, the lowest priority value among the offer classes shown.
 */
package mobi.zenraria.ru.serverapi.model.item;

public class LinkOffer extends OfferBase {

    private String  url, title, description;
    /**
     * The amount is stored exactly as passed, with no range check.
     */
    private int     amount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int getRewardType() {
        return 1;
    }

    @Override
    public int getPriority() {
        return 0;
    }
}
