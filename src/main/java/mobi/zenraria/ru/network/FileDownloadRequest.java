package mobi.zenraria.ru.network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.StreamUtils;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Task for downloading a file with HTTP
 * 
 */
public class FileDownloadRequest extends HttpRequestTask<File> {
	private String filePath;
	private boolean forceDownload;

	@Override
	protected File parseResponse(InputStream is, int contentLength) {
		return writeToFile(is, contentLength);
	}

	/**
	 * Creates File Download Request
	 * 
	 * @param url
	 *            the URL of the resource to download
	 * @param contentEncoding
	 *            the value of Accept-Encoding HTTP header
	 * @param destinationFileName
	 *            a path of the file to put the content of downloaded resource to
	 * @param forceDownload
	 *            true to overwrite destination file, false to keep an existing
	 *            destination file of the same length
	 */
	public FileDownloadRequest(String url, String contentEncoding, String destinationFileName,
			boolean forceDownload) {

		setRequestMethod(0);
		this.filePath = destinationFileName;
		this.forceDownload = forceDownload;
		if (contentEncoding != null) {
			HashMap<String, String> h = new HashMap<String, String>();
			h.put("Accept-Encoding", contentEncoding + ", */*");
			setHeaders(h);
		}
		setUrl(url);

	}

	/**
	 * Checks free space, reuses or replaces the target file, then copies the stream in 16 KB
	 * chunks until end of stream or cancellation.
	 */
	protected File writeToFile(InputStream is, int contentLength) {
		TraceLog.trace(128);
		File destinationFile = null;
		FileOutputStream fos = null;
		try {
			// check storage
			long availableSpace = AppUtils.getAvailableStorageBytes();
			// -1 means the free space could not be determined; this is a storage error (type 3).
			if (availableSpace == -1L) {
				throw new AppException().setType(3);
			}
			// An unknown length of -1 always passes this check.
			if (availableSpace < contentLength) {
				AppException exception = new AppException();
				exception.setType(3);
				exception.setCode(110001);
				throw exception;
			}
			try {
				TraceLog.debug(128, "create file");
				destinationFile = new File(filePath);
				if (destinationFile.exists()) {
					// Matching only on length means a different file of the same size is kept; an
					// unknown length of -1 never matches.
					if (!forceDownload && (destinationFile.length() == contentLength)) {
						TraceLog.debug(128, "file already downloaded");
						return destinationFile;
					} else {
						destinationFile.delete();
					}
				}
				destinationFile.createNewFile();
				fos = new FileOutputStream(destinationFile);
			} catch (Exception e) {
				TraceLog.logException(128, e);
				throw new AppException(e).setType(3);
			}
			try {
				TraceLog.debug(128, "read");
				byte[] buffer = new byte[16384];
				int bite = 0;
				while (true) {
					bite = is.read(buffer);
					if (bite > 0) {
						try {
							fos.write(buffer, 0, bite);
						} catch (Exception e) {
							TraceLog.logException(128, e);
							throw new AppException(e).setType(3);
						}
					}

					// On cancellation the loop stops and the partly written file is returned as if
					// it were complete.
					if ((bite <= 0) || isCancelled()) {
						TraceLog.debug(128, isCancelled() ? "cancelled"
								: "success");
						break;
					}
				}

			} catch (IOException e) {
				// A read failure is a network error (type 1), while write failures are storage
				// errors (type 3).
				throw new AppException(e).setType(1);
			}

		} finally {
			StreamUtils.closeQuietly(fos);
		}
		return destinationFile;
	}
}
