/*
 * Builds the remote-view bubbles and speech text for wiki entries. buildUtterance pairs the detail
 * view from buildRemoteViews with a short spoken summary. buildRemoteViews fills in the title, an
 * optional downloaded image and description text, and makes the whole item open the page URL.
 * buildSummaryText reads out the titles of a result list.
 */
package mobi.dorvaza.builtin.wiki;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import mobi.dorvaza.base.content.Utterance;
import mobi.zenraria.game.android.ru.R;

public class WikiBubbleFactory {
	
	public static Utterance buildUtterance(Context ctx, WikiData data) {
		RemoteViews rv = buildRemoteViews(ctx, data);
		// summarize(200) stops after the paragraph that reaches 200 characters, so the speech can
		// run longer.
		String text = data.summarize(200);
		return new Utterance(rv, text);
	}
	
	public static RemoteViews buildRemoteViews(Context ctx, WikiData data) {
		RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.bubble_wiki_details);
		rv.setTextViewText(R.id.wiki_title, data.title); 
		if (data.image!=null && data.image.length()>0) {
			try {
				// The image is fetched on the calling thread. An undecodable stream becomes an
				// IOException, so it takes the same text-only path as a failed download.
				InputStream in = (InputStream) new URL(data.image).getContent();
				Bitmap image;
				try {
					image = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
				if (image == null) throw new IOException("Image could not be decoded");
				rv.setImageViewBitmap(R.id.wiki_image, image);
				// определяем ширину экрана
				WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);
				// если ширина экрана позволяет, размещаем первый абзац отдельно
				if (metrics.widthPixels - image.getWidth() >= 300) {
					String parag = data.content.get(0);  
					if (parag.length() <= 200) {
						rv.setTextViewText(R.id.wiki_text, parag);
						if (data.content.size()>1) 
							rv.setTextViewText(R.id.wiki_desc, data.summarizeFrom(200, 1));
					} else 
						rv.setTextViewText(R.id.wiki_desc, data.summarize(300));
				} else 
					rv.setTextViewText(R.id.wiki_desc, data.summarize(300));
			} catch (IOException e) {
				e.printStackTrace();
				rv.setTextViewText(R.id.wiki_desc, data.summarize(300));
			}
		} else 
			rv.setTextViewText(R.id.wiki_desc, data.summarize(300));
		// заполняем onClick в секции itm_expander, чтобы ссылка срабатывала при нажатии 
		// на сам элемент, а не только на текст ссылки
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		rv.setOnClickPendingIntent(R.id.itm_expander, 
				PendingIntent.getActivity(ctx, 0, intent, 0));
		return rv;
	}
	
	public static String buildSummaryText(Context ctx, List<WikiData> list) {
		final int MAX_SPEECH_COUNT=5;  
		StringBuilder speech = new StringBuilder(); 
		for (int i=0; i<MAX_SPEECH_COUNT; i++) {
			// Stops early for short lists. With 7 entries, five titles are read, then the "more"
			// string is added since 7 - 5 > 0.
			if (list.size()==i) break;
			speech.append(list.get(i).title).append(". ");
		}
		if (list.size() - MAX_SPEECH_COUNT > 0) speech.append(ctx.getString(R.string.speech_wiki_more));
		return speech.toString();
	} 

}
