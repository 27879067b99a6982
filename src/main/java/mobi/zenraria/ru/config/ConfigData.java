package mobi.zenraria.ru.config;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.zenraria.ru.serverapi.model.ServerMessage;
import mobi.zenraria.ru.serverapi.model.VersionInfo;

/**
 * The values of the config XML, as c.ConfigParser reads them.
 */
public class ConfigData implements Serializable {
    public String apiServerUrl;
    public String vkontakteAppId;
    public String adMobId;
    public boolean bannerAdEnabled;
    public boolean pushAdEnabled;
    /** The latest version. */
    public VersionInfo versionInfo;
    /**
     * null until the parser fills it.
     */
    public ArrayList<VersionInfo> oldVersions;
    /**
     * -1 stands for no minimum given.
     */
    public int minVersionCode = -1;
    public String versionUrl;
    public String marketVersionUrl;
    public String gaCode;
    public String notificationGaCode;
    public String matId;
    public String matKey;
    public String agreementUrl;
    public String chatbotUrl;
    public String patternUrl;
    public String remoteApiUrl;
    /** Minutes for one unit of energy to come back. */
    public int energy = 30;
    public ArrayList<ServerMessage> messages;
}
