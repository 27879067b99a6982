/*
 * Answers place-related commands: searching places near a location, showing one place, a city or a
 * street. onCommand rejects the request when no network is active and otherwise calls sendResult.
 * onRequestResponse then dispatches on the command id to one of four handlers. Each handler
 * resolves a location from the query's Location token or the location cookie, and asks PlaceSearch
 * or AddressLookup for results. It replies with an error string, one info bubble with spoken text,
 * or a remote list. A list carries its places and the cookie location in a Bundle that
 * createAdapter later unpacks into a PlacesListAdapter.
 */
package mobi.dorvaza.builtin.places;

import android.location.Address;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareRemoteListAgent;
import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.client.resolvers.LocationParser;
import mobi.dorvaza.format.AddressLookup;
import mobi.dorvaza.format.AppLog;
import mobi.zenraria.game.android.ru.R;

public class PlacesAgent extends ConfigAwareRemoteListAgent {

    @Override
    protected void onCommand(Request coreRequest) {
        // Only a missing active network is rejected here; a network that is present but not yet
        // connected passes this check.
        ConnectivityManager cnm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo nwi = cnm.getActiveNetworkInfo();
        if (nwi == null) {
            coreRequest.sendResponse(getString(R.string.bubble_error_network));
            return;
        }

        coreRequest.getCommand();
        sendResult(coreRequest, null, 0);
    }

    @Override
    protected void onRequestResponse(Request coreRequest, Response result, int requestCode) {
        int command = coreRequest.getCommand();
        // Command ids not listed here fall through silently, and no response is sent for them.
        switch (command) {
            case R.id.cmd_places_search:
                searchPlaces(coreRequest);
                break;

            case R.id.itm_place:
                showPlace(coreRequest);
                break;
            case R.id.cmd_places_city:
                showLocation(coreRequest);
                break;

            case R.id.cmd_places_street:
                searchStreet(coreRequest);
                break;
        }
    }

    @Override
    protected RemoteListAdapter createAdapter(Uri uri, Bundle parameters) {
        ArrayList<Place> places = parameters.getParcelableArrayList("PLACES");
        Location location = parameters.getParcelable("mobi.dorvaza.cookie.LOCATION");
        return new PlacesListAdapter(this, uri, places, location);
    }

    /**
     * Turns the location parsed from the query into a Place and answers with an info bubble and a
     * spoken description, or with a do-not-understand message when nothing parses.
     */
    private void showLocation(Request request) {
        Response response = request.createResponse();

        Token tLocation = request.getQuery().find("Location");
        Location currentLocation = (Location) request.getCookie("mobi.dorvaza.cookie.LOCATION");

        mobi.dorvaza.client.model.Location location = LocationParser.getInstance().parseLocationFromRequest(tLocation, request);
        // The original token is attached only when it exists and also parsed, whereas searchStreet
        // attaches it whenever it exists.
        if (tLocation != null && location != null) {
            response.putParcelable(7, "Location", tLocation);
        }

        if (location == null) {
            response.setPayload(getString(R.string.bubble_builtin_do_not_understand));
        } else {
            Place place = new Place(location);

            Locale locale = getResources().getConfiguration().locale;
            // Passes 10 where the street and place bubbles pass 16, and false where showPlace and
            // searchPlaces pass true; the device language picks the bubble's text language.
            RemoteViews remoteViews = PlaceSearch.buildInfoBubble(this, response.getUri(), place, currentLocation, 10, false, true, locale.getLanguage());
            String voice = PlaceSearch.describePlace(this, place, currentLocation);
            response.setPayload(new Utterance(remoteViews, voice));
        }
        request.sendResponse(response);
    }

    /**
     * Finds addresses for a spoken street name and answers with a bubble, a list or a not-found
     * message depending on how many match.
     */
    private void searchStreet(Request request) {
        Response response = request.createResponse();

        Token query = request.getQuery();
        Token tStreet = query.find("StreetName");
        Token tLocation = query.find("Location");

        if (tLocation != null) {
            response.putParcelable(7, "Location", tLocation);
        }

        Location currentLocation = (Location) request.getCookie("mobi.dorvaza.cookie.LOCATION");
        mobi.dorvaza.client.model.Location location = LocationParser.getInstance().parseLocationFromRequest(tLocation, request);

        final String streetName = tStreet.getSource();

        try {
            List<Address> addresses;
            AddressLookup lookup = new AddressLookup(this);
            // A parsed location with a name searches the text "name,street", e.g. "Kazan,Baumana";
            // one with only coordinates searches near them; with no parsed location the search
            // runs around the cookie location.
            if (location != null) {
                if (location.name != null) {
                    addresses = lookup.searchAddresses(location.name + "," + streetName);
                } else {
                    addresses = lookup.findAddressesNear(streetName, location.latitude, location.longitude);
                }
            } else {
                addresses = lookup.findAddresses(currentLocation, streetName);
            }


            // Zero matches give a not-found message, exactly one gives an info bubble, and several
            // give a list with a nearby-places description.
            if (addresses.isEmpty()) {
                response.setPayload(getString(R.string.bubble_places_not_found));
            } else if (addresses.size() == 1) {
                Place place = new Place(addresses.get(0));

                Locale locale = getResources().getConfiguration().locale;
                RemoteViews remoteViews = PlaceSearch.buildInfoBubble(this, response.getUri(), place, currentLocation, 16, false, true, locale.getLanguage());
                String voice = PlaceSearch.describePlace(this, place, currentLocation);

                response.setPayload(new Utterance(remoteViews, voice));
            } else {
                ArrayList<Place> places = new ArrayList<>(addresses.size());
                for (Address address : addresses) {
                    places.add(new Place(address));
                }
                RemoteListView remoteView = buildPlaceList(places, currentLocation, response);
                String voice = PlaceSearch.describeNearbyPlaces(this, places, currentLocation);

                response.setPayload(new Utterance(remoteView, voice));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            response.setPayload(getString(R.string.error_service));
        }
        request.sendResponse(response);
    }

    /**
     * With an "id" query parameter the place's details are fetched in the device language.
     * Otherwise the place is rebuilt from "name", "address" and "ll", where ll is "lat,lng"; for
     * example, "55.75,37.61" gives latitude 55.75 and longitude 37.61.
     */
    private void showPlace(Request coreRequest) {
        final Uri uri = coreRequest.getUri();
        String placeId = uri.getQueryParameter("id");
        final Place place;
        if (placeId != null) {
            Locale locale = getResources().getConfiguration().locale;
            place = PlaceSearch.fetchPlaceDetails(placeId, locale.getLanguage());
        } else {
            String name = coreRequest.getUri().getQueryParameter("name");
            String address = coreRequest.getUri().getQueryParameter("address");
            String[] coords = coreRequest.getUri().getQueryParameter("ll").split(",");
            double latitude = Double.parseDouble(coords[0]);
            double longitude = Double.parseDouble(coords[1]);
            place = new Place(null, null, name, address, latitude, longitude, null);
        }

        // Only the id branch can yield null here, and that ends the request with a service error.
        if (place == null) {
            coreRequest.sendResponse(getString(R.string.error_service));
            return;
        }

        // Vendor details come from the same URI in both branches and overwrite whatever value the
        // place held before.
        place.vendorDetails = Place.VendorDetails.fromUri(uri);

        Response response = coreRequest.createResponse();
        final Location current = (Location) coreRequest.getCookie("mobi.dorvaza.cookie.LOCATION");

        Locale locale = getResources().getConfiguration().locale;
        RemoteViews remoteViews = PlaceSearch.buildInfoBubble(this, response.getUri(), place, current, 16, true, true, locale.getLanguage());
        String voice = PlaceSearch.describePlace(this, place, current);
        response.setPayload(new Utterance(remoteViews, voice));

        coreRequest.sendResponse(response);
    }

    private void searchPlaces(Request coreRequest) {
        Token query = coreRequest.getQuery();
        Token tType = query.find("PlaceType");
        Token tName = query.find("PlaceName");
        Token tDistance = query.find("PlaceDistance");
        Token tPoint = query.find("PlacePoint");
        Token tLocation = query.find("Location");

        // placeType is the name of the first child of the PlaceType token. radius is 5000 whenever
        // any distance was spoken and 25000 otherwise, whatever the spoken distance was.
        String placeType = tType != null ? tType.getToken(0).getName() : null;
        String name = tName != null ? tName.getSource() : null;
        int radius = (tDistance != null) ? 5000 : 25000;
        // With no name, the type's value is used, or its spoken source if it has no value. With a
        // name and a type whose first child has no value, that child's source is prefixed; e.g.
        // "cafe" and "Pushkin" give "cafe Pushkin".
        if ((name == null) || (name.length() == 0)) {
            if (tType != null) {
                if (tType.getValue() != null) {
                    name = tType.getValue();
                } else {
                    name = tType.getSource();
                }
            }
        } else if ((tType != null) && (tType.getToken(0).getValue()) == null) {
            name = tType.getToken(0).getSource() + " " + name;
        }

        // A spoken reference point is appended after a space and also switches the search strategy
        // below.
        if (tPoint != null) {
            name += " " + tPoint.getSource();
        }

        Location currentLocation = (Location) coreRequest.getCookie("mobi.dorvaza.cookie.LOCATION");
        mobi.dorvaza.client.model.Location location = LocationParser.getInstance().parseLocationFromRequest(tLocation, coreRequest);

        // Without a resolvable location no search is attempted and a location-not-found message is
        // sent.
        if (location == null) {
            coreRequest.sendResponse(getString(R.string.location_not_found));
            return;
        }

        Response response = coreRequest.createResponse();
        if (tLocation != null) {
            response.putParcelable(7, "Location", tLocation);
        }

        ArrayList<Place> places = null;

        Locale locale = getResources().getConfiguration().locale;
        String lang = locale.getLanguage();

        // Point queries skip the distance-ranked search with fallback. The plain search runs for
        // them, and also whenever the first search returns null or an empty list.
        if (tPoint == null) {
            places = PlaceSearch.searchPlacesWithFallback(name, placeType, location.latitude, location.longitude, radius, "distance", lang);
        }

        if (places == null || places.isEmpty()) {
            places = PlaceSearch.searchPlaces(name, placeType, location.latitude, location.longitude, radius, lang);
        }

        // null is treated as a service failure and an empty list as no match; a single hit gets a
        // bubble and more get a list.
        if (places == null) {
            response.setPayload(getString(R.string.error_service));
        } else if (places.isEmpty()) {
            response.setPayload(getString(R.string.bubble_places_not_found));
        } else if (places.size() == 1) {
            Place place = places.get(0);

            RemoteViews remoteViews = PlaceSearch.buildInfoBubble(this, response.getUri(), place, currentLocation, 16, true, true, lang);
            String voice = PlaceSearch.describePlace(this, place, currentLocation);

            response.setPayload(new Utterance(remoteViews, voice));
        } else {
            // Vendor details are best effort: a failure is only logged and the list is still built
            // and sent.
            try {
                PlaceSearch.fetchVendorDetails(this, places);
            } catch (Exception ex) {
                AppLog.error("Can't populate vendor details", ex);
            }
            RemoteListView remoteView = buildPlaceList(places, currentLocation, response);
            String voice = PlaceSearch.describePlaces(this, places, currentLocation, query);
            response.setPayload(new Utterance(remoteView, voice));
        }

        coreRequest.sendResponse(response);
    }

    /**
     * Stores the places and the user's location for createAdapter and attaches the list layout; a
     * null location leaves every row without distance text.
     */
    private RemoteListView buildPlaceList(ArrayList<Place> places, Location location, Response response) {
        Bundle parameters = new Bundle();
        parameters.putParcelableArrayList("PLACES", places);
        parameters.putParcelable("mobi.dorvaza.cookie.LOCATION", location);

        RemoteListView remoteView = listViewFor(response, parameters);
        remoteView.setViews(new RemoteViews(getPackageName(), R.layout.bubble_place_list));
        return remoteView;
    }
}
