/*
 * Decodes the frames of one FrameSpec in turn into a Bitmap that RenderThread draws, and also
 * holds an optional background image. Frame names are listed once per frames URI, either from a
 * ZIP through ZipFrameCache or from app assets. Each loadNextFrame call decodes the name at
 * frameIndex and advances the index. setSpec and rewind move the position, and isLastFrame and
 * isNearEnd tell the caller when to switch clips. Where the platform allows, each decode writes
 * into the previous bitmap instead of allocating a new one.
 */
package mobi.zenraria.ru.animation;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.cache.FpsCounter;
import mobi.zenraria.ru.cache.ZipFrameCache;
import mobi.zenraria.ru.util.StreamUtils;

public class FrameLoader {
	
	private final Context context;
	private FrameSpec spec;
	
	private String configurationId;
	private Uri framesUri;
	private Uri loadedUri;
	
	/**
	 * Shared frame decode options: RGB_565 uses half the memory of ARGB_8888. On Honeycomb and
	 * later the bitmaps are mutable so they can serve as inBitmap for the next decode.
	 */
	private BitmapFactory.Options decodeOptions;
	private String[] frameNames;
	private int frameIndex;
	private Bitmap currentBitmap;
	private File backgroundFile;
	private Bitmap backgroundBitmap;
	/**
	 * Set by loadNextFrame once frameIndex reaches the last index, and cleared by rewind.
	 */
	private boolean lastFrame;
	
	private boolean reuseBitmap = true;

	public FrameLoader(final Context context, final FrameSpec initialSpec) {
		this.context = context;
		spec = initialSpec;
		configurationId = spec.getConfiguration();

		framesUri = spec.getFramesUri();
		this.decodeOptions = new BitmapFactory.Options();
		if (AssistantApplication.isHoneycomb() && reuseBitmap) {
			this.decodeOptions.inMutable = true;
			this.decodeOptions.inSampleSize = 1;
		}
		this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		this.decodeOptions.inDither = true;
	}

	/**
	 * Dropping currentBitmap makes the next decode allocate a fresh bitmap instead of writing into
	 * the one just shown, which RenderThread may still hold as previousBitmap for the cross-fade.
	 * A change of configuration also drops the background so it can be decoded again.
	 */
	public void setSpec(final FrameSpec newSpec) {
		currentBitmap = null;
		spec = newSpec;
		if (!configurationId.equals(spec.getConfiguration())) {
			clearBackground();
		}
		configurationId = spec.getConfiguration();
		framesUri = spec.getFramesUri();
		rewind();
	}
	
	public void release() {
	}
	
	public Bitmap getBitmap() {
		return currentBitmap;
	}
	
	@TargetApi(11)
	public void loadNextFrame() throws IOException {
		// Only a new frames URI relists the names and rereads the background. With the same URI
		// the list is kept, so a rewind alone restarts a clip cheaply.
		if (!framesUri.equals(loadedUri)) {
			loadedUri = framesUri;
			currentBitmap = null;
			try {
				frameNames = null;
				frameIndex = 0;
				lastFrame = false;
				listFrames();
			}
			catch (final IOException e) {
				// Forgetting the URI makes the next call retry the listing instead of decoding
				// with no names.
				loadedUri = null;
				throw e;
			}
			if (backgroundBitmap == null) {
				final File dir = spec.getDirectory();
				if (dir != null) {
					// The background is decoded only when the directory differs from the last one
					// decoded.
					if (backgroundFile == null || !backgroundFile.equals(dir)) {
						backgroundFile = dir;
						BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
						decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
						decodeOptions.inDither = true;
						backgroundBitmap = BitmapFactory.decodeFile(dir.getPath(), decodeOptions);
					}				
				} else {
					backgroundFile = null;							
				}
			}
		}
		// reuse the previous frame's bitmap memory where supported
		if (currentBitmap != null && AssistantApplication.isHoneycomb() && reuseBitmap) {
			decodeOptions.inBitmap = currentBitmap;											
		} else if (AssistantApplication.isHoneycomb()) {
			decodeOptions.inBitmap = null;
		}
		currentBitmap = decodeFrame(frameIndex, decodeOptions);
		frameIndex++;
		// Worked case with 3 names: decoding index 0 leaves frameIndex 1, and 1 < 2, so the flag
		// is false. Decoding index 1 leaves frameIndex 2, so the flag is true.
		lastFrame = frameIndex < frameNames.length - 1 ? false : true;
		if (AssistantApplication.debugMode) {
			FpsCounter.getInstance().onFrame();
		}
	}
	
	public Bitmap getBackground() {
		return backgroundBitmap;
	}

	public boolean isNearEnd() {
		// Also true before any listing. With 100 names it turns true once frameIndex reaches 76,
		// since 100 - 76 = 24.
		return frameNames == null || (frameNames.length - frameIndex < 25);
	}
	
	public synchronized void rewind() {
		lastFrame = false;
		frameIndex = 0;
	}
	
	public boolean isLastFrame() {
		return lastFrame;
	}
	
	public void clearBackground() {
		backgroundBitmap = null;
	}
	
	/**
	 * A file-scheme path carries the ZIP path and an entry filter split at '#'. An asset path
	 * loses its leading slash for AssetManager.list.
	 */
	private void listFrames() throws IOException {
		if (frameNames == null) {
			final String scheme = framesUri.getScheme();
			final String path = framesUri.getPath();
			if (scheme.equals("file")) {
				frameNames = ZipFrameCache.extractFrames(path);
			} else if (scheme.equals("asset")) {
				frameNames = context.getAssets().list(path.substring(1));
			} else {
				throw new UnsupportedOperationException("Cannot load from " + scheme);
			}
		}
	}
	
	private Uri frameUri(int frameIndex) {
		final Uri result = Uri.withAppendedPath(framesUri, frameNames[frameIndex]);
		return result;
	}
	
	/**
	 * The first try takes the cached memory copy when there is one. If decoding throws
	 * IllegalArgumentException, as BitmapFactory does when inBitmap cannot be reused, it retries
	 * without reuse and reads the entry from the ZIP.
	 */
	private Bitmap decodeFrame(int frameIndex, BitmapFactory.Options options) throws IOException {
		Bitmap bitmap = null;
		Uri uri = frameUri(frameIndex);
		if (uri != null) {
			try {
		    	bitmap = decodeUri(uri, options, true);
			}
			catch (final IllegalArgumentException iae) {
				options.inBitmap = null;
				bitmap = decodeUri(uri, options, false);				
			}
	    }
		return bitmap;
	}

	/**
	 * The stream and any ZipFile are both closed here whatever happens. The ZipFile is null when
	 * the data came from the memory cache.
	 */
	private Bitmap decodeUri(final Uri uri, final BitmapFactory.Options options, final boolean cacheOnly) throws IOException {
		InputStream input = null;
		ZipFile zip = null;
		try {
			final Pair<? extends InputStream, ZipFile> result = ZipFrameCache.openEntry(uri.getPath(), cacheOnly);
			input = result.first;
			zip = result.second;			
			return BitmapFactory.decodeStream(input, null, options);
		}		    		
		finally {
			if (zip != null) {
				try {
					zip.close();
				}
				catch (final IOException ioe) {
				}
			}
			StreamUtils.closeQuietly(input);
		}
	}	
}
