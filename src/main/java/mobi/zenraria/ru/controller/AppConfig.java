package mobi.zenraria.ru.controller;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.ServerMessage;
import mobi.zenraria.ru.serverapi.model.VersionInfo;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

/**
 * The settings the config XML gives (API and chatbot hosts, versions, analytics ids), kept in the
 * config preferences. The config XML's own URL is the preference VERSION_CHECK_URL.
 */
public class AppConfig {

    /** Preference key of the config XML URL. */
    public static final String VERSION_CHECK_URL = "versionCheckUrl";

    /** Preference key of the VK API method URL. */
    public static final String VK_API_URL = "vkApiUrl";

    /** Preference keys of the weather forecast URL and of the geocoder URL. */
    public static final String WEATHER_URL = "weatherUrl";
    public static final String GEOCODER_URL = "geocoderUrl";

    private static final AppConfig instance = new AppConfig();

    private ArrayList<VersionInfo> previousVersions;
    private ArrayList<ServerMessage> serverMessages;

    public static AppConfig getInstance() {
        return instance;
    }

    private static String get(String key) {
        return Prefs.getPreference(key, null);
    }

    private static int getInt(String key, int defaultValue) {
        String value = get(key);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static void set(String key, Object value) {
        Prefs.setPreference(key, value == null ? null : String.valueOf(value));
    }

    public String getVersionCheckUrl() {
        return Prefs.getPreference(VERSION_CHECK_URL, null);
    }

    /** The VK API method URL, the preference VK_API_URL or the VK host. */
    public String getVkApiUrl() {
        return Prefs.getPreference(VK_API_URL, "https://api.vk.com/method/");
    }

    /** The weather forecast URL, the preference WEATHER_URL or the forecast host. */
    public String getWeatherUrl() {
        return Prefs.getPreference(WEATHER_URL, "http://forecast.example/api/date");
    }

    /** The geocoder URL, the preference GEOCODER_URL or the Yandex geocoder. */
    public String getGeocoderUrl() {
        return Prefs.getPreference(GEOCODER_URL, "http://geocode-maps.yandex.ru/1.x/");
    }

    /**
     * 2 when the installed version is below the minimum (critical update), 1 when a newer version
     * exists, else 0.
     */
    public int checkUpdateStatus() {
        int installed = AssistantApplication.getVersionCode();
        if (installed < getInt("minVersionCode", -1)) {
            return 2;
        }
        if (installed < getInt("versionCode", -1)) {
            return 1;
        }
        return 0;
    }

    public void logState() {
        TraceLog.debug(128, "config api=", getApiServerUrl(), " chatbot=", getChatbotUrl(),
                " versionCode=", getInt("versionCode", -1), " minVersionCode=", getInt("minVersionCode", -1));
    }

    public String getApiServerUrl() {
        return get("apiServerUrl");
    }

    public void setApiServerUrl(String url) {
        set("apiServerUrl", url);
    }

    public String getChatbotUrl() {
        return get("chatbotUrl");
    }

    public void setChatbotUrl(String url) {
        set("chatbotUrl", url);
    }

    public String getRemoteApiUrl() {
        return get("remoteApiUrl");
    }

    public void setRemoteApiUrl(String url) {
        set("remoteApiUrl", url);
    }

    public void setPatternUrl(String url) {
        set("patternUrl", url);
    }

    public String getAgreementUrl() {
        return get("agreementUrl");
    }

    public void setAgreementUrl(String url) {
        set("agreementUrl", url);
    }

    public String getVersionUrl() {
        return get("versionUrl");
    }

    public void setVersionUrl(String url) {
        set("versionUrl", url);
    }

    public String getMarketVersionUrl() {
        return get("marketVersionUrl");
    }

    public void setMarketVersionUrl(String url) {
        set("marketVersionUrl", url);
    }

    public String getGaCode() {
        return get("gaCode");
    }

    public void setGaCode(String code) {
        set("gaCode", code);
    }

    public String getNotificationGaCode() {
        return get("notificationGaCode");
    }

    public void setNotificationGaCode(String code) {
        set("notificationGaCode", code);
    }

    public String getMatId() {
        return get("matId");
    }

    public void setMatId(String id) {
        set("matId", id);
    }

    public String getMatKey() {
        return get("matKey");
    }

    public void setMatKey(String key) {
        set("matKey", key);
    }

    /** The VK application id. */
    public String getAppId() {
        return get("appId");
    }

    public void setAppId(String id) {
        set("appId", id);
    }

    public void setVersionCode(int versionCode) {
        set("versionCode", versionCode);
    }

    public void setMinVersionCode(int minVersionCode) {
        set("minVersionCode", minVersionCode);
    }

    /** Minutes for one unit of energy to come back. */
    public int getEnergyCooldownTime() {
        return getInt("energyCooldownTime", 30);
    }

    public void setEnergyCooldownTime(int minutes) {
        set("energyCooldownTime", minutes);
    }

    public void setPreviousVersions(ArrayList<VersionInfo> versions) {
        previousVersions = versions;
    }

    public void setServerMessages(ArrayList<ServerMessage> messages) {
        serverMessages = messages;
    }
}
