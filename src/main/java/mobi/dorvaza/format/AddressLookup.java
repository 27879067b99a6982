/*
 * Turns address text into Address objects and coordinates into a current address. With an English
 * locale it uses the platform Geocoder; otherwise it calls a configured HTTP geocoder through one
 * shared, lock-guarded client and parses its JSON. findAddressesNear resolves the current position
 * with reverseGeocode and then searches within that locality. The last reverse-geocoded address is
 * kept in a static field shared by all instances and reused when exactly the same coordinates are
 * asked for again.
 */
package mobi.dorvaza.format;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mobi.zenraria.ru.controller.AppConfig;

public class AddressLookup {

	/**
	 * Set only for English; null selects the HTTP path in searchAddresses and reverseGeocode.
	 */
	private Geocoder geocoder;

	private static Address lastAddress = null ;
	private final String language;

	/**
	 * Static, so every instance shares its connection settings; requests are serialized by
	 * synchronizing on it.
	 */
	private static DefaultHttpClient httpClient = new DefaultHttpClient();

	static {
		HttpParams params = httpClient.getParams();
		// Timeouts are in milliseconds: 2 s to connect, 4 s waiting for data.
		HttpConnectionParams.setConnectionTimeout(params, 2000);
		HttpConnectionParams.setSoTimeout(params, 4000);
	}

	public AddressLookup(Context ctx) {
		language = ctx.getResources().getConfiguration().locale.getLanguage();
		if (Locale.ENGLISH.getLanguage().equals(language)) {
			// для английского языка используем Geocoder
			geocoder = new Geocoder(ctx);
		}
	}

	/**
	 * Ищет адрес по строке
	 * @param location - текущее местоположение (если задано, поиск адреса будет выполнен в его окресности).
	 * @param query - строка с адресом
	 */
	public List<Address> findAddresses(final Location location, final String query) 
			throws Exception {
		// Without a location the query is searched as is, with no locality prefix.
		if (location==null) {
			return searchAddresses(query);	
		} else 
			return findAddressesNear(query, location.getLatitude(), location.getLongitude());
	}
	
	public List<Address> findAddressesNear(String query, final double latitude,
			final double longitude) throws Exception {
		Address cur = reverseGeocode(latitude, longitude);
		List<Address> list;
		// A null query returns just the current address.
		if (query==null) { 
			// выводим адрес текущей локации
			list = Collections.singletonList(cur);
		}
		else {
			// Prefixes the locality, so locality Moscow and query Tverskaya give
			// "Moscow,Tverskaya". If the first hit's address line equals the locality alone, the
			// search matched the city itself and is repeated without the prefix.
			list = searchAddresses(cur.getLocality() + "," + query);
			Address first = list.get(0);
			if (first.getAddressLine(0) != null && first.getAddressLine(0).equals(cur.getLocality()))
				// первый полученный адрес - это город
				list = searchAddresses(query);
		}
		return list;  
	}
	
	public List<Address> searchAddresses(String query) {
		try {
			
			List<Address> list = new ArrayList<Address>();
			
			if (geocoder!=null) {
				// ищем адреса с помощью геокодера
				list.addAll(geocoder.getFromLocationName(query, 10));
			} else {
				// ищем адреса через yandex API
				String url = AppConfig.getInstance().getGeocoderUrl() + "?format=json&geocode=" + 
						URLEncoder.encode(query, "UTF-8") +
						"&lang=" + language;
				HttpGet get = new HttpGet(url);
				
				AppLog.debug(url);
				
				String content;
				// Executing the request and reading the body both happen under the lock, so
				// another thread cannot start a request on the shared client before this response
				// is consumed.
				synchronized (httpClient) {
					HttpResponse response = httpClient.execute(get);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
						throw new Exception("Status code " + response.getStatusLine().getStatusCode());
					content = EntityUtils.toString(response.getEntity());
				}
				
				// Results sit under response.GeoObjectCollection.featureMember; a missing key
				// throws JSONException and goes to the catch.
				JSONObject json = new JSONObject(content)
					.getJSONObject("response")
					.getJSONObject("GeoObjectCollection");
				JSONArray results=json.getJSONArray("featureMember");
				int length=results.length();
				for (int i=0;i<length;i++) {
					JSONObject jsonAddress = results.getJSONObject(i);
					Address address = parseAddress(jsonAddress); 
					list.add(address);
				}
			}
			
			return list;
		} catch (Exception e) {
			// Rethrows the original exception, checked or not, without wrapping, so callers of
			// this non-throwing signature still see it.
			throw AddressLookup.<RuntimeException>sneakyThrow(e);
		}		
	}

	public Address reverseGeocode(Location location) throws Exception {
		return reverseGeocode(location.getLatitude(), location.getLongitude()); 
	}
	
	public Address reverseGeocode(mobi.dorvaza.client.model.Location location) throws Exception {
		return reverseGeocode(location.latitude, location.longitude);
	}
	
	public Address reverseGeocode(double latitude, double longitude) throws Exception {
		// A cache hit needs exact double equality with the last stored coordinates.
		if (lastAddress != null && lastAddress.getLatitude() == latitude &&
				lastAddress.getLongitude() == longitude)
			return lastAddress;
			
		List<Address> list;
		if (geocoder!=null) {
			list = geocoder.getFromLocation(latitude, longitude, 1);
		} else {
			// The HTTP path asks with longitude first, as "lon,lat".
			list = searchAddresses(longitude + "," + latitude);
		}
		
		if (!list.isEmpty()) {
			Address addr = list.get(0);
			// Replaces the found coordinates with the requested ones so the next identical request
			// hits the cache.
			addr.setLatitude(latitude);
			addr.setLongitude(longitude);
			lastAddress = addr; 
			return addr;
		} else
			throw new Exception("Can't obtain current location");
	}
	
	private Address parseAddress(JSONObject json) throws JSONException {
		String lat, lon;
		
		JSONObject geoObject = json.getJSONObject("GeoObject");
		
		JSONObject point = geoObject.getJSONObject("Point");
		String pointStr = point.getString("pos");
		// pos is "longitude latitude" separated by a space, so index 1 is latitude and index 0 is
		// longitude.
		String pointArr[] = pointStr.split(" ");
		lat = pointArr[1];
		lon = pointArr[0];
		
		geoObject=geoObject.getJSONObject("metaDataProperty").getJSONObject("GeocoderMetaData");
		geoObject=geoObject.getJSONObject("AddressDetails");
		
		String addressLine = null; 
		String countryName = null; 
		String countryCode = null; 
		String locality = null; 
		String thoroughfare = null;
		
		JSONObject countryJson=geoObject.getJSONObject("Country");
		if (countryJson.has("AddressLine"))
			addressLine = countryJson.getString("AddressLine");
		if (countryJson.has("CountryName"))
			countryName = countryJson.getString("CountryName");
		if (countryJson.has("CountryNameCode"))
			countryCode = countryJson.getString("CountryNameCode");
		
		// В ответе может быть либо Locality, либо AdministrativeArea->Locality,
		// либо AdministrativeArea->SubAdministrativeArea->Locality
		geoObject = countryJson; 
		if (geoObject.has("Locality")) 
			geoObject = geoObject.getJSONObject("Locality");
		else if (geoObject.has("AdministrativeArea")) {
			geoObject=geoObject.getJSONObject("AdministrativeArea");
			if (geoObject.has("Locality")) 
				geoObject = geoObject.getJSONObject("Locality");
			else if (geoObject.has("SubAdministrativeArea")) {
				geoObject=geoObject.getJSONObject("SubAdministrativeArea");
				if (geoObject.has("Locality"))
					geoObject=geoObject.getJSONObject("Locality");
				else
					geoObject = null;
			} else
				geoObject = null;
		} else
			geoObject = null;
		
		// When no Locality is found at any level, locality and thoroughfare stay null while the
		// country fields are still set.
		if (geoObject!=null) {
			if (geoObject.has("LocalityName")) 
				locality=geoObject.getString("LocalityName");
			if (geoObject.has("Thoroughfare")) {
				JSONObject tf = geoObject.getJSONObject("Thoroughfare");
				if (tf.has("ThoroughfareName"))  
					thoroughfare = tf.getString("ThoroughfareName");
			}
		}
		
		// Optional fields that are missing are stored as null.
		Address result = new Address(Locale.getDefault());
		result.setLatitude(Double.parseDouble(lat));
		result.setLongitude(Double.parseDouble(lon));
		result.setAddressLine(0, addressLine);
		result.setCountryName(countryName);
		result.setCountryCode(countryCode);
		result.setLocality(locality);
		result.setThoroughfare(thoroughfare);
		return result;
	}

	// пробрасывает проверяемое исключение без объявления в throws
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure the cast to T is unchecked and never fails, so the thrown value keeps
		// its real type. The RuntimeException return type lets callers write throw sneakyThrow(e)
		// to satisfy flow analysis.
		throw (T) thrown;
	}
}
