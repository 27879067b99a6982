package mobi.zenraria.ru.task;

import java.util.ArrayList;

import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.database.DanceTable;
import mobi.zenraria.ru.serverapi.DancesRequest;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.util.TraceLog;

public class CreateMediaEntriesTask extends BaseTask {

	@Override
	public Object execute() {
		return createMediaEntries();
	}

	public CreateMediaEntriesTask() {
		super(true);
	}

	/**
	 * Replaces the stored dances and adds two download entries for each dance, one for video and
	 * one for audio, both grouped under the dance alias, where DanceData reads them.
	 */
	public ArrayList<Dance> createMediaEntries() {
		TraceLog.trace(0x80);

		ArrayList<Dance> dances = new DancesRequest().call();

		DanceTable.replaceAll(dances);

		// each dance gets one download entry for its video and one for its audio
		ArrayList<DownloadItem> downloadItems = new ArrayList<>();
		for (Dance dance : dances) {
			DownloadItem item = new DownloadItem();
			item.setStorageMode(2);
			item.getDownloadState().uri = dance.getIconUrl();
			item.setFileName(dance.getBannerUrl());
			// Entry names are "<alias>_video" and "<alias>_audio", for example "waltz_video" and
			// "waltz_audio".
			item.setName(dance.getAlias() + "_video");
			item.setGroupKey(dance.getAlias());

			downloadItems.add(item);

			item = new DownloadItem();
			item.setStorageMode(2);
			item.getDownloadState().uri = dance.getBadgeText();
			item.setFileName(dance.getFooterText());
			item.setName(dance.getAlias() + "_audio");
			item.setGroupKey(dance.getAlias());

			downloadItems.add(item);
		}

		ArtifactTable.insertAll(downloadItems);

		return dances;
	}

}
