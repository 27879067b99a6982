/*
 * Builds the startup result for the app. It refreshes the remote configuration at most once a day
 * and makes sure a session exists. It then resolves the user's default alias and checks that the
 * locally stored artifacts for that alias are usable. When they are missing or fail the check, it
 * runs a product sync and checks again, then turns the check status into either an AppException or
 * an ItemSet carrying the status and artifact list. Cancellation is tested between the network
 * steps, and a cancelled run returns null.
 */
package mobi.zenraria.ru.task;

import android.text.format.DateUtils;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.CommandService;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.database.DataProvider;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.LoginRequest;
import mobi.zenraria.ru.serverapi.ProductInfoRequest;
import mobi.zenraria.ru.serverapi.ProfileRequest;
import mobi.zenraria.ru.serverapi.ProfileSaveRequest;
import mobi.zenraria.ru.serverapi.model.Banner;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.serverapi.model.ItemSet;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.CheckResult;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public class BareRequest extends CallableTask<ItemSet> {

    @Override
    public ItemSet call() {
        return execute();
    }

    public ItemSet execute() {
        TraceLog.trace(128);

        AppConfig.getInstance();

        // fetch configuration
        long lastConfigCheckDate = Prefs.getLastConfigCheckDate();
        TraceLog.debug(128, "lastConfigCheckDate=", lastConfigCheckDate);

        // Config is refetched when no check date is stored (0 or less) or the last one is more
        // than a day old. For example, stored at 1,000,000 ms, a refetch happens once the clock
        // passes 1,000,000 + 86,400,000 = 87,400,000 ms.
        if (lastConfigCheckDate <= 0 || System.currentTimeMillis() > lastConfigCheckDate +
                DateUtils.DAY_IN_MILLIS) {
            try {
                ConfigFetchTask configFetchTask = new ConfigFetchTask();
                // Set as delegate so that cancelling this task also cancels the config fetch (see
                // CallableTask.cancel).
                delegate = configFetchTask;
                configFetchTask.execute();
            } catch (AppException e) {
                TraceLog.logException(128, e, "config error");
                // Only error 8 stops startup; ConfigFetchTask raises it for an empty config URL or
                // when the update status is 2. Any other config failure is logged and startup goes
                // on without a refreshed config.
                if (e.getError() == 8) {
                    throw e;
                }
            } catch (Exception e) {
                TraceLog.logException(128, e, "cannot get config");
            }
        }

        if (AssistantApplication.debugMode) {
            DataProvider.dumpAllTables();
        }

        ItemSet itemSet = null;

        if (isCancelled()) {
            itemSet = null;
        } else {
            itemSet = new ItemSet();

            // With no session, a full login runs inline here and pending statistics are reported
            // afterwards; with a session, the profile refresh is handed to CommandService instead
            // of being run in this call.
            if (!SessionManager.getInstance().isLoggedIn()) {
                bootstrapSession();
                AssistantApplication.reportPendingStats();
            } else {
                // actualize account state
                ProfileSyncTask profileSyncTask = new ProfileSyncTask();
                CommandService.startCommand(profileSyncTask, null);
            }
            if (isCancelled()) {
                itemSet = null;
            } else {
                // check artifacts
                String defaultAlias = SessionManager.getInstance().getUserId();
                // A missing user id is fetched from the server and stored in the session, so later
                // runs skip this request.
                if (defaultAlias == null) {
                    ProductInfoRequest productInfoRequest = new ProductInfoRequest();
                    defaultAlias = productInfoRequest.call();

                    if (isCancelled()) return itemSet = null;

                    SessionManager.getInstance().setUserId(defaultAlias);
                }

                // check if we have a usable configuration
                ArrayList<DownloadItem> artifacts = ArtifactTable
                        .queryByAlias(defaultAlias, 1);
                TraceLog.debug(128, "default configuration:", defaultAlias);
                CheckResult check = ArtifactChecker.checkArtifacts(defaultAlias,
                        1, 0,
                        4);

                // A sync is needed when the artifact query returns nothing for the alias or the
                // check status is not 0. After the sync the check is rerun, so the switch below
                // sees the status as it is after the sync.
                if (artifacts.size() == 0 || check.getStatus()
                        != 0) {
                    SyncNuanceTask nuanceSync = new SyncNuanceTask(true);
                    boolean pendingUpdate = false;

                    ArrayList<PlainStoreItem> products = nuanceSync.syncNuance();
                    // Only the first product whose alias matches and whose category is 1 sets the
                    // user name, and finding one is what lets startup continue.
                    for (PlainStoreItem productInfo : products) {
                        if (defaultAlias.equals(productInfo.getAlias()) && productInfo.getCategory()
                                == 1) {
                            SessionManager.getInstance().setUserName(productInfo.getName());
                            pendingUpdate = true;
                            break;
                        }
                    }

                    // check if we have a usable configuration
                    check = ArtifactChecker.checkArtifacts(defaultAlias,
                            1, 0,
                            4);
                    if (isCancelled()) {
                        return null;
                    }

                    // The cancellation test comes first, so a cancelled run returns null rather
                    // than error 2. Error 2 is thrown whenever no product matched, even if the
                    // recheck now passes.
                    if (!pendingUpdate) {
                        // no included product matches the default alias
                        throw new AppException().setError(2);
                    }

                }

                // prepare client env
                switch (check.getStatus()) {
                    // Status 1 still yields a result, titled from the first child item stored
                    // under the alias when one exists. Statuses 3, 4 and 5 map to errors 1, 4 and
                    // 17. Any other status, such as 0, passes through without a title.
                    case 1:
                        PlainStoreItem nuanceInfo = ItemDao
                                .queryFirstChildByParent(defaultAlias);

                        if (nuanceInfo != null) {
                            itemSet.setName(nuanceInfo.getTitle());
                        }
                        break;
                    case 3:
                        throw new AppException().setError(1);
                    case 4:
                        throw new AppException().setError(4);
                    case 5:
                        throw new AppException().setError(17);
                }

                // The count carries the raw check status (0, 1 or any unmapped value), not a
                // number of items.
                itemSet.setCount(check.getStatus());
                itemSet.setItems(check.getArtifacts());
            }
        }
        return itemSet;
    }

    /**
     * Runs login, token store, profile save and profile reload in that order, then writes the
     * reloaded profile to the table. Nothing is caught here, so an exception from any request
     * leaves the later steps undone. ProfileSyncTask also calls this after an auth error.
     */
    public static void bootstrapSession() {
        LoginRequest request = new LoginRequest();
        Banner banner = request.call();
        // The access token is taken from the image URL field of the login response.
        SessionManager.getInstance().setAccessToken(banner.getImageUrl());
        // storing profile changes
        ProfileSaveRequest saveRequest = new ProfileSaveRequest();
        saveRequest.call();
        // reload profile
        ProfileRequest call = new ProfileRequest();
        Promotion promotion = call.call();

        AssistantApplication.setLastTimestamp(0);
        ProfileTable.insertProfile(promotion);
        AssistantApplication.showPlayServicesNotification(true);
    }
}
