/*
 * Answers weather requests: it pulls date, condition and location tokens from the parsed request,
 * resolves the location, fetches a daily forecast over HTTP for one or more days, and replies with
 * RemoteViews plus spoken text. A single day gets a detailed card; a range gets a list whose
 * items, when clicked, return as an R.id.root command answered from the static pendingDays map
 * filled while the list was built. A condition in a cmd_weather request turns the answer into a
 * yes or no line followed by the forecast.
 */
package mobi.dorvaza.builtin.weather;

import android.content.Context;
import android.location.Address;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.dorvaza.builtin.weather.WeatherData.Conditions;
import mobi.dorvaza.client.model.City;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Location;
import mobi.dorvaza.client.resolvers.DateParser;
import mobi.dorvaza.client.resolvers.LocationParser;
import mobi.dorvaza.format.AddressLookup;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class WeatherAgent extends ConfigAwareAgent {

	/**
	 * Shared formatters: dateFormat produces the start and end query values, weekdayFormat the day
	 * names shown in the views.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat weekdayFormat = new SimpleDateFormat("EEEE");
	
	
	/**
	 * One client serves all forecast requests, with a 2000 ms connect timeout and a 4000 ms read
	 * timeout set in the static block below.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();
	static {
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 2000);
		HttpConnectionParams.setSoTimeout(params, 4000);
	}

	/**
	 * Maps an id of the form location_timestamp to the day data behind a range list item, so a
	 * later click can rebuild that day's card; buildPeriodViews adds entries and replyWithDay
	 * reads them.
	 */
	private static Map<String, WeatherDatePair> pendingDays = new HashMap<String, WeatherDatePair>();
	
	@Override
	protected void onCommand(Request request) {
		switch (request.getCommandId()) {
		case R.id.root: // user clicked on one of forecast period items
			replyWithDay(request);
			break;
		default:
			sendResult(request, request.getResponse(), request.getCommandId());
			break;
		}
	}

	@Override
	protected void onRequestResponse(Request request, Response response,
			int parserId) {

		// Without an active network no tokens are read and the reply is only the network error
		// text.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm.getActiveNetworkInfo() == null) {
			request.respond((Object) getString(R.string.bubble_error_network));
		} else { // we've got internet, continue

			// preprocess request
			boolean doNotOverwriteLocation = true;
			// cmd_weather is the only parser id that passes the three labels to putNulls for slot
			// 0 and sets doNotOverwriteLocation to false; for it, tokens missing from the parse
			// tree are not taken from the request extras, and a condition token produces a yes or
			// no answer.
			switch (parserId) {
			case R.id.cmd_weather:
				String[] labels = new String[] { "Date", "Condition", "Location" };
				response.putNulls(0, labels);
				doNotOverwriteLocation = false;
				break;
			}
			
			// fill data from response
			fillResponse(request, response, doNotOverwriteLocation);
		}
	}

	/**
	 * Answers a click on a range list item: the command URI's query is the pendingDays key built
	 * in buildPeriodViews, and a key with no entry gets the service error text instead of a card.
	 */
	private void replyWithDay(Request request) {
		Response response = request.getResponse();
		Uri uri = request.getUri();
		String id = uri.getQuery();
		WeatherDatePair pendingDay = pendingDays.get(id);
		if (pendingDay == null) {
			response.setPayload(getText(R.string.error_service));
			request.respond(response);
			return;
		}
		RemoteViews views = buildSingleDayViews(pendingDay.current, pendingDay.previous, pendingDay.date);
		response.setPayload(views);
		request.respond(response);
	}

	/**
	 * Collects tokens, fills argument bundle slot 0, resolves location and date span, fetches the
	 * forecast and responds. When doNotOverwriteLocation is true, a condition or date token absent
	 * from the parse tree falls back to the one in request extras, but only tokens found in the
	 * tree are copied into the arguments.
	 */
	private void fillResponse(Request request, Response response, boolean doNotOverwriteLocation) {
		Bundle arguments = response.getOrCreateBundle(0);
		
		Token root = request.getRootToken();
		
		// extract condition
		Token conditionToken = root.find("Condition");
		if (conditionToken == null && doNotOverwriteLocation) {
			conditionToken = request.getExtras().getParcelable("Condition");
		} else if (conditionToken != null) {
			arguments.putParcelable("Condition", conditionToken);
		}
		
		// extract date token
		Token dateToken = root.find("Date");
		if (dateToken == null && doNotOverwriteLocation) {
			dateToken = request.getExtras().getParcelable("Date");
		} else if (dateToken != null) {
			arguments.putParcelable("Date", dateToken);
		}
		
		// extract location token
		Token locationToken = root.find("Location");
		if (locationToken == null && doNotOverwriteLocation) {
			locationToken = request.getExtras().getParcelable("Location");
		}

		// resolve token into location
		mobi.dorvaza.client.model.Location modelLocation = LocationParser.getInstance().parseLocationFromRequest(locationToken, request);
		
		if (modelLocation == null) { // failed to resolve location
			response.setPayload(getText(R.string.location_not_found));
			request.respond(response);
		} else {
			
			// location resolving succeeded; produce answer
			if (locationToken != null) { // put location to the response if not omitted
				// Also stored at response slot 7 under the same key, and this applies to a
				// location token taken from the extras too.
				arguments.putParcelable("Location", locationToken);				
				response.putParcelable(7, "Location", locationToken);
			}
			Date date = DateParser.getInstance().parse(dateToken);
			if (date == null) date = new Date(); // if date is omitted - it means it is today
					
			Calendar start = date.getCalendar();
			Calendar end = date.getCalendar();
					
			// Ranges over 10 days are refused; a range of one day or less becomes its start day
			// plus the next day; otherwise the end is the start plus daysUntil minus 1, so 5 days ends 4
			// days after the start.
			if (date.isRange()) { // specified some range
				int daysUntil = date.daysUntil();
				if (daysUntil > 10) {
					response.setPayload(getText(R.string.bubble_weather_wrong_period));
					request.respond(response);
					return;
				} else if (daysUntil <= 1) { // short range: treat as the start day and the next day
					date = new Date(start.getTimeInMillis()); // start day
					end.add(Calendar.DAY_OF_MONTH, 1);
				} else {
					end.add(Calendar.DAY_OF_MONTH, daysUntil - 1);
				}
			} else if (date.isToday()) { // for today, also request tomorrow
				// Example: a request for today asks for today and tomorrow, so the single-day card
				// has a second day to draw day periods from once today's have passed.
				end.add(Calendar.DAY_OF_MONTH, 1); // tomorrow
			}
			try {
				List<WeatherData> data = fetchWeatherData(modelLocation.latitude, modelLocation.longitude, start, end);
				if (data.isEmpty()) { // got some problems from service
					response.setPayload(getText(R.string.bubble_weather_wrong_period));
				} else {
					// get location for labeling, increasing precision if we have city
					String locality = null;
					// A City already carries its name; any other location is reverse-geocoded, and
					// when no locality comes back the per-day labels are left as parsed.
					if (modelLocation instanceof City) {
						City city = (City) modelLocation;
						locality = city.name;
					} else {
						Address address = new AddressLookup(this).reverseGeocode(modelLocation);
						locality = address != null ? address.getLocality() : null;
					}
					if (locality != null) {
						for (WeatherData weather : data) {
							weather.location = locality;
						}
					}
					String spokenText;
					// A range is spoken as a summary of all fetched days; a single day speaks only
					// the first entry, even when tomorrow was fetched as well.
					if (date.isRange()) {
						// formatting spoken text for range
						spokenText = WeatherFormatter.getRangeForecastText(this, data);
					} else {
						// formatting spoken text for day
						spokenText = WeatherFormatter.getDayForecastText(this, data.get(0));
					}
										
					RemoteViews views = buildViews(data, date, response);					
					// The plain forecast is used when there is no condition or the request is not
					// a cmd_weather one; otherwise two payloads go out, first the yes or no line,
					// then the same forecast.
					if (conditionToken == null || doNotOverwriteLocation) { // set main answer
						response.setPayload(new Utterance(views, spokenText));
					} else { // set yes/no answer
						boolean result;
						
						// Only the first child token's name is used as the condition; for a range,
						// yes means at least one day matches.
						String conditionName = conditionToken.getToken(0).getName();
						if (date.isRange()) {
							result = WeatherFormatter.anyMatchesCondition(conditionName, data);
						} else {
							result = WeatherFormatter.matchesCondition(conditionName, data.get(0));
						}
						
						response.setPayloads(new Object[] {
								result ? getText(R.string.bubble_weather_condition_yes)
										: getText(R.string.bubble_weather_condition_no),
										
								new Utterance(views, spokenText) });
					}
				}
			} catch (Exception e) {
				// Any failure while fetching, parsing, geocoding or formatting becomes the service
				// error text, and the response is still sent below.
				e.printStackTrace();
				response.setPayload(getText(R.string.error_service));
			}
			request.respond(response);
		}
	}

	private RemoteViews buildViews(List<WeatherData> data, Date date, Response response) {
		// A range gets the list; a single day uses the second fetched day as fallback, or the
		// first one again when only one day came back.
		if (date.isRange()) {
			return buildPeriodViews(data, date, response);
		} else {
			return buildSingleDayViews(data.get(0), data.size() > 1 ? data.get(1) : data.get(0), date);
		}
	}

	/**
	 * Fills the header from current, then one cell per DayPeriod. A period whose conditions are
	 * missing or stamped before the requested date's timestamp is taken from previous when
	 * previous has that period; otherwise the past value stays. If a period still has nothing, the
	 * day row is hidden, the empty label shown and the loop stops, leaving later cells unset.
	 */
	private RemoteViews buildSingleDayViews(WeatherData current, WeatherData previous, Date date) {
		Calendar calendar = date.getCalendar();
		long timestamp = calendar.getTimeInMillis();
		
		RemoteViews compact = new RemoteViews(getPackageName(), R.layout.bubble_weather_single_day);
		fillCurrentConditions(compact, current, calendar);
		for (DayPeriod period : DayPeriod.values()) {
			Conditions conditions = current.getConditions(period);
			if (conditions == null || conditions.date < timestamp) { //if there are no conditions fits or they are from the past
				Conditions alternativeConditions = previous.getConditions(period);
				if (alternativeConditions != null) conditions = alternativeConditions; // choose next day
			}
			if (conditions != null) {
				setConditionCell(compact, period.iconRes, period.tempRes, conditions, ForecastLayout.MediumDay);
			} else { // if all else failed - hide everything and show empty label
				compact.setViewVisibility(R.id.days, View.GONE);
				compact.setViewVisibility(android.R.id.empty, View.VISIBLE);
				break;
			}
		}
		return compact;
	}

	/**
	 * Builds one list item per fetched day under the first day's location label, each preceded by
	 * a divider, so three days give three dividers and three items. Each item's click sends an
	 * R.id.root command carrying a location_timestamp id registered in pendingDays for
	 * replyWithDay.
	 */
	private RemoteViews buildPeriodViews(List<WeatherData> data, Date date, Response response) {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.bubble_weather_period_container);
		final RemoteViews divider = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);
		
		views.setTextViewText(R.id.city_name, data.get(0).location);
		for (int i = 0; i < data.size(); i++) {
			views.addView(R.id.content, divider);
			RemoteViews entryViews = new RemoteViews(getPackageName(), R.layout.bubble_weather_period_item);
			
			WeatherData weather = data.get(i);
			java.util.Date time = new java.util.Date(weather.date);
			
			Locale locale = getResources().getConfiguration().locale;

			// set date and temperature
			entryViews.setTextViewText(R.id.date, DateFormats.dayMonthFormat.format(time));
			entryViews.setTextViewText(R.id.temp_high, String.format("%+d°", WeatherFormatter.convertTemperature(weather.maxTemp, locale)));
			entryViews.setTextViewText(R.id.temp_low, String.format("%+d°", WeatherFormatter.convertTemperature(weather.minTemp, locale)));

			// set weather icon
			int condition = WeatherFormatter.getIcon(weather.conditionCode, ForecastLayout.MediumList);
			entryViews.setInt(R.id.weather_icon, "setBackgroundResource", condition);
			entryViews.setTextViewText(R.id.week_day, DateFormats.capitalize(weekdayFormat.format(time)));

			String id = weather.location + "_" + weather.date;
			Date dime = new Date(weather.date);
			WeatherData actualWeather = weather;
			// When today is the first item and more days were fetched, the pair's fallback is the
			// next day, matching how a single today request picks its second day.
			if (dime.isToday() && i == 0 && data.size() > 1) {
				actualWeather = data.get(i+1);
			}
			WeatherDatePair weatherDatePair = new WeatherDatePair(weather, actualWeather, dime);
			pendingDays.put(id, weatherDatePair);
			entryViews.setOnClickPendingIntent(R.id.root, response.createCommand(R.id.root, id).toPendingIntent(this));
			views.addView(R.id.content, entryViews);
		}
		return views;
	}

	/**
	 * Temperature is converted for the current locale; weekday and short date come from the
	 * requested calendar, not the forecast's own date. Precipitation and wind rows show only for
	 * values above zero, and zero or less hides both icon and value.
	 */
	private void fillCurrentConditions(RemoteViews currentLayout, WeatherData current, Calendar calendar) {
		// set city and temperature
		currentLayout.setTextViewText(R.id.city_name, current.location);
		currentLayout.setTextViewText(R.id.temp, String.format("%+d°", WeatherFormatter.convertTemperature(current.getTemperature(),
				getResources().getConfiguration().locale)));

		// resolve icon, set weekday and date
		int weatherIcon = WeatherFormatter.getIcon(current.conditionCode, ForecastLayout.BigDay);
		currentLayout.setTextViewText(R.id.week_day, DateFormats.capitalize(weekdayFormat.format(calendar.getTime())));
		currentLayout.setTextViewText(R.id.date, DateFormats.shortDateFormat.format(calendar.getTime()));

		// precipitation chance and wind speed
		if (current.precipChance > 0) {
			currentLayout.setViewVisibility(R.id.precipitation_icon, View.VISIBLE);
			currentLayout.setViewVisibility(R.id.precipitation_value, View.VISIBLE);
			currentLayout.setTextViewText(R.id.precipitation_value,
					current.precipChance + "%");
		} else {
			currentLayout.setViewVisibility(R.id.precipitation_icon, View.GONE);
			currentLayout.setViewVisibility(R.id.precipitation_value, View.GONE);
		}
		if (current.getWindSpeed() > 0.0f) {
			currentLayout.setViewVisibility(R.id.wind_speed_icon, View.VISIBLE);
			currentLayout.setViewVisibility(R.id.wind_speed_value, View.VISIBLE);
			currentLayout.setTextViewText(R.id.wind_speed_value, getString(
					R.string.wind_speed_fmt, current.getWindSpeed()));
		} else {
			currentLayout.setViewVisibility(R.id.wind_speed_icon, View.GONE);
			currentLayout.setViewVisibility(R.id.wind_speed_value, View.GONE);
		}
		currentLayout.setInt(R.id.weather_icon, "setBackgroundResource",
				weatherIcon);
	}

	private void setConditionCell(RemoteViews currentLayout, int dayPicId,
			int dayTempId, Conditions dayWeather, ForecastLayout layout) {
		// A null conditions value leaves the cell as the layout defines it.
		if (dayWeather != null) {
			int weatherIcon = WeatherFormatter.getIcon(dayWeather.conditionCode, layout);

			currentLayout.setTextViewText(dayTempId, String.format("%+d°", 
					WeatherFormatter.convertTemperature(dayWeather.temperature, getResources().getConfiguration().locale)));
			currentLayout.setInt(dayPicId, "setBackgroundResource", weatherIcon);
		}
	}

	/**
	 * Requests the forecast for the coordinates between two yyyy-MM-dd dates, sent as ll, start
	 * and end query parameters on the configured weather URL; a null end sends an empty end value.
	 * Network and JSON errors propagate to the caller, which turns them into the service error
	 * text.
	 */
	private List<WeatherData> fetchWeatherData(double lat, double lon, Calendar calendar, Calendar calendarEnd) throws Exception {
		List<WeatherData> data = new ArrayList<WeatherData>();
		String start;
		String end;

		start = dateFormat.format(calendar.getTime());
		end = calendarEnd == null ? "" : dateFormat.format(calendarEnd.getTime());

		// building request URI
		String url;
		Uri.Builder builder = Uri.parse(AppConfig.getInstance().getWeatherUrl()).buildUpon();
		builder.appendQueryParameter("ll", lat + "," + lon);
		builder.appendQueryParameter("start", start);
		builder.appendQueryParameter("end", end);
		url = builder.build().toString();

		HttpGet get = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(get);
		// Any status other than 200 returns an empty list, not an exception; its body is consumed so
		// that the shared client's connection is free for the next request.
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			JSONArray jsonArray = new JSONArray(EntityUtils.toString(httpResponse.getEntity()));
			data.addAll(WeatherData.listFromJson(jsonArray));
		} else {
			EntityUtils.consume(httpResponse.getEntity());
		}

		return data;
	}
}
