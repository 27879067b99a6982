/*
 * Decides which downloadable artifacts of an alias must be fetched again. filterArtifacts drops
 * type 4 unless a related item is purchased. checkArtifacts then loads the matching records, fills
 * in missing sizes with HTTP HEAD requests and compares each local file against its stored
 * download state. It saves changed records and returns a CheckResult whose status is 0 when
 * nothing is needed, 1 to start downloads, 2 when retries are already queued, 3 on a connection
 * error, 4 when the database has no such artifacts and 5 when there is no external storage.
 */
package mobi.zenraria.ru.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.download.internal.DownloadInfo;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.network.ApiHttpClient;
import mobi.zenraria.ru.network.HttpClientFactory;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpHead;

public class ArtifactChecker {

    /**
     * Keeps input order and duplicates, and an empty input gives an empty array. The child query
     * and the type-4 query both run again for each type-4 entry.
     */
    public static int[] filterArtifacts(String alias, int[] artifactTypes) {
        List<Integer> artifacts = new ArrayList<>();
        for (int artifactType: artifactTypes) {
            //тип 4 оставляем, только если связанный элемент куплен
            if (artifactType == 4) {
                // The item named parent here is the alias's first child; its alias becomes the
                // parent key for the type-4 lookup.
                PlainStoreItem parentPlainStoreItem = ItemDao.queryFirstChildByParent(alias);
                if (parentPlainStoreItem != null) {
                    PlainStoreItem type4PlainStoreItem = ItemDao.queryFirstType4ByParent(parentPlainStoreItem.getAlias());

                    if ((type4PlainStoreItem != null) && (type4PlainStoreItem.isPurchased())) {
                        artifacts.add(artifactType);
                    }
                }
            }
            else {
                artifacts.add(artifactType);
            }
        }
        int[] result = new int[artifacts.size()];
        int resultIndex = 0;
        for (int artifact: artifacts) {
            result[resultIndex] = artifact; resultIndex++;
        }
        return result;
    }

    public static CheckResult checkArtifacts(String alias, int... artifactTypes) {
        TraceLog.debug(32, "checkArtifacts", alias, artifactTypes);
        CheckResult result = new CheckResult();
        // Types are filtered first, so a request made only of unpurchased type 4 matches nothing
        // and ends with status 4.
        List<DownloadItem> items = ArtifactTable.queryByAlias(alias, ArtifactChecker.filterArtifacts(alias, artifactTypes));
        if (items.size() == 0) {
            result.setStatus(4); //в бд нет таких артефактов
        }
        else {
            TreeSet<DownloadItem> needUpdate = new TreeSet<>();
            TreeSet<DownloadItem> needDownload = new TreeSet<>();

            // A null external files directory means no usable storage; this is checked before any
            // network call.
            if (AssistantApplication.getAppContext().getExternalFilesDir(null) == null) {
                result.setStatus(5); //нет карты памяти
            }
            else {
                boolean hasRetries = false;
                boolean startDownload;
                // The running-service check runs once and is reused for every item.
                boolean isDownloadServiceRunning = isDownloadServiceRunning();
                TraceLog.debug(2097152, "isDownloadServiceRunning", isDownloadServiceRunning);
                for (DownloadItem downloadItem: items) {
                    downloadItem.prepareDownload();
                    DownloadInfo info = downloadItem.getDownloadState();

                    long size = info.totalBytes;
                    TraceLog.debug(2097152, "correct size", size);

                    // An unknown size is fetched from the Content-Length header; only https URIs
                    // get the session token appended as a query parameter.
                    if (size <= 0) {
                        //вытаскиваем из хедера размер
                        ApiHttpClient httpClient = HttpClientFactory.getClient(1);
                        URI uri;
                        if (info.uri.startsWith("https")) {
                            uri = URI.create(info.uri + "?token=" + SessionManager.getInstance().getAccessToken());
                        }
                        else {
                            uri = URI.create(info.uri);
                        }

                        HttpHead httpHead = new HttpHead(uri);

                        try {
                            TraceLog.debug(2097152, "uri", info.uri);
                            HttpResponse response = httpClient.execute(httpHead);
                            Header header = response.getFirstHeader("Content-Length");
                            // A missing header or non-200 reply returns status 3 at once, so the
                            // loop stops and no record collected so far is saved.
                            if ((header == null) || (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)) {
                                TraceLog.error(128, "file status = " + response.getStatusLine().getStatusCode());
                                result.setStatus(3); //ошибка соединения
                                return result;
                            }

                            // A non-numeric header or a length above Integer.MAX_VALUE gives
                            // status 3, as a connection error does.
                            int sizeFromHeader = Integer.valueOf(header.getValue());
                            info.totalBytes = sizeFromHeader;
                            TraceLog.debug(128, "sizeFromHeader = ", sizeFromHeader);

                            // The size learned from the header must be persisted, so the item is
                            // queued for saving.
                            needUpdate.add(downloadItem);

                        }
                        catch (IOException | NumberFormatException e) {
                            e.printStackTrace();
                            result.setStatus(3); //ошибка соединения
                            return result;
                        }
                    }

                    // Completeness is judged only by whether the file exists and whether its
                    // length equals totalBytes.
                    File file = downloadItem.getDefaultFile();
                    boolean isExists = file.exists();
                    TraceLog.debug(2097152, "validating", file);
                    TraceLog.debug(2097152, "exists", isExists);
                    TraceLog.debug(2097152, "info.mTotalBytes", info.totalBytes);
                    TraceLog.debug(2097152, "fileItem.length()", file.length());
                    long currentSize = file.length();

                    //закачанный файл на с/к найден, но статуса нет
                    if (isExists && currentSize == info.totalBytes && info.status != HttpStatus.SC_OK) {
                        needUpdate.add(downloadItem);
                        info.status = HttpStatus.SC_OK;
                    }
                    TraceLog.debug(2097152, "file status=", info.status);

                    // A success status downloads again only if the file is missing or has the
                    // wrong length, and an error status always downloads again. Any other status
                    // is skipped only when it has failed exactly once and the service is running,
                    // since a retry is then pending; otherwise the download is restarted.
                    if (DownloaderService.isStatusSuccess(info.status)) {
                        if (isExists) {
                            //выяснили что все в порядке на с/к
                            if (currentSize == info.totalBytes) {
                                startDownload = false;
                            }
                            else {
                                //файл найден, но по каким то причинам отличается размер
                                TraceLog.error(2097152, "incorrect file size:", file.length(), info.totalBytes);
                                startDownload = true;
                            }
                        }
                        else {
                            //на с/к таки нет файла!
                            TraceLog.debug(2097152, "file NOT found");
                            startDownload = true;
                        }
                    }
                    else if (DownloaderService.isStatusError(info.status)) {
                        startDownload = true;
                    }
                    else {
                        if (info.numFailed == 1 && isDownloadServiceRunning) {
                            hasRetries = true;
                            startDownload = false;
                        }
                        else {
                            startDownload = true;
                        }
                    }

                    // The reset state is saved and the item is queued; both sets are TreeSets, so
                    // DownloadItem must be comparable, and items equal by that ordering collapse
                    // into one.
                    if (startDownload) {
                        info.reset();
                        needUpdate.add(downloadItem);
                        needDownload.add(downloadItem);
                    }
                }

                if (needUpdate.size() > 0) {
                    try {
                        ArtifactTable.insertAll(needUpdate);
                    }
                    catch (AppException ignored) {
                        //ошибку сохранения игнорируем
                    }
                }

                // With retries pending, the result lists every queried item, not only those
                // needing a download.
                if (hasRetries) {
                    //скачки уже в очереди, стартовать не нужно
                    result.setStatus(2);
                    needDownload.addAll(items);
                    result.setArtifacts(needDownload);
                }
                else if (needDownload.size() > 0){
                    //надо стартовать закачки
                    result.setStatus(1);
                    result.setArtifacts(needDownload);
                }
            }
        }
        return result;
    }

    /**
     * Returns the started flag of a DownloaderService entry whose process name equals the app
     * package, or false if there is no such entry; Integer.MAX_VALUE puts no cap on the list of
     * running services.
     */
    public static boolean isDownloadServiceRunning() {
        ActivityManager manager = (ActivityManager) AssistantApplication.getAppContext()
                                                                        .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloaderService.class.getName().equals(service.service.getClassName())) {
                if (AssistantApplication.getAppPackage().equals(service.process)) {
                    return service.started;
                }
            }
        }
        return false;
    }
}
