/*
 * Pairs a "group/value" tag string with a weight that SelectionManager adds to a spec's score when
 * the spec carries exactly that tag.
 */
package mobi.zenraria.ru.animation;

public class WeightedTag {

    final String tag;
    final float weight;

    public  WeightedTag(String tag, float weight) {
        this.tag = tag;
        this.weight = weight;
    }

    public boolean matches(String candidate) {
        return tag.equals(candidate);
    }

    public String getTag() {
        return tag;
    }

    public static String buildTag(int tag, String value) {
        return String.format("%s/%s", groupName(tag), value);
    }

    /**
     * Tag 2 maps to action, 3 to position, and 1 or any other number to configuration.
     */
    public static String groupName(int tag) {
        String name;
        switch (tag) {
            case 2:
                name = "action";
                break;
            case 3:
                name = "position";
                break;
            default:
                name = "configuration";
        }
        return name;
    }

}
