package mobi.dorvaza.builtin.navigation;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.format.AddressLookup;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

/**
 * Резолвер адресов для {@link NavigationAgent}a
 */
public class AddressResolver {

    /**
     * Shared by every caller; the first Context passed to getInstance fixes the geocoder and
     * search language for the rest of the process.
     */
    private static AddressResolver instance;

    private final AddressLookup geocoder;
    private final String language;

    private AddressResolver(Context context) {
        geocoder = new AddressLookup(context);
        // Only the language code of the locale at creation time is kept; a later locale change is
        // not picked up.
        language = context.getResources().getConfiguration().locale.getLanguage();
    }

    public static synchronized AddressResolver getInstance(Context context) {
        if(instance == null) {
            instance = new AddressResolver(context);
        }
        return instance;
    }

    /**
     * Tries the geocoder first and falls back to place search only when it gives nothing. Returns
     * null when both find nothing, so callers must check for null as well as empty.
     */
    public List<Address> searchAddresses(String address, Location searchCenter) {
        List<Address> addresses = null;
        try {
            addresses = geocoder.findAddresses(searchCenter, address);
        }
        catch(Exception e) {
            // Any geocoder failure is treated the same as finding no address, so the place search
            // still runs.
            e.printStackTrace();
        }

        if((addresses == null || addresses.isEmpty()) && searchCenter != null) {
            // Fallback search radius is 25000, passed as is to PlaceSearch. Place search needs a
            // center, so it is skipped when searchCenter is null.
            List<Place> places = PlaceSearch.searchPlaces(
                    address,
                    null,
                    searchCenter.getLatitude(),
                    searchCenter.getLongitude(),
                    25000, language);

            if(places != null && !places.isEmpty()) {
                if(addresses == null) {
                    // Reuses the geocoder's empty list when it returned one and allocates a new
                    // list only when it returned null.
                    addresses = new ArrayList<Address>();
                }
                for(Place place : places) {
                    addresses.add(place.toAddress());
                }
            }
        }
        return addresses;
    }

    /**
     * Поиск адреса с названием <code>address</code>
     * @param address Запрашиваемый адрес
     * @param searchCenter Точка к которой происходит "привязка" при поиске.
     * @return Первый подходящий адрес из списка или <code>null</code> если ничего не нашел
     */
    public Address findAddress(String address, Location searchCenter) {
        List<Address> addresses = searchAddresses(address, searchCenter);
        // Takes the first result in search order, with no ranking by distance.
        return (addresses != null && !addresses.isEmpty()) ? addresses.get(0) : null;
    }

    /**
     * Найти в текущем радисе поиска адрес, находящийся ближе всего к точке поиска
     * @param address Запрашиваемый адрес
     * @param searchCenter Точка к которой происходит "привязка" при поиске
     * @return Найденный адрес или <code>null</code> если список адресов пустой.
     */
    public Address findNearestAddress(String address, Location searchCenter) {
        Address  nearestAddress = null;
        List<Address> addresses = searchAddresses(address, searchCenter);
        if(addresses != null && !addresses.isEmpty()) {
            if(searchCenter != null) {
                // The 0 is only a placeholder; the first candidate always wins because
                // nearestAddress is still null then.
                float nearestDistance = 0;
                Address addr;
                for(Address candidate : addresses) {
                    float distance = DistanceFormatter.distanceMeters(
                            searchCenter.getLatitude(),
                            searchCenter.getLongitude(),
                            candidate.getLatitude(),
                            candidate.getLongitude());
                    // Strict less-than keeps the earliest candidate when two are equally distant.
                    if(nearestAddress == null || distance < nearestDistance) {
                        addr = candidate;
                        nearestDistance = distance;
                    }
                    else {
                        addr = nearestAddress;
                    }
                    nearestAddress = addr;
                }
            }
            else {
                // Without a center there is no distance, so the first result is used.
                // searchAddresses skips place search without a center, so these results come
                // from the geocoder.
                nearestAddress = addresses.get(0);
            }
        }
        return nearestAddress;
    }

    /**
     * Builds a request that NavigationAgent handles as the navigate-to command. The place's
     * address and coordinates travel as the address, lat and lng query parameters.
     */
    public static PendingRequest buildNavigationRequest(Uri baseUri, Place place) {
        Uri uri =  baseUri.buildUpon()
                .appendQueryParameter("address", place.address)
                .appendQueryParameter("lat",  place.latitude + "")
                .appendQueryParameter("lng", place.longitude + "")
                .build();

        return new PendingRequest(uri, NavigationAgent.class, R.id.cmd_navigate_to, null);
    }
}
