/*
 * Key and value pair read from a VK error's request_params array.
 */
package mobi.zenraria.ru.serverapi.vk.response;

public class RequestParam {

    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Renders key=value, and a missing part prints as null, so key a with no value gives
        // a=null.
        buf.append(key).append("=").append(value);
        return buf.toString();
    }
}
