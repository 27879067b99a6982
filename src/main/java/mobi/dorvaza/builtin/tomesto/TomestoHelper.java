/*
 * Backs restaurant search and booking. searchTomestos finds venues through the app's API,
 * optionally recentred on the first place that matches a text query. buildBookingViews renders an
 * order as RemoteViews with a map downloaded while it waits; its controls open editor activities
 * or send approve and cancel requests to TomestoAgent. bookTomesto posts the reservation as JSON
 * to the reservation service and then reports it to the app's API. The static HTTP client serves
 * bookTomesto, and the single-thread executor serves the map downloads.
 */
package mobi.dorvaza.builtin.tomesto;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.SneakyThrows;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.builtin.places.StaticMapUrl;
import mobi.dorvaza.builtin.tomesto.activities.TomestoCounterActivity;
import mobi.dorvaza.builtin.tomesto.activities.TomestoDateActivity;
import mobi.dorvaza.builtin.tomesto.activities.TomestoTextActivity;
import mobi.dorvaza.builtin.tomesto.activities.TomestoTimeActivity;
import mobi.dorvaza.format.ApiRequest;
import mobi.dorvaza.format.AppLog;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Location;
import mobi.dorvaza.client.model.Time;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TomestoHelper {

    /**
     * Shared by every bookTomesto call.
     */
    private static DefaultHttpClient httpClient = new DefaultHttpClient();
    /**
     * One worker thread for map downloads; because buildBookingViews waits for each result,
     * downloads run one at a time.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();


    /**
     * With a non-empty query, the query is wrapped in a localized template and searched through
     * PlaceSearch around the given location, and the first hit replaces that location, so the
     * restaurant search is centred on the matched place. If the query finds nothing, an empty list
     * is returned without calling the API.
     */
    public static List<Tomesto> searchTomestos(Context context, String query, Location location, int radius) throws JSONException, IOException {

        if (query!=null && query.length()>0) {
            // The UI locale's language code is passed on to the place search.
            String language = context.getResources().getConfiguration().locale.getLanguage();
            ArrayList<Place> points = PlaceSearch.searchPlaces(context.getString(R.string.tomesto_query, query), null, location.latitude, location.longitude, radius, language);
            if (points.isEmpty())
                return Collections.emptyList();
            else {
                Place center = points.get(0);
                location = new Location(center.latitude, center.longitude);
            }
        }

        // Asks the app's API for restaurants around the original or replaced coordinates within
        // the same radius.
        JSONArray tomestoJsons = ApiRequest.fetchJsonArray(
                ApiRequest.buildApiUri(context, "/places/search",
                        "t", "restaurant",
                        "ll", location.toCoordinateString(),
                        "r", radius)
        );

        if (tomestoJsons.length() == 0) {
            return Collections.emptyList();
        }

        ArrayList<Tomesto> tomestos = new ArrayList<Tomesto>(tomestoJsons.length());
        for (int i = 0; i < tomestoJsons.length(); i++) {
            JSONObject json = tomestoJsons.getJSONObject(i);
            try {
                // A malformed entry is logged and dropped instead of aborting the list, so the
                // result can be shorter than the JSON array.
                Tomesto tomesto = Tomesto.parse(json);
                tomestos.add(tomesto);
            } catch (JSONException e) {
                AppLog.terminalError("Can't parse tomesto json", e);
            }
        }
        return tomestos;
    }

    /**
     * Blocks the calling thread until the map download finishes or fails. As a side effect, a
     * non-empty name and phone are saved to the tomesto_preferences store.
     */
    public static RemoteViews buildBookingViews(Context context, Tomesto.Order order, Session session, Uri uri, ResultReceiver receiver) {
        RemoteViews r = new RemoteViews(context.getPackageName(), R.layout.bubble_tomesto_booking);

        //Check credentials
        boolean isNotFilled = false;
        // A field counts as filled only when it is non-empty; commit writes the value
        // synchronously before the views are built.
        if (!TextUtils.isEmpty(order.guestName)) {
            context.getSharedPreferences("tomesto_preferences",Context.MODE_PRIVATE)
                    .edit().putString("tomesto_name",order.guestName).commit();
            r.setInt(R.id.order_name, "setHintTextColor", 0xFF0000);
        } else {
            isNotFilled = true;
        }
        if (!TextUtils.isEmpty(order.phone)) {
            context.getSharedPreferences("tomesto_preferences",Context.MODE_PRIVATE)
                    .edit().putString("tomesto_phone",order.phone).commit();
            r.setInt(R.id.order_phone, "setHintTextColor", 0xFF0000);
        } else {
            isNotFilled = true;
        }

        double lat = order.tomesto.vendor.latitude;
        double lon = order.tomesto.vendor.longitude;

        Place place = new Place(new Location(lat, lon));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics  = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Map width is the screen width minus 15dp, capped at 650 px. For example, a 1080 px
        // screen at density 3 gives 1080 - 45 = 1035, which is capped to 650.
        float padding = metrics.density*15;
        final float maxMapWidth = 650f;
        final float mapWidth = Math.min(maxMapWidth, metrics.widthPixels - padding);

        r.setTextViewText(R.id.place_name, order.tomesto.name);
        r.setTextViewText(R.id.order_date, order.date.format2("dd MMMM"));
        r.setTextViewText(R.id.order_time, order.time.toString());
        r.setTextViewText(R.id.order_phone, order.phone);
        r.setTextViewText(R.id.order_count, context.getResources().getQuantityString(R.plurals.persons, order.persons, order.persons));
        r.setTextViewText(R.id.order_name, order.guestName);

        // Height is width / 2.2 truncated, so a 650 px map is 295 px tall.
        StaticMapUrl url = StaticMapUrl.create(place, (int) mapWidth, (int) (mapWidth/2.2f));

        Bitmap bmp = null;
        try {
            // get() waits for the loader, which returns null on any error, so bmp may be null when
            // handed to setImageBitmap.
            bmp = executor.submit(new MapBitmapLoader(url)).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        r.setBitmap(R.id.place_map, "setImageBitmap", bmp);

        // Opens a maps app at zoom 17 on the venue. Locale.ENGLISH keeps '.' as the decimal
        // separator in the coordinates, which a comma-decimal locale would replace.
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                Locale.ENGLISH,
                "geo:%f,%f?z=%d&q=%s",
                place.latitude,
                place.longitude, 17, place.name)));
        r.setOnClickPendingIntent(R.id.place_map, PendingIntent.getActivity(context, place.hashCode(), mapIntent, 0));

        Intent dateIntent = createActivityIntent(context, TomestoDateActivity.class, order,session, uri, receiver);
        // Request codes come from the clock, but the date, time, name and counter intents target
        // different activity classes, so they stay distinct PendingIntents even when codes
        // coincide; FLAG_UPDATE_CURRENT refreshes their extras with the current order.
        r.setOnClickPendingIntent(R.id.order_date, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), dateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent timeIntent = createActivityIntent(context, TomestoTimeActivity.class, order, session, uri, receiver);
        r.setOnClickPendingIntent(R.id.order_time, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), timeIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent textIntent = createActivityIntent(context, TomestoTextActivity.class, order, session, uri, receiver);
        r.setOnClickPendingIntent(R.id.order_name_layout, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), textIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent counterIntent = createActivityIntent(context, TomestoCounterActivity.class, order, session, uri, receiver);
        r.setOnClickPendingIntent(R.id.order_persons, PendingIntent.getActivity(context, (int) System.currentTimeMillis(), counterIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent phoneIntent = createActivityIntent(context, TomestoTextActivity.class, order, session, uri, receiver);
        phoneIntent.putExtra("phone",true);
        // The phone screen is the name screen's activity, so its request code differs by one: with
        // the same code both fields would share one PendingIntent with the phone's extras.
        r.setOnClickPendingIntent(R.id.order_phone_layout, PendingIntent.getActivity(context, (int) System.currentTimeMillis() + 1, phoneIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Both requests carry the order's booking parameters appended to the uri and go to
        // TomestoAgent, told apart by command id.
        PendingRequest send = new PendingRequest(order.appendBookingParams(uri), TomestoAgent.class, R.id.cmd_approve, null);
        PendingRequest cancel = new PendingRequest(order.appendBookingParams(uri), TomestoAgent.class, R.id.cmd_cancel, null);

        // Unless both name and phone are filled, the book button gets no click action and a notice
        // is shown; cancel is wired in either case.
        if (isNotFilled) {
            r.setViewVisibility(R.id.booking_required, View.VISIBLE);
        } else {
            r.setOnClickPendingIntent(R.id.btn_book, send.toPendingIntent(context, 0));
        }
        r.setOnClickPendingIntent(R.id.btn_cancel, cancel.toPendingIntent(context, 1));

        return r;
    }

    /**
     * Builds an explicit intent for the given editor activity, carrying the session, source uri,
     * order and result receiver under fixed extra keys.
     */
    private static Intent createActivityIntent(Context context, Class c, Tomesto.Order order,Session session,Uri uri,ResultReceiver receiver) {
        Intent intent = new Intent(context, c);
        intent.putExtra("session",session);
        intent.putExtra("uri",uri);
        intent.putExtra("order", order);
        intent.putExtra("result_receiver",receiver);
        return intent;
    }

    @SneakyThrows
    public static String  bookTomesto(Context context, String placeId, int persons, long date, String guestName, String guestPhone) {

        // Both come from the same millisecond timestamp, so date and time describe one instant.
        Date preferredDate = new Date(date);
        Time preferredTime = new Time(date);

        JSONObject json = new JSONObject();
        JSONObject res = new JSONObject();
        res.put("affiliate_id","YOUR_AFFILIATE_ID");
        res.put("place_id", placeId);
        res.put("guests_count", persons);
        res.put("name",guestName);
        res.put("phone", guestPhone);
        res.put("visit_date(1i)",""+preferredDate.year);
        // The +1 turns the model's month into the value sent, for example 2 becomes 3.
        res.put("visit_date(2i)",""+(preferredDate.month+1));
        res.put("visit_date(3i)",""+preferredDate.day);
        res.put("visit_date(4i)",""+preferredTime.hour);
        res.put("visit_date(5i)",""+preferredTime.minute);
        // Keys 1i to 6i split the visit time into year, month, day, hour, minute and second, with
        // seconds fixed at 00.
        res.put("visit_date(6i)","00");

        json.put("reservation",res);

        String data = json.toString();
        AppLog.debug("Book data: %s", data);

        HttpPost post = new HttpPost(AppConfig.getInstance().getServiceUrl(AppConfig.TOMESTO_URL, "https://spb.tomesto.ru") + "/reservations?format=json");
        post.setHeader("Content-Type", "application/json");
        post.setEntity(new StringEntity(data, HTTP.UTF_8));
        HttpResponse response = httpClient.execute(post);
        int statusCode = response.getStatusLine().getStatusCode();
        String responseData = EntityUtils.toString(response.getEntity());

        // Only 201 counts as success. A 422 response carries a JSON body whose message becomes the
        // exception text; any other status puts the code and raw body in the text, for example
        // "Wrong status code from ToMesto 500: ...".
        if (statusCode!=201) {
            String errorString;
            if(statusCode==422) {
                errorString = new JSONObject(responseData).getString("message");
            } else {
                errorString = String.format("Wrong status code from ToMesto %s: %s", statusCode, responseData);
            }
            throw new Exception(errorString);
        }

        JSONObject r = new JSONObject(responseData);
        String message =  r.getString("message");
        String id = r.getString("id");

        // Reports the booking with the returned id to the app's API. An IOException here is only
        // logged, so the caller still gets the reservation message.
        try {
            ApiRequest.fetchResponse(ApiRequest.buildApiUri(context, "/places/book", "vn", "tomesto", "place", placeId, "name", guestName, "phone", guestPhone, "id", id));
        } catch (IOException ignored) {
            AppLog.error("Can't book tomesto place", ignored);
        }

        return message;

    }

}
