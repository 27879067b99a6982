/*
 * Shared state and contract for offer items: an enabled flag, a status int that also serves as the
 * id, and the abstract reward type and priority that each subclass fixes as constants.
 */
package mobi.zenraria.ru.serverapi.model.item;

import java.io.Serializable;

public abstract class OfferBase implements Serializable{

    /**
     * Starts at -1 until a status or id is set.
     */
    protected int       status = -1;
    protected boolean   enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /** The server's offer id, kept as the status. */
    public int getId() {
        return status;
    }

    /**
     * Writes the same field as setStatus, so whichever of the two runs last wins.
     */
    public void setId(int id) {
        this.status = id;
    }

    public abstract int getRewardType();

    public abstract int getPriority();
}
