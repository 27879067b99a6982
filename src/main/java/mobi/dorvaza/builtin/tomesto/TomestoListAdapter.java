/*
 * Supplies rows for a remote list of Tomesto venues as RemoteViews on the itm_place layout. Each
 * row shows name, address and a type icon, plus either a vendor action that sends a
 * cmd_tomesto_place request to TomestoAgent or a distance field. Tapping the row itself opens the
 * place through PlaceSearch. The list, uri and optional location are kept as given at
 * construction.
 */
package mobi.dorvaza.builtin.tomesto;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.client.content.RemoteListAgent;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

public class TomestoListAdapter extends RemoteListAgent.BaseRemoteListAdapter {
    private Context context;
    private ArrayList<Tomesto> tomestos;
    private Uri uri;
    /**
     * Device position; when null, the distance text is left unset.
     */
    private Location location;

    public TomestoListAdapter(Context context, Uri uri, ArrayList<Tomesto> tomestos, Location location) {
        super(context, R.layout.itm_place);
        this.context = context;
        this.uri = uri;
        this.tomestos = tomestos;
        this.location = location;
    }

    @Override
    public int getItemCount() {
        return tomestos.size();
    }

    @Override
    protected void fillHeaderView(RemoteViews remoteViews, int index) {
        Tomesto tomesto = tomestos.get(index);
        remoteViews.setTextViewText(R.id.place_name, tomesto.name);
        remoteViews.setTextViewText(R.id.place_address, tomesto.vendor.address);

        // With vendor details, the distance view is hidden and the vendor action is shown, so any
        // distance text set below stays invisible.
        if( tomesto.vendor != null ) {
            Uri openVendorUri = tomesto.toEntryJson().buildUri(uri);
            PendingRequest request = new PendingRequest(openVendorUri, TomestoAgent.class, R.id.cmd_tomesto_place, null);
            remoteViews.setViewVisibility(R.id.place_distance, View.GONE);
            remoteViews.setViewVisibility(R.id.vendor_action, View.VISIBLE);
            remoteViews.setOnClickPendingIntent(R.id.vendor_action, request.toPendingIntent(context));
        } else {
            remoteViews.setViewVisibility(R.id.place_distance, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.vendor_action, View.GONE);
        }

        // Distance runs from the venue's coordinates to the device location and is skipped when no
        // location is known.
        if( location != null ) {
            remoteViews.setTextViewText(R.id.place_distance, DistanceFormatter.formatDistanceBetween(context, tomesto.vendor.latitude, tomesto.vendor.longitude, location.getLatitude(), location.getLongitude()));
        }

        //Set icon
        PlaceSearch.setTypeIcon(tomesto.vendor.type, remoteViews);
    }

    @Override
    public PendingIntent getClickIntent(int index) {
        Tomesto tomesto = tomestos.get(index);
        // Row clicks use PlaceSearch's generic place request built from the venue's entry JSON,
        // separate from the vendor action button.
        return PlaceSearch.placeRequest(uri, tomesto.toEntryJson()).toPendingIntent(context);
    }
}
