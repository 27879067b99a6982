/*
 * Fills each home-screen mic widget with a button that opens MicOverlayActivity as a floating
 * recognizer.
 */
package mobi.zenraria.ru.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import mobi.zenraria.game.android.ru.R;

public class MicAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	// One RemoteViews is built and applied to all appWidgetIds at once, so every instance gets
    	// the same click target. The intent carries the widget action that MicOverlayActivity
    	// checks, starts in a new task without animation and stays out of recents.
    	RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_mic);
    	Intent recognizeIntent = new Intent(context, MicOverlayActivity.class);
        recognizeIntent.setAction("mobi.zenraria.ru.appwidget.ACTION_WIDGET");
        recognizeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        recognizeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        recognizeIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        views.setOnClickPendingIntent(R.id.appwidget_btn_mic,
                PendingIntent.getActivity(context, 0, recognizeIntent, 0));
    	appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
