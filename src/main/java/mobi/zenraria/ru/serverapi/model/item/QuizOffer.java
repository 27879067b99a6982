/*
 * Quiz offer with a label, hint, count and level. It reports reward type 1 and priority 2.
 */
package mobi.zenraria.ru.serverapi.model.item;

public class QuizOffer extends OfferBase {
    private String label;
    private String hint;
    private int count;
    private int level;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the hint, so the message and the hint are the same text, and setting the hint
     * changes both.
     */
    public String getMessage() {
        return getHint();
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getRewardType() {
        return 1;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
