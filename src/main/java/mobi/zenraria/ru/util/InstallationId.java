/*
 * Keeps a random UUID in a file named INSTALLATION in the app's files directory, creating it on
 * first use and caching the file's text in a static field, so later calls in the process return
 * the same value without reading the disk.
 */
package mobi.zenraria.ru.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

class InstallationId {
	private static String installationId = null;
	
	/**
	 * Synchronized so that concurrent first calls within one process do not both create the file;
	 * I/O errors are rethrown unchecked.
	 */
	public synchronized static String getInstallationId(Context context) {
		if (installationId == null) {
			File installation = new File(context.getFilesDir(), "INSTALLATION");
			try {
				if(!installation.exists()) {
					writeInstallationId(installation);
				}
				installationId = readInstallationId(installation);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return installationId;
	}

	private static String readInstallationId(File installation) throws IOException {
		String id;
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		try {
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			id = new String(bytes);
		} finally {
			f.close();
		}
		return id;
	}

	private static void writeInstallationId(File installation) throws IOException {
		String id = UUID.randomUUID().toString();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(installation);
			out.write(id.getBytes());
		} finally {
			StreamUtils.closeQuietly(out);
		}
	}
}
