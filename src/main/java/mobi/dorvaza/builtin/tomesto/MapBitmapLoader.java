/*
 * Fetches a static map image over the network and decodes it into a Bitmap, packaged as a Callable
 * so it can run on an executor; any failure is printed and yields null instead of an exception.
 */
package mobi.dorvaza.builtin.tomesto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import mobi.dorvaza.builtin.places.StaticMapUrl;

final class MapBitmapLoader implements Callable<Bitmap> {

    final StaticMapUrl map;

    MapBitmapLoader(StaticMapUrl map) {
        this.map = map;
    }

    @Override
    public Bitmap call() {
        return loadBitmap();
    }


    public Bitmap loadBitmap() {
        Bitmap result = null;
        try {
            InputStream in = (InputStream) new URL(map.buildUrl()).getContent();
            try {
                result = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return result;
    }
}
