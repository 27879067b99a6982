/*
 * Carries the status code and artifact set produced by ArtifactChecker.checkArtifacts; status
 * defaults to 0, and artifacts stay null unless status 1 or 2 is set.
 */
package mobi.zenraria.ru.util;

import java.io.Serializable;
import java.util.TreeSet;

import mobi.zenraria.ru.serverapi.model.DownloadItem;

public class CheckResult implements Serializable {
    private int status = 0;
    private TreeSet<DownloadItem> artifacts;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public TreeSet<DownloadItem> getArtifacts() {
        return artifacts;
    }

    public void setArtifacts(TreeSet<DownloadItem> artifacts) {
        this.artifacts = artifacts;
    }
}
