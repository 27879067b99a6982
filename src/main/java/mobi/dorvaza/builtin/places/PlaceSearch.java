/*
 * Queries the Google Places web service (text search, nearby search, details) and the app's own
 * /places/get API, and turns the JSON into Place objects. It then renders a place as a RemoteViews
 * info bubble, picks type icons, and composes short spoken descriptions. Every Places request goes
 * through one static HTTP client with 2 s connect and 4 s read timeouts, and each request holds
 * that client's lock, so requests run one at a time. fetchVendorDetails fills Place.vendorDetails,
 * which buildInfoBubble later reads to decide whether to show the order action. buildInfoBubble
 * makes blocking network calls for contacts, geocoding and the map picture.
 */
package mobi.dorvaza.builtin.places;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.builtin.navigation.AddressResolver;
import mobi.dorvaza.builtin.tomesto.TomestoAgent;
import mobi.dorvaza.format.AddressLookup;
import mobi.dorvaza.format.ApiRequest;
import mobi.dorvaza.format.AppLog;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSearch {

	/**
	 * Shared by every request in this class; each execute and the body read happen inside
	 * synchronized (httpClient).
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	/**
	 * Place types that make a place eligible for the vendor lookup in fetchVendorDetails.
	 */
	public static final String[] foodTypes = new String[] { "food", "restaurant" };
	/**
	 * Country codes for which buildInfoBubble chooses MapProvider.YANDEX; any other code, or a
	 * null code, gets GOOGLE.
	 */
	private static Set<String> yandexCountries = new HashSet<String>(Arrays.asList("RU", "UA", "BY", "KZ"));

	static {
		// Runs once when the class loads, so the 2000 ms connect and 4000 ms read timeouts apply
		// to every request made through httpClient.
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 2000);
		HttpConnectionParams.setSoTimeout(params, 4000);
	}

	/**
	 * Collects the groupId of each food-typed place, asks /places/get once for all of them, and
	 * attaches each returned record to the first place whose groupId equals its googleId. If two
	 * places share a groupId, only the earlier one receives the details because of the break, and
	 * places with no match keep their current vendorDetails. Network and JSON errors propagate to
	 * the caller.
	 */
	public static void fetchVendorDetails(Context context, List<Place> places) throws JSONException, IOException {
		if (places == null || places.isEmpty()) return;

		List<String> ids = new ArrayList<String>(places.size());
		for (Place place : places) {
			if (place.groupId != null && place.hasAnyType(foodTypes)) {
				ids.add(place.groupId);
			}
		}
		// No request is sent when no place qualifies.
		if (ids.isEmpty()) return;

		Uri uri = ApiRequest.buildApiUri(context, "/places/get", "id", ids);
		JSONArray array = ApiRequest.fetchJsonArray(uri);
		if (array.length() == 0) return;

		for (int i = 0; i < array.length(); i++) {
			Place.VendorDetails details = Place.VendorDetails.fromJson(array.getJSONObject(i));
			for (Place place : places) {
				if (details.googleId.equals(place.groupId)) {
					place.vendorDetails = details;
					break;
				}
			}
		}
	}

	/**
	 * Builds a textsearch URL from the query and language, adds types only when given, and sends
	 * location only when both coordinates are present. Radius is sent only together with location.
	 * Any exception during the request or the filtering yields null rather than an empty list.
	 */
	private static ArrayList<Place> textSearch(String query, String type, Double lat, Double lng, Integer radius, String language) {
		Uri.Builder builder = Uri
				.parse(AppConfig.getInstance().getServiceUrl(AppConfig.PLACES_API_URL, "https://maps.googleapis.com/maps/api/place/") + "textsearch/json?sensor=true&key=YOUR_PLACES_API_KEY").buildUpon();
		builder.appendQueryParameter("query", query);
		builder.appendQueryParameter("language", language);
		if (type != null) {
			builder.appendQueryParameter("types", type);
		}

		if (lat != null && lng != null) {
			// Double concatenation gives text such as "55.75,37.61".
			builder.appendQueryParameter("location", lat + "," + lng);

			if (radius != null) {
				builder.appendQueryParameter("radius", radius + "");
			}
		}

		String url = builder.build().toString();
		ArrayList<Place> places;
		try {
			places = executeSearch(url);
			// Filtering happens only when radius is exactly 5000 and there are at least two
			// results, so a single result is kept whatever its distance. For example, a place 5200
			// m away is removed, while one 4999 m away stays.
			if (5000 == radius && places.size() > 1) {
				Iterator<Place> iterator = places.iterator();
				while (iterator.hasNext()) {
					Place place = iterator.next();
					// Truncating to int means a distance of 5000.9 m becomes 5000 and passes the
					// check.
					int distance = (int) DistanceFormatter.distanceMeters(place.latitude, place.longitude, lat, lng);
					if (distance > radius) {
						iterator.remove();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			places = null;
		}
		return places;
	}

	/**
	 * Logs the URL, runs the GET, reads the whole body as a string, and hands the top-level JSON
	 * object to Place.listFromJson. IO and JSON errors propagate to the caller.
	 */
	private static ArrayList<Place> executeSearch(String url) throws IOException, JSONException {
		AppLog.debug(url);
		HttpGet get = new HttpGet(url);

		String respText;
		// The body is read inside the lock, so the next request on the shared client starts only
		// after this response has been consumed.
		synchronized (httpClient) {
			respText = EntityUtils.toString(httpClient.execute(get).getEntity());
		}
		JSONObject jsonResponse = new JSONObject(respText);
		return Place.listFromJson(jsonResponse);
	}

	/**
	 * The primitive arguments are boxed, so textSearch always receives coordinates and a radius
	 * and always sends location and radius.
	 */
	public static ArrayList<Place> searchPlaces(String query, String type, double lat, double lng, int radius, String language) {
		return textSearch(query, type, lat, lng, radius, language);
	}

	/**
	 * Runs a nearby search filtered by type. If that returns fewer than 10 places, it repeats the
	 * search without the type filter and keeps whichever list is longer. For example, 3 typed
	 * results and 20 untyped results return the 20; 3 typed and 2 untyped keep the 3. The caller's
	 * name goes into the query slot, so it is sent as keyword. An exception in either request
	 * returns null and discards any earlier results.
	 */
	public static ArrayList<Place> searchPlacesWithFallback(String name, String type, double lat, double lng, int radius, String rankBy,
			String language) {
		ArrayList<Place> places;
		try {
			String searchUrl = buildNearbySearchUrl(null, name, type, lat, lng, radius, rankBy, language);
			places = executeSearch(searchUrl);
			// The untyped retry runs for any count from 0 to 9.
			if (places == null || places.isEmpty() || places.size() < 10) {
				searchUrl = buildNearbySearchUrl(null, name, null, lat, lng, radius, rankBy, language);
				ArrayList<Place> morePlaces = executeSearch(searchUrl);
				if (morePlaces != null && morePlaces.size() > places.size()) {
					places = morePlaces;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			places = null;
		}
		return places;
	}

	/**
	 * Builds a nearbysearch URL. location, rankby and language are always appended; types, keyword
	 * and name are appended only when non-null.
	 */
	private static String buildNearbySearchUrl(
			String name,
			String query,
			String type,
			double lat,
			double lng,
			int radius,
			String rankBy,
			String language) {
		Uri.Builder b =
				Uri.parse(AppConfig.getInstance().getServiceUrl(AppConfig.PLACES_API_URL, "https://maps.googleapis.com/maps/api/place/") + "nearbysearch/json?sensor=true&key=YOUR_PLACES_API_KEY").buildUpon();
		b.appendQueryParameter("location", lat + "," + lng);
		b.appendQueryParameter("rankby", rankBy);
		b.appendQueryParameter("language", language);
		// Radius is sent only for prominence ranking; for any other rankBy value, such as
		// "distance", it is left out.
		if ("prominence".equals(rankBy)) {
			b.appendQueryParameter("radius", radius + "");
		}

		if (type != null) {
			b.appendQueryParameter("types", type);
		}
		if (query != null) {
			b.appendQueryParameter("keyword", query);
		}
		if (name != null) {
			b.appendQueryParameter("name", name);
		}
		return b.build().toString();
	}

	/**
	 * Requests details by reference and parses "result" into a Place, whose extra field receives
	 * the VendorInfo read from the same JSON. Returns null when the response has no result or when
	 * an IO or JSON error occurs.
	 */
	public static Place fetchPlaceDetails(String reference, String language) {
		Uri.Builder builder =
				Uri.parse(AppConfig.getInstance().getServiceUrl(AppConfig.PLACES_API_URL, "https://maps.googleapis.com/maps/api/place/") + "details/json?sensor=true&key=YOUR_PLACES_API_KEY").buildUpon();
		builder.appendQueryParameter("reference", reference);
		builder.appendQueryParameter("language", language);

		String url = builder.build().toString();

		HttpGet get = new HttpGet(url);
		Place place = null;
		String respText;
		try {
			synchronized (httpClient) {
				respText = EntityUtils.toString(httpClient.execute(get).getEntity());
			}
			JSONObject jsonResponse = new JSONObject(respText);
			if (jsonResponse.has("result")) {
				JSONObject json = jsonResponse.getJSONObject("result");
				place = Place.fromJson(json);
				place.extra = VendorInfo.fromJson(json);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return place;
	}

	/**
	 * Uses the same details endpoint, sending place.placeId as the reference parameter, and
	 * returns only the contact data. Returns null for a null place or placeId, a missing result,
	 * or an IO or JSON error.
	 */
	public static VendorInfo fetchPlaceContacts(Place place, String language) {
		VendorInfo info = null;

		if (place != null && place.placeId != null) {
			Uri.Builder builder =
					Uri.parse(AppConfig.getInstance().getServiceUrl(AppConfig.PLACES_API_URL, "https://maps.googleapis.com/maps/api/place/") + "details/json?sensor=true&key=YOUR_PLACES_API_KEY").buildUpon();
			builder.appendQueryParameter("reference", place.placeId);
			builder.appendQueryParameter("language", language);

			String url = builder.build().toString();

			HttpGet get = new HttpGet(url);
			String respText;
			try {
				synchronized (httpClient) {
					respText = EntityUtils.toString(httpClient.execute(get).getEntity());
				}
				JSONObject jsonResponse = new JSONObject(respText);
				if (jsonResponse.has("result")) {
					JSONObject json = jsonResponse.getJSONObject("result");
					info = VendorInfo.fromJson(json);
				}

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

	/**
	 * The first type that maps to a specific icon wins, so the order of types matters. For
	 * example, ["point_of_interest", "cafe", "clothing_store"] gives the restaurant icon. An empty
	 * type list gives ic_place_other.
	 */
	public static int iconForPlace(Place place) {
		int icon;
		for (String type : place.types) {
			icon = iconForType(type);
			if (icon != R.drawable.ic_place_other) {
				return icon;
			}
		}
		return R.drawable.ic_place_other;
	}

	/**
	 * Exact names are checked first, then substrings. "store" matches types such as clothing_store
	 * or convenience_store, and "movie" matches movie_theater.
	 */
	public static int iconForType(String type) {
		int icon;
		if ("bakery".equals(type) || "cafe".equals(type) || "food".equals(type) || "restaurant".equals(type)) {
			icon = R.drawable.ic_place_restaurant;
		} else if ("bank".equals(type)) {
			icon = R.drawable.ic_place_bank;
		} else if ("bar".equals(type) || "night_club".equals(type)) {
			icon = R.drawable.ic_place_bar;
		} else if (type.contains("store")) {
			icon = R.drawable.ic_place_shopping;
		} else if (type.contains("movie")) {
			icon = R.drawable.ic_place_cinema;
		} else {
			icon = R.drawable.ic_place_other;
		}
		return icon;
	}

	public static void setPlaceIcon(Place place, RemoteViews layout) {
		layout.setImageViewResource(R.id.type_icon, iconForPlace(place));
	}

	public static void setTypeIcon(String type, RemoteViews layout) {
		layout.setImageViewResource(R.id.type_icon, iconForType(type));
	}

	/**
	 * ctx is the Android Context, while the Uri named context is the base for the navigation and
	 * order request URIs. Each row is shown or hidden according to the data found, and a failure
	 * in the map step leaves the map empty without stopping the rest of the bubble.
	 */
	public static RemoteViews buildInfoBubble(Context ctx, Uri context, Place place, Location location, Integer zoom, boolean showContacts,
			boolean showNavigation, String language) {
		RemoteViews layout = new RemoteViews(ctx.getPackageName(), R.layout.bubble_place_info);

		// Contacts are fetched only when requested; otherwise the website and phone rows are
		// hidden.
		VendorInfo info = showContacts ? fetchPlaceContacts(place, language) : null;
		String url = info != null ? info.website : null;
		String phone = info != null ? info.phoneNumber : null;

		layout.setTextViewText(R.id.place_name, place.name);
		layout.setTextViewText(R.id.place_address, place.address);

		if (url != null && !url.equals("")) {
			layout.setViewVisibility(R.id.place_web_site, View.VISIBLE);
			layout.setTextViewText(R.id.place_web_site, url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			// All three PendingIntents use place.hashCode() as their request code with no flags.
			// They stay distinct because their actions or data differ.
			layout.setOnClickPendingIntent(R.id.place_web_site, PendingIntent.getActivity(ctx, place.hashCode(), intent, 0));
		} else {
			layout.setViewVisibility(R.id.place_web_site, View.GONE);
		}

		if (phone != null && !phone.equals("")) {
			layout.setViewVisibility(R.id.place_phones, View.VISIBLE);
			layout.setTextViewText(R.id.place_phones, phone);
			// ACTION_CALL places the call directly rather than opening the dialer, so the app
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + phone));
			layout.setOnClickPendingIntent(R.id.place_phones, PendingIntent.getActivity(ctx, place.hashCode(), intent, 0));
		} else {
			layout.setViewVisibility(R.id.place_phones, View.GONE);
		}

		if (location == null) {
			layout.setViewVisibility(R.id.place_distance, View.GONE);
		} else {
			layout.setViewVisibility(R.id.place_distance, View.VISIBLE);
			layout.setTextViewText(R.id.place_distance,
					DistanceFormatter.formatDistanceBetween(ctx, place.latitude, place.longitude, location.getLatitude(), location.getLongitude()));
		}

		// A missing rating shows five stars, and intValue truncates, so 3.7 becomes 3. The
		// drawable level is the rating times 1000, for example 3000.
		int rating = place.rating == null ? 5 : place.rating.intValue();
		layout.setInt(R.id.rating_stars, "setImageLevel", rating * 1000);

		String countryCode = place.countryCode;

		// Without a country code on the place, the address is geocoded and the first match's
		// country is used. A failure or no match leaves the code null, which selects GOOGLE.
		if (countryCode == null) {
			try {
				AddressLookup addressLookup = new AddressLookup(ctx);
				List<Address> addresses = addressLookup.searchAddresses(place.address);
				if (!addresses.isEmpty()) {
					countryCode = addresses.get(0).getCountryCode();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		MapProvider provider = yandexCountries.contains(countryCode) ? MapProvider.YANDEX : MapProvider.GOOGLE;

		try {
			Bitmap mapBitmap = fetchMapImage(ctx, place, provider, zoom);
			layout.setBitmap(R.id.map_image, "setImageBitmap", mapBitmap);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// zoom defaults to 17 when null.
			String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%s", place.latitude, place.longitude, zoom == null ? 17 : zoom, place.name);
			intent.setData(Uri.parse(uri));
			layout.setOnClickPendingIntent(R.id.map_image, PendingIntent.getActivity(ctx, place.hashCode(), intent, 0));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (showNavigation) {
			PendingRequest navIntent = AddressResolver.buildNavigationRequest(context, place);
			layout.setOnClickPendingIntent(R.id.navigate_to, navIntent.toPendingIntent(ctx));
		} else {
			layout.setViewVisibility(R.id.navigate_to, View.GONE);
		}

		// This block runs after the distance block and sets place_distance visibility again,
		// overriding the earlier choice: GONE when vendor details exist, VISIBLE otherwise.
		if (place.vendorDetails != null) {
			PendingRequest orderRequest = new PendingRequest(place.buildUri(context), TomestoAgent.class, R.id.cmd_tomesto_place, null);
			layout.setViewVisibility(R.id.vendor_action, View.VISIBLE);
			layout.setViewVisibility(R.id.place_distance, View.GONE);
			layout.setOnClickPendingIntent(R.id.vendor_action, orderRequest.toPendingIntent(ctx));
		} else {
			layout.setViewVisibility(R.id.vendor_action, View.GONE);
			layout.setViewVisibility(R.id.place_distance, View.VISIBLE);
		}

		setPlaceIcon(place, layout);

		return layout;
	}

	/**
	 * Passes no command, so the generic results phrasing is used.
	 */
	public static String describeNearbyPlaces(Context ctx, List<Place> places, Location location) {
		return describePlaces(ctx, places, location, null);
	}

	/**
	 * Width is the screen width minus 15 dp, capped at 650 px, and height is width divided by 2.2.
	 * For example, a 1080 px screen at density 3 gives min(650, 1035) = 650 by 295. A 480 px
	 * screen at density 1.5 gives 457 by 207. Zoom is sent only when positive.
	 */
	public static Bitmap fetchMapImage(Context context, Place place, MapProvider provider, Integer zoom) throws IOException {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		float padding = 15 * metrics.density;
		float imageWidth = Math.min(650, metrics.widthPixels - padding);
		int imageHeight = (int) (imageWidth / 2.2f);
		StaticMapUrl mapUrl = StaticMapUrl.create(place, (int) imageWidth, imageHeight);
		if (zoom != null && zoom > 0) {
			mapUrl = mapUrl.setZoom(zoom);
		}
		String url = mapUrl.buildUrl();
		InputStream in = (InputStream) new URL(url).getContent();
		try {
			// The stream is closed in finally whether decoding succeeds or throws; BitmapFactory
			// returns null for data it cannot decode.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
	}

	/**
	 * @param context
	 *            android application context
	 * @param places
	 *            list of places
	 * @param location
	 *            user location
	 * @return short speech description of places
	 */
	public static String describePlaces(Context context, List<Place> places, Location location, Token command) {
		// An empty list yields the not-found string.
		String text;
		if (places.isEmpty()) {
			text = context.getString(R.string.bubble_places_not_found);
		} else {
			text = null;

			// The store phrasing, which speaks the spoken PlaceName, is chosen only when the
			// command has both tokens and the type value is "store". Otherwise a random generic
			// phrase is used.
			if (command != null) {
				Token type = command.find("PlaceType");
				Token name = command.find("PlaceName");
				if (type != null && name != null) {
					if ("store".equals(type.getValue())) {
						text =
								SpeechAnnotations.pickRandomString(context.getResources(), R.array.speech_places_store, name.getSource());
					}
				}
			}

			if (text == null)
				text = SpeechAnnotations.pickRandomString(context.getResources(), R.array.speech_places_results);

			if (location != null) {
				// The first place in the list is the one described as nearest, with its name,
				// normalized address and distance.
				Place nearest = places.get(0);
				CharSequence distance =
						DistanceFormatter.formatDistanceBetween(context, location.getLatitude(), location.getLongitude(), nearest.latitude,
								nearest.longitude);
				text +=
						(" " + context
								.getString(R.string.speech_places_list_nearby, nearest.name, nearest.getNormalizedAddress(), distance));
			}
		}
		return text;
	}

	public static String describePlace(Context context, Place place, Location l) {
		String address = place.getNormalizedAddress();
		// The name is prefixed only when placeId is set and the address does not already contain
		// it. For example, name "Blue Door" with address "Blue Door, 5 Main St" gets no prefix.
		// The text always ends with ", ", followed by the distance phrase only when a location is
		// given.
		String text = (place.placeId != null && !place.address.contains(place.name) ? place.name + ", " : "") + address + ", ";
		if (l != null) {
			text +=
					context.getString(
							R.string.speech_places_distance,
							DistanceFormatter.formatDistanceBetween(context, l.getLatitude(), l.getLongitude(), place.latitude, place.longitude));
		}

		return text;
	}

	/**
	 * Wraps the place's URI in a PendingRequest for PlacesAgent under the itm_place id.
	 */
	public static PendingRequest placeRequest(Uri context, Place place) {
		Uri uri = place.buildUri(context);
		return new PendingRequest(uri, PlacesAgent.class, R.id.itm_place, null);
	}

}
