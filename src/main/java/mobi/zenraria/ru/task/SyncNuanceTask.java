/*
 * Fetches the store items of the nuance plan, sets the in-app purchase flag from category 0 items,
 * downloads artifacts for purchased category 1 items whose config version changed, and stores all
 * items. Sort order is set only when numbering is on.
 */
package mobi.zenraria.ru.task;

import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.ProductAnimationsRequest;
import mobi.zenraria.ru.serverapi.SvListRequest;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.serverapi.model.ItemGroup;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public class SyncNuanceTask extends BaseTask {

	@Override
	public Object execute() {
		return syncNuance();

	}

	public SyncNuanceTask(boolean enumerated) {
		super(true);
		this.numbered = enumerated;
	}

	private boolean numbered;

	public ArrayList<PlainStoreItem> syncNuance() {
		TraceLog.trace(0x80);

		ArrayList<String> plans = new ArrayList<>(1);
		plans.add("nuance");
		ArrayList<PlainStoreItem> storeItems = (ArrayList<PlainStoreItem>) new SvListRequest(plans).call();
		int i = 0;
		for (PlainStoreItem item : storeItems) {
			if (numbered) {
				item.setSortOrder(i++);
			}
			if (item.getCategory() == 0) {
				Prefs.setInApp(item.isPurchased());
			} else if (item.getCategory() == 1) {
				// The stored version comes from the first stored child under the item's parent
				// alias; with none stored it is empty, so a purchased item with any non-empty
				// version triggers a download.
				PlainStoreItem storeItem = ItemDao.queryFirstChildByParent(item.getParentAlias());
				String currVersion = "";
				if (storeItem != null) {
					currVersion = storeItem.getConfigVersion();
				}
				// artifacts are fetched again only when the stored version differs
				if (item.isPurchased() && !item.getConfigVersion().equals(currVersion)) {
					try {
						ItemGroup namart = (ItemGroup) new ProductAnimationsRequest(item.getAlias()).call();
						ArrayList<DownloadItem> downloadItems = namart.getItems();
						downloadItems.addAll(namart.getExtraItems());
						ArtifactTable.insertAll(downloadItems);
					} catch (AppException ex) {
						item.setLabel("");
						if (!"NOT_FOUND".equals(ex.getStatus()) && !"NOT_AVAILABLE".equals(ex.getStatus())) {
							throw ex;
						}
					}
				}
				item.setLabel("");
			}
		}
		ItemDao.insertProducts(storeItems);
		return storeItems;
	}

}
