/*
 * Keeps downloaded poster images as files in the app's external cache directory and decodes them
 * into bitmaps. load maps a URI to a file path, downloads the file only when it is missing, then
 * decodes it; a download error gives null. Downloads run one at a time, because the HTTP client
 * and the copy buffer are static and shared. Each download is written to a temp file that is then
 * renamed into place.
 */
package mobi.dorvaza.builtin.cinema;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.dorvaza.format.AppLog;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PosterCache {
  private final Context context;
  private static final DefaultHttpClient httpClient = new DefaultHttpClient();
  /**
   * This buffer is touched only inside the static synchronized download, so one copy uses it at a
   * time.
   */
  private static final byte[] buffer = new byte[4096];

  public PosterCache(Context context) {
    this.context = context;
  }

  public Bitmap load(Uri uri) {
    final File cacheFile = cacheFileFor(uri);
    // An existing file is decoded without fetching again. Files reach the final path only through
    // the rename, so a present file is a finished download. BitmapFactory returns null for a file
    // it cannot decode.
    if (!cacheFile.exists()) {
      try {
        download(uri, cacheFile);
      } catch (IOException e) {
        return null;
      }
    }
    return BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
  }

  private File cacheFileFor(Uri uri) {
    // The path is cache dir / authority / URI path, with "@" and ":" rewritten, so "host:8080"
    // becomes the folder "host_port_8080". The query string is not part of the file name, so URIs
    // that differ only in their query share one file.
    final String authority = uri.getAuthority().replaceAll("@", "_at_").replaceAll(":", "_port_");
    final String path = uri.getPath();
    File cacheDir = context.getExternalCacheDir();
    File dir = new File(cacheDir, authority);
    return new File(dir, path);
  }

  private static synchronized void download(Uri uri, File outFile) throws IOException {
    AppLog.debug("Downloader: Started %s -> %s", uri, outFile);

    final File outputDir = outFile.getParentFile();
    if (!outputDir.exists() && !outputDir.mkdirs()) {
      throw new IOException(String.format("Cannot create directory %s", outputDir));
    }

    // Creating the temp file in the target directory keeps the final rename within one directory.
    final File tmpFile = File.createTempFile("downloader", null, outputDir);
    final HttpGet get = new HttpGet(uri.toString());
    final HttpResponse resp = httpClient.execute(get);
    // On any status other than 200, the request is aborted and the empty temp file is deleted
    // before the error is thrown.
    if (resp.getStatusLine().getStatusCode() != 200) {
      get.abort();
      tmpFile.delete();
      throw new IOException(String.format("Bad status %s", resp.getStatusLine()));
    }

    InputStream in = resp.getEntity().getContent();
    FileOutputStream out = new FileOutputStream(tmpFile);
    try {
      int count;
      while ((count = in.read(buffer)) != -1) {
        out.write(buffer, 0, count);
      }
    } finally {
      in.close();
      out.close();
    }

    if (!tmpFile.renameTo(outFile)) {
      throw new IOException(String.format("Cannot rename temp file %s to file %s", tmpFile, outFile));
    }
    AppLog.debug("Downloader: Finished %s -> %s", uri, outFile);
  }
}
