/*
 * Fetches the store items for an album and token, tags each with the album as parent and
 * optionally a running sort order, and stores the items and their variants.
 */
package mobi.zenraria.ru.task;

import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.GiftsRequest;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.util.TraceLog;

public class LoadTracksTask extends BaseTask {

	@Override
	public Object execute() {
		return loadTracks();
	}

	public LoadTracksTask(String classId, String tabId, boolean enumerated) {
		super(true);
		this.albumId = classId;
		this.token = tabId;
		this.numbered = enumerated;
	}

	private boolean numbered;
	private String albumId;
	private String token;

	public List<SaleStoreItem> loadTracks() {
		TraceLog.trace(0x80);

		ArrayList<SaleStoreItem> storeItems = (ArrayList<SaleStoreItem>) new GiftsRequest(albumId, token).call();
		int i = 0;
		for (SaleStoreItem item : storeItems) {
			if (numbered) {
				// With numbering on, items get 0, 1, 2 and so on in server order; with it off, the
				// sort order is left as received.
				item.setSortOrder(i++);
			}
			item.setParentAlias(albumId);
			ItemDao.insertProducts(item.getVariants());
		}
		ItemDao.insertProducts(storeItems);
		return storeItems;
	}

}
