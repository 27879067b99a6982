/*
 * Stand-in for the weather forecast service of WeatherAgent (GET ?ll=<lat>,<lon>&start=&end=, dates
 * yyyy-MM-dd), served by GameServer under /weather/. It answers one element per asked day for the
 * place of stubs/resources/gameserver/weather.json nearest to ll, the day's weather taken from
 * that place's list by the day of the year.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public class WeatherApi {

    private static final String[] PERIODS = {"03:00", "09:00", "15:00", "21:00"};

    private final JsonArray places = GameServer.read("weather.json").getAsJsonArray("places");

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        String[] ll = params.get("ll").split(",");
        JsonObject place = GeocoderApi.nearest(places, Double.parseDouble(ll[0]), Double.parseDouble(ll[1]));
        JsonArray reply = new JsonArray();
        LocalDate end = LocalDate.parse(params.get("end"));
        for (LocalDate day = LocalDate.parse(params.get("start")); !day.isAfter(end); day = day.plusDays(1)) {
            reply.add(forecast(place, day));
        }
        GameServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject forecast(JsonObject place, LocalDate day) {
        JsonArray days = place.getAsJsonArray("days");
        JsonObject weather = days.get(day.getDayOfYear() % days.size()).getAsJsonObject();
        JsonObject result = new JsonObject();
        result.addProperty("locationName", place.get("name").getAsString());
        result.addProperty("date", millis(day, "00:00"));
        for (String key : new String[] {"tn", "tx", "s", "pr", "wsx", "pp", "tp"}) {
            result.add(key, weather.get(key));
        }
        JsonArray conditions = new JsonArray();
        JsonArray temperatures = weather.getAsJsonArray("t");
        for (int i = 0; i < PERIODS.length; i++) {
            JsonObject period = new JsonObject();
            period.addProperty("date", millis(day, PERIODS[i]));
            period.add("t", temperatures.get(i));
            period.add("s", weather.get("s"));
            period.add("ws", weather.get("wsx"));
            period.addProperty("wn", "С");
            period.addProperty("rh", 70);
            period.add("ap", weather.get("pr"));
            period.addProperty("formattedDateTime", day.format(DateTimeFormatter.ISO_LOCAL_DATE) + " " + PERIODS[i]);
            conditions.add(period);
        }
        result.add("conditions", conditions);
        if (day.equals(LocalDate.now())) {
            result.add("cc", conditions.get(2));
        }
        return result;
    }

    private static long millis(LocalDate day, String time) {
        return day.atTime(java.time.LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
