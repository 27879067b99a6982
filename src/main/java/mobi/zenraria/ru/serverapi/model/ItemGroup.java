/*
 * Named group of download items that stamps its own group key onto each item placed in its main or
 * extra list.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {

    protected String name;

    private String groupKey;
    private ArrayList<DownloadItem> items;
    private ArrayList<DownloadItem> extraItems;

    public ItemGroup() {
        items = new ArrayList<>();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public ArrayList<DownloadItem> getItems() {
        return items;
    }

    /**
     * Set the group key before adding items, because each item's key is copied at this moment and
     * later key changes are not passed on; setExtraItems replaces its list rather than appending
     * to it.
     */
    public void addItems(ArrayList<DownloadItem> items) {
        for (DownloadItem item: items) {
            item.setGroupKey(this.groupKey);
        }
        this.items.addAll(items);
    }

    public ArrayList<DownloadItem> getExtraItems() {
        return extraItems;
    }

    public void setExtraItems(ArrayList<DownloadItem> extraItems) {
        for (DownloadItem item : extraItems) {
            item.setGroupKey(this.groupKey);
        }
        this.extraItems = extraItems;
    }
}
