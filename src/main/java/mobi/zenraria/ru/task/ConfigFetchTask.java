/*
 * Fetches the remote app configuration and copies it into the AppConfig singleton. execute()
 * requires a network and a non-empty config URL and loads the config. It then fails with error 8
 * and a set error code when the update status is 2. Only a run that gets past that check records
 * the current time as the last check date, which BareRequest and BaseTask use for their daily
 * refresh. In debug mode, loadConfig first tries a local XML file on external storage.
 */
package mobi.zenraria.ru.task;

import android.os.Environment;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.config.ConfigData;
import mobi.zenraria.ru.c.ConfigParser;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.network.NetworkUtils;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public class ConfigFetchTask extends CallableTask<Void> {

    @Override
    public Void call() {
        return execute();
    }

    public Void execute() {
        TraceLog.trace(128);
        try {
            // No network gives error 1 without touching the stored check date, so the next task
            // tries again.
            if (!NetworkUtils.isNetworkAvailable()) {
                throw new AppException().setError(1);
            }

            String configUrl = AppConfig.getInstance().getVersionCheckUrl();
            TraceLog.debug(128, "configUrl=", configUrl);

            if (TextUtils.isEmpty(configUrl)) {
                throw new AppException().setError(8);
            }

            loadConfig(configUrl);

            AppConfig.getInstance().logState();

            // Runs after loadConfig. When it returns 2, the check date is not recorded, so every
            // later task fetches again.
            if (AppConfig.getInstance().checkUpdateStatus() == 2) {
                TraceLog.warning(128, "critical update!");
                AppException appException = new AppException();
                appException.setError(8);
                appException.setErrorCode(-1160008275);
                throw appException;
            }

            Prefs.setLastConfigCheckDate(System.currentTimeMillis());
        } catch (AppException e) {
            TraceLog.logException(128, e);
            throw e;
        }
        return null;
    }

    private void loadConfig(String configUrl) {
        ConfigData config = null;
        ConfigParser downloader = new ConfigParser(configUrl);
        // Set as delegate so that cancelling this task also cancels the download.
        delegate = downloader;

        // The file path is the external storage root plus a fixed file name. A file that parses
        // skips the network entirely.
        if (AssistantApplication.debugMode) {
            FileInputStream copyStream = null;
            try {
                String externalFilesDir = Environment.getExternalStorageDirectory()
                        .getAbsolutePath();
                copyStream = new FileInputStream(
                        externalFilesDir + "/mobi.zenraria.ru.xml");
                config = downloader.parseConfig(copyStream, 0);
            } catch (FileNotFoundException e) {
                // this exception is thrown in normal situation when file not exist
                config = null;
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                config = null;
            } finally {
                if (copyStream != null) {
                    try {
                        copyStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // fall back to downloading the config
        if (config == null) {
            // Also reached when the debug file exists but parsed to null.
            config = downloader.call();
        }

        // A null download leaves AppConfig untouched, yet execute() still goes on to the update
        // check and records the check date.
        if (config != null) {
            if (config.versionInfo != null) {
                AppConfig.getInstance().setVersionCode(config.versionInfo.versionCode);
            }
            // These fields are copied even when null or empty, overwriting earlier values. The
            // fields below are copied only when non-empty, so an empty or null entry keeps the
            // previous setting.
            AppConfig.getInstance().setPreviousVersions(config.oldVersions);
            AppConfig.getInstance().setEnergyCooldownTime(config.energy);
            AppConfig.getInstance().setAppId(config.vkontakteAppId);

            AppConfig.getInstance().setVersionUrl(config.versionUrl);
            AppConfig.getInstance().setMinVersionCode(config.minVersionCode);
            AppConfig.getInstance().setServerMessages(config.messages);
            AppConfig.getInstance().setMarketVersionUrl(config.marketVersionUrl);

            if (!TextUtils.isEmpty(config.gaCode)) {
                AppConfig.getInstance().setGaCode(config.gaCode);
            }
            if (!TextUtils.isEmpty(config.notificationGaCode)) {
                AppConfig.getInstance().setNotificationGaCode(config.notificationGaCode);
            }

            if (!TextUtils.isEmpty(config.matId)) {
                AppConfig.getInstance().setMatId(config.matId);
            }

            if (!TextUtils.isEmpty(config.matKey)) {
                AppConfig.getInstance().setMatKey(config.matKey);
            }
            if (!TextUtils.isEmpty(config.agreementUrl)) {
                AppConfig.getInstance().setAgreementUrl(config.agreementUrl);
            }
            if (!TextUtils.isEmpty(config.chatbotUrl)) {
                AppConfig.getInstance().setChatbotUrl(config.chatbotUrl);
            }
            if (!TextUtils.isEmpty(config.patternUrl)) {
                AppConfig.getInstance().setPatternUrl(config.patternUrl);
            }
            if (!TextUtils.isEmpty(config.remoteApiUrl)) {
                AppConfig.getInstance().setRemoteApiUrl(config.remoteApiUrl);
            }
            if (!TextUtils.isEmpty(config.apiServerUrl)) {
                AppConfig.getInstance().setApiServerUrl(config.apiServerUrl);
            }
        }
    }
}
