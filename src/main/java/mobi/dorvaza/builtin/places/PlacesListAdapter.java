/*
 * Fills each row of a remote place list from the Place list given to the constructor, using the
 * itm_place row layout. Each row shows the place's name and address, then either a vendor button
 * or a distance from the stored location. For places with vendor details, the button sends a
 * TomestoAgent request built from the place's own URI. Tapping the row itself sends the request
 * made by PlaceSearch.placeRequest. The item count is the size of that same list.
 */
package mobi.dorvaza.builtin.places;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.builtin.tomesto.TomestoAgent;
import mobi.dorvaza.client.content.RemoteListAgent.BaseRemoteListAdapter;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

public class PlacesListAdapter extends BaseRemoteListAdapter {
    private Context context;
    private Uri uri;
    private ArrayList<Place> places;
    private Location location;

    public PlacesListAdapter(Context context, Uri uri, ArrayList<Place> places, Location location) {
        super(context, R.layout.itm_place);
        this.context = context;
        this.uri = uri;
        this.places = places;
        this.location = location;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    @Override
    protected void fillHeaderView(RemoteViews remoteViews, int index) {

        Place place = places.get(index);

        remoteViews.setTextViewText(R.id.place_name, place.name);
        remoteViews.setTextViewText(R.id.place_address, place.address);

        // Vendor rows hide the distance field and show the vendor button, and other rows do the
        // reverse, so each row shows exactly one of the two.
        if (place.vendorDetails != null) {
            Uri vendorUri = place.buildUri(uri);
            PendingRequest request = new PendingRequest(vendorUri, TomestoAgent.class, R.id.cmd_tomesto_place, null);

            remoteViews.setViewVisibility(R.id.place_distance, View.GONE);
            remoteViews.setViewVisibility(R.id.vendor_action, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.vendor_action, request.getPendingIntent(context));
        } else {
            remoteViews.setViewVisibility(R.id.place_distance, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vendor_action, View.GONE);
        }

        // The distance text is written only when a location was supplied, and it is written even
        // on vendor rows, where the field is hidden.
        if (location != null) {
            double placeLatitude = place.latitude;
            double placeLongitude = place.longitude;

            double currentLatitude = location.getLatitude();
            double currentLongitude = location.getLongitude();
            remoteViews.setTextViewText(R.id.place_distance, DistanceFormatter.formatDistanceBetween(context, placeLatitude, placeLongitude, currentLatitude, currentLongitude));
        }

        PlaceSearch.setPlaceIcon(place, remoteViews);
    }

    /**
     * The tapped index points into the same list, so it must be below getItemCount().
     */
    @Override
    public PendingIntent getClickIntent(int index) {
        Place selectedPlace = places.get(index);
        PendingRequest pendingRequest = PlaceSearch.placeRequest(uri, selectedPlace);
        return pendingRequest.getPendingIntent(context);
    }

}
