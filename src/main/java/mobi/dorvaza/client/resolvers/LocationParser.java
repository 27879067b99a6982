/*
 * Resolves a location subtree to a Location. The device location stored in the bundle is the
 * starting value, and the token's first child can override it. The request variant reads that
 * bundle from the request's cookies. parseLocation uses an empty bundle and so has no default.
 */
package mobi.dorvaza.client.resolvers;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.City;
import mobi.dorvaza.client.model.CityParser;
import mobi.dorvaza.client.model.Location;

public final class LocationParser implements TokenParser {

	private static final LocationParser INSTANCE = new LocationParser();
	private static CityParser cityFinder = new CityParser();
	
	@Override
	public Object parse(Token token) {
		return parseLocation(token);
	}
	
	private LocationParser() {
	}
	
	public static LocationParser getInstance() {
		return INSTANCE;
	}

	public Location parseLocation(Token token) {
		return parseLocationFromBundle(token, Bundle.EMPTY);
	}
	
	public Location parseLocationFromRequest(Token token, Request request) {
		return parseLocationFromBundle(token, request.getCookies());
	}

	private Location parseLocationFromBundle(Token token, Bundle bundle) {
		
		Location result = null;
		
		// the device location passed along in the bundle is the default
		
		Parcelable gpsLocationParcel = bundle.getParcelable("mobi.dorvaza.cookie.LOCATION");
		if (gpsLocationParcel != null) {
			result = new Location((android.location.Location)gpsLocationParcel);
		}
		
		if (token != null) {
			
			// Only the first child decides the kind of location.
			token = token.getToken(0);
			
			if ("CityLocation".equals(token.getName())) {
				
				// An unknown city keeps the default location rather than clearing it.
				City city = findCity(token.find("City"));
				if (city != null) {
					result = city;
				}
				
			} else if ("Here".equals(token.getName())) {
			} else if ("There".equals(token.getName())) {
				// A stored destination is itself a token and is resolved instead. A destination
				// that is again There is not followed, which prevents endless recursion, and the
				// result is then null.
				Parcelable destination = bundle.getParcelable("Location");
				if (destination != null) {
					Token destinationToken = (Token)destination;
					if (!"There".equals(destinationToken.getName())) {
						return parseLocationFromBundle(destinationToken, bundle);
					}
				}
				result = null;
			} else if ("Point".equals(token.getName())) {
				// A point ignores the default and is parsed from the token's value.
				return Location.parse(token.getValue());
			} else {
				result = null;
			}
		}
		
		return result;
	}
	
	private City findCity(Token token) {
		ArrayList<City> list = cityFinder.parseTokenList(token);
		// The first city in natural sort order wins, and an empty list gives null.
		Collections.sort(list);
		return list.isEmpty()? null : list.get(0);
	}

}
