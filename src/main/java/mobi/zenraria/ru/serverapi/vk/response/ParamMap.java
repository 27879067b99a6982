package mobi.zenraria.ru.serverapi.vk.response;

import java.util.TreeMap;

/**
 * TreeMap keeps the keys in natural String order, so iteration is sorted.
 */
public class ParamMap extends TreeMap<String, String> {

    public ParamMap() {
        super();
    }
}
