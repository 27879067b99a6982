/*
 * Describes one downloadable file: a name within a group, a source URL, file-name suffixes, a
 * priority and a download state. Local paths are built from the group-qualified name plus a
 * suffix, inside the group's external directory. Items order by priority, and prepareDownload
 * copies the priority and the default file path into the state before a download starts.
 */
package mobi.zenraria.ru.serverapi.model;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.download.internal.DownloadInfo;

public class DownloadItem implements Serializable, Comparable {

    public static final int STORAGE_MODE_PUBLIC = 2;

    private String name;
    private String groupKey;
    private String fileName;
    private String sourceUrl;
    private String altFileName;
    private int priority = -1;
    private int storageMode = -1;
    private DownloadInfo downloadState = new DownloadInfo();

    @Override
    public int compareTo(Object another) {
        return this.comparePriority((DownloadItem) another);
    }

    public String getFullName() {
        // Adds the group key as a prefix unless the name already starts with it: name "intro" in
        // group "pack1" gives "pack1_intro", while "pack1_intro" stays unchanged.
        return name.startsWith(groupKey) ? name : groupKey + "_" + name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getAltFileName() {
        return altFileName;
    }

    public void setAltFileName(String altFileName) {
        this.altFileName = altFileName;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public int getStorageMode() {
        return storageMode;
    }

    public void setStorageMode(int storageMode) {
        this.storageMode = storageMode;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public File getDefaultFile() {
        return resolveFile(fileName);
    }

    public File getPreferredFile() {
        return !TextUtils.isEmpty(altFileName) ? resolveFile(altFileName) : resolveFile(fileName);
    }

    public File getFileWithSuffix(String suffix) {
        // A null or empty suffix returns null instead of a file.
        return !TextUtils.isEmpty(suffix) ? resolveFile(suffix) : null;
    }

    /**
     * The path is fullName + '_' + suffix inside AssistantApplication.getExternalDir(groupKey);
     * for example, "pack1_intro" with suffix "a.mp3" gives "pack1_intro_a.mp3".
     */
    private File resolveFile(String defSuffix) {
        StringBuilder sb = new StringBuilder();
        sb.append(getFullName());
        sb.append('_');
        sb.append(defSuffix);
        if (storageMode == STORAGE_MODE_PUBLIC) {
            return new File(AssistantApplication.getExternalDir(groupKey), sb.toString());
        }
        else {
            return new File(AssistantApplication.getExternalDir(groupKey), sb.toString());
        }
    }

    public DownloadInfo getDownloadState() {
        return downloadState;
    }

    public void prepareDownload() {
        // The download id is taken from the priority, so items that share a priority also share a
        // download id.
        downloadState.id = priority;
        downloadState.filename = getDefaultFile().getPath();
    }

    public void setDownloadState(DownloadInfo downloadState) {
        this.downloadState = downloadState;
    }

    /**
     * The result is negative, zero or positive as this priority is lower than, equal to or higher
     * than the other's; 3 against 5 gives -2.
     */
    public int comparePriority(DownloadItem another) {
        int myPriority =  this.getPriority();
        int secondItemPriority = another.getPriority();
        return myPriority - secondItemPriority;
    }

}
