package mobi.zenraria.ru.serverapi.model;

/**
 * A dance as the dance screen opens it: alias, images and the media versions.
 */
public interface ITool {
    /**
     * Dance implements these, and its getAlias returns the title.
     */
    String getImageUrl();

    String getAlias();

    String getFooterText();

    String getBannerUrl();
}
