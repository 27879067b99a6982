/*
 * Offer entry carrying a name, link, icon, label, hint and count. It reports reward type 2 and
 * priority 4 to code that handles OfferBase values generically. The fields are plain data stored
 * as given, with no checks.
 */
package mobi.zenraria.ru.serverapi.model.item;

public class ActionOffer extends OfferBase {
    private String  name;
    private String  link;
    private String  icon, label, hint;
    private int     count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getCount() {
        return count;
    }

    /**
     * Takes a boxed Integer that is unboxed into the int field, so passing null throws a
     * NullPointerException.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    @Override
    public int getRewardType() {
        return 2;
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
