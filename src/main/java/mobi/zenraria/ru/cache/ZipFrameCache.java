/*
 * Keeps the frame images of one ZIP archive in memory files and opens single entries either from
 * that cache or from the archive. Paths take the form zip path, '#', then an entry suffix. Cache
 * keys are the frames folder's '#' path plus '/' and the base name, which match the paths
 * FrameLoader builds for each frame. extractFrames fills the cache and lists frame names,
 * openEntry reads them, and clear releases everything; all three lock on the class.
 */
package mobi.zenraria.ru.cache;

import android.os.MemoryFile;
import android.text.TextUtils;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class ZipFrameCache {
	/**
	 * Owns each MemoryFile until clear closes it.
	 */
	private static HashMap<String, MemoryFile> memoryFiles = new HashMap<String, MemoryFile>();
	/**
	 * Raw path of the last extraction. A different path empties the cache, so only one archive is
	 * held at a time.
	 */
	private static String lastPath; 

	public synchronized static void clear() {
		final TreeSet<String> keys = new TreeSet<String>(ZipFrameCache.memoryFiles.keySet());
		for (final String key : keys) {
			final MemoryFile mf = ZipFrameCache.memoryFiles.remove(key);
			if (mf != null) {
				mf.close();
			}
		}
		ZipFrameCache.memoryFiles.clear();
	}
	
	/**
	 * With cacheOnly true, a cached copy is returned with a null ZipFile. On a miss, and always
	 * when cacheOnly is false, the archive is scanned for the first entry whose name ends with the
	 * suffix. The caller must close both the stream and the ZipFile. Any failure becomes a bare
	 * IOException, and no matching entry gives null.
	 */
	public synchronized static Pair<? extends InputStream, ZipFile> openEntry(String path, boolean cacheOnly) throws IOException {
		if (cacheOnly) {
			// get frame from cache
			final MemoryFile mf = ZipFrameCache.memoryFiles.get(path);
			if (mf != null) {
				return Pair.create(mf.getInputStream(), null);
			}
		}
		// if cache miss, read from ZIP
		try {
			final int hash = path.indexOf('#');
			final String zipPath = path.substring(0, hash);
			final String filename = path.substring(hash + 1);
			final ZipFile zip = new ZipFile(zipPath);
			@SuppressWarnings("unchecked")
			final Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
			while (entries.hasMoreElements()) {
				final ZipEntry ze = entries.nextElement();
				if (ze.getName().endsWith(filename)) {
					final InputStream is = zip.getInputStream(ze);				
					return Pair.create(is, zip);
				}
			}
		}
		catch (final Throwable t) {
			throw new IOException();
		}
		return null;
	}
	
	public synchronized static String[] extractFrames(String rawPath) {
		if (lastPath == null || !rawPath.equals(lastPath)) {
			// clear cache if the last file differs
			ZipFrameCache.clear();
			lastPath = rawPath;
		}
		final ArrayList<String> extractedFiles = new ArrayList<String>();
		
		ZipFile zip = null;
		try {						
			// extract frames and store them in memory files
			final int hash = rawPath.indexOf('#');
			final String path = rawPath.substring(0, hash);
			final String filter = rawPath.substring(hash + 1);
			zip = new ZipFile(path);
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zip.entries();
			int totalZipEntriesSize = 0;
			while (entries.hasMoreElements()) {
				final ZipEntry ze = entries.nextElement();
				final String filename = ze.getName();
				// An entry is taken when its name contains the filter. Names come back in the
				// archive's entry order, which is the order FrameLoader plays them in.
				if (filename.contains(filter)) {
					final String zippedFilename = filename.substring(filename.lastIndexOf("/") + 1);
					// Base names made only of digits are skipped.
					if (!TextUtils.isDigitsOnly(zippedFilename)) {
						// The running total includes the current entry before the check. With
						// entries of 30, 15 and 10 MB the totals are 30, 45 and 55, so the third
						// is listed but not cached and is later read from the ZIP.
						totalZipEntriesSize += (int) ze.getSize();
						final String key = rawPath + "/" + zippedFilename;
						if (totalZipEntriesSize < 50000000 && !ZipFrameCache.memoryFiles.containsKey(key)) { // 50 MB limit for the in-memory cache
							try {
								final MemoryFile memFile = new MemoryFile(zippedFilename, (int) ze.getSize());
								// Pinned so the system cannot purge the pages while they are
								// cached.
								memFile.allowPurging(false);
								final InputStream is = zip.getInputStream(ze);
								final OutputStream os = memFile.getOutputStream();
								IOUtils.copy(is, os);
								is.close();
								os.close();
								ZipFrameCache.memoryFiles.put(key, memFile);
							}
							catch (final Exception e) {
								e.printStackTrace();
							}
						}
						extractedFiles.add(zippedFilename);
					}
				}
			}
		}
		catch (final IOException e) {
			e.printStackTrace();
		}
		finally {
			if (zip != null) {
				try {
					zip.close();
				}
				catch (final IOException e) {
				}
			}
		}
		return extractedFiles.toArray(new String[extractedFiles.size()]);
	}
}
