/*
 * Shows the startup screen while artifacts download: it starts the download unless one is already
 * in progress, then watches the artifact table through a cursor loader and shows downloaded
 * against total bytes. Completion reaches a StartupCallback, at most once, when every loaded row
 * is complete or the service reports event 5. The service connection is created in
 * onActivityCreated, connected in onStart and disconnected in onStop; once bound, the fragment
 * registers its own messenger to receive events. A tutorial pager advances itself every 10 seconds
 * through AutoPageHandler and PageChangeListener.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.download.internal.DownloadProgressInfo;
import mobi.zenraria.ru.download.internal.DownloadConnection;
import mobi.zenraria.ru.download.internal.DownloadFactory;
import mobi.zenraria.ru.download.internal.DownloadHelper;
import mobi.zenraria.ru.download.internal.DownloadListener;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.download.internal.MessageSender;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.ui.StartupActivity;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;
import mobi.zenraria.ru.view.PageIndicatorView;

public class StartupFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, DownloadListener, LoadErrorListener {

    /**
     * Computed once, when the class loads, from the millisecond clock; the int cast keeps the low
     * 32 bits, so the value may be negative. Both initLoader calls use it as the loader id.
     */
    private static final int requestCode = ((int) System.currentTimeMillis());
    /**
     * A weak reference does not keep the callback from being collected; it is set only by
     * newInstance and cleared by finishCallback.
     */
    private WeakReference<StartupCallback> callbackRef;
    ProgressBar progressBar;
    TextView progressText;
    TutorialPagerAdapter pagerAdapter;
    ViewPager pager;
    PageIndicatorView pageIndicator;
    /**
     * Shared with PageChangeListener, which maps virtual pager positions back to these five pages
     * by modulo.
     */
    static final int[] tutorialIcons = new int[]{
            R.drawable.tut_mic,
            R.drawable.tut_settings,
            R.drawable.tut_voice,
            R.drawable.tut_shop,
            R.drawable.tut_dance
    };
    private MessageSender downloadService;
    private DownloadConnection serviceBinder;
    /**
     * True between onPause and onResume; it stops event 5 from cancelling notifications while the
     * fragment is not resumed.
     */
    private boolean paused = false;
    /**
     * Passed to every error dialog, so dismissing one finishes the activity.
     */
    private DismissListener dialogCallback = new FinishActivityCallback(this);

    AutoPageHandler pageHandler = new AutoPageHandler(this);

    @Override
    public void onBound(Messenger messenger)
    {
        // Wraps the service's messenger and sends it this fragment's own messenger, so the service
        // can post state changes back; serviceBinder is set in onActivityCreated, before onStart
        // connects.
        this.downloadService = DownloadFactory.createSender(messenger);
        this.downloadService.onClientUpdated(this.serviceBinder.getMessenger());
    }

    @Override
    public void onStateChanged(int eventCode)
    {
        switch (eventCode) {
            case 5:
                // Notifications are cleared only while the fragment is resumed; completion is
                // reported either way.
                if (!this.paused) {
                    ((NotificationManager) AssistantApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                }
                finishCallback();
                return;
            case 19:
                // The error dialog needs an attached, active fragment; otherwise the event is
                // dropped.
                if (getActivity() != null && isActiveFragment()) {
                    showErrorDialog(
                            AssistantApplication.getAppContext().getString(R.string.error_title_common),
                            AssistantApplication.getAppContext().getString(R.string.error_message_connection_error));
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Left empty, as is onProgress: progress is shown from the loader's cursor instead.
     */
    @Override
    public void onLoadError(int commandId, AppException e)
    {
    }

    @Override
    public void onProgress(DownloadProgressInfo progressInfo)
    {
    }

    public static StartupFragment newInstance(StartupCallback callback, String plainTitle, String alias,
                                              boolean inProgress, boolean enableAll)
    {
        StartupFragment startupFragment = new StartupFragment();
        Bundle b = new Bundle();
        b.putString("arg.name", plainTitle);
        // Stored with putSerializable but read back with getString, which works because the stored
        // object is a String.
        b.putSerializable("arg.alias", alias);
        b.putBoolean("arg.in_progress", inProgress);
        b.putBoolean("arg.is_wifi", enableAll);
        startupFragment.setArguments(b);
        // Not in the arguments bundle, so only this instance holds the callback.
        startupFragment.callbackRef = new WeakReference(callback);
        return startupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState)
    {

        TraceLog.trace(32, this);

        View view = inflater.inflate(R.layout.fragment_startup, container, false);

        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        progressText = (TextView) view.findViewById(R.id.text_progress);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pageIndicator = (PageIndicatorView) view.findViewById(R.id.page_indicator);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        String alias = getArguments().getString("arg.alias");
        boolean inProgress = getArguments().getBoolean("arg.in_progress");
        boolean enableAll = getArguments().getBoolean("arg.is_wifi");
        String plainTitle = getArguments().getString("arg.name");

        if (inProgress) {
            // A download already running only needs the loader to track its progress.
            initLoader(requestCode, null, this);
        } else {
            // enableAll true passes 0, false passes 1.
            Prefs.setDownloadFlags(enableAll ? 0 : 1, false);
            Intent i = new Intent(AssistantApplication.getAppContext(), StartupActivity.class);
            i.setFlags(603979776);
            // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
            // extras instead of creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    AssistantApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
            // Starts the download off the main thread; the loader below then tracks the artifact
            // rows.
            new StartupServiceTask(this, pendingIntent, alias, plainTitle).execute(new Void[0]);
            initLoader(requestCode, null, this);
        }

        pagerAdapter = new TutorialPagerAdapter(getChildFragmentManager(), tutorialIcons);
        pager.setAdapter(pagerAdapter);
        pageIndicator.setPageCount(tutorialIcons.length);
        pager.setOnPageChangeListener(new PageChangeListener(this));

        // The first auto-advance runs from the current page 10 seconds after setup; later ones are
        // queued by PageChangeListener when scrolling goes idle.
        Message pageSelectMessage = Message.obtain(this.pageHandler, 1, this.pager.getCurrentItem(), 0);
        this.pageHandler.sendMessageDelayed(pageSelectMessage, 10000);

        serviceBinder = DownloadHelper.createConnection(this, DownloaderService.class);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        TraceLog.debug(32, "onCreateLoader: ", id, this);

        try {
            // Looks up the user's first child item, then its first type 4 item; if that one is
            // purchased, type 4 artifacts join the query. Any exception is logged and null is
            // returned.
            PlainStoreItem item = ItemDao.queryFirstChildByParent(SessionManager.getInstance().getUserId());
            PlainStoreItem interactiveItem = null;
            if (item != null) {
                interactiveItem = ItemDao.queryFirstType4ByParent(item.getAlias());
            }
            if (interactiveItem != null) {
                TraceLog.debug(32, "interactive", interactiveItem.getTitle(), "purchased", interactiveItem.isPurchased());
            }
            QueryParams queryParams;
            if (interactiveItem == null || !interactiveItem.isPurchased()) {
                queryParams = ArtifactTable.forAliasAndTypes(SessionManager.getInstance().getUserId(), 0, 1);
            } else {
                queryParams = ArtifactTable.forAliasAndTypes(SessionManager.getInstance().getUserId(), 0, 1, 4);
            }
            TraceLog.debug(32, "queryParams=", queryParams);
            Loader<Cursor> cl = CursorUtils.createQueryLoader(getActivity(), queryParams, this);
            TraceLog.debug(32, "loader = ", cl);
            return cl;
        } catch (AppException e) {
            TraceLog.logException(32, e, new Object[0]);
        } catch (Exception e2) {
            TraceLog.logException(32, e2, new Object[0]);
        }
        return null;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Per row, a complete row adds its current bytes to the total and an incomplete row its
        // expected total bytes, while every row adds its current bytes to the downloaded size. For
        // example, one row complete at 300 of 300 and one at 100 of 500 give downloadedCount 1,
        // totalSize 800 and downloadedSize 400.
        int downloadedCount = 0;
        int downloadedSize = 0;
        int totalCount = 0;
        int totalSize = 0;

        if (cursor != null && cursor.moveToFirst()) {
            totalCount = cursor.getCount();
            do {
                if (DownloaderService.isComplete(ArtifactTable.getStatus(cursor))) {
                    downloadedCount++;
                    totalSize += ArtifactTable.getCurrentBytes(cursor);
                } else {
                    totalSize += ArtifactTable.getTotalBytes(cursor);
                }
                downloadedSize += ArtifactTable.getCurrentBytes(cursor);
            } while (cursor.moveToNext());
        }

        TraceLog.debug(2097152, "downloadedCount =", downloadedCount);
        TraceLog.debug(2097152, "count =", totalCount);
        TraceLog.debug(2097152, "downloadedSize =", downloadedSize);

        // Finished only when at least one row exists and all are complete, so an empty or null
        // cursor never finishes here.
        updateProgress((downloadedCount > 0) && (totalCount == downloadedCount), downloadedSize, totalSize);
    }

    private void updateProgress(boolean allDownloaded, int downloadedSize, int totalSize)
    {
        // The maximum is set directly, while the progress value and text go through
        // ProgressUpdater posted to the bar's queue.
        progressBar.setMax(totalSize);
        progressBar.post(new ProgressUpdater(this, downloadedSize, totalSize));

        if (allDownloaded) {
            finishCallback();
        }
    }

    private void finishCallback()
    {
        StartupCallback callback;
        if (this.callbackRef != null) {
            callback = this.callbackRef.get();
        } else {
            callback = null;
        }
        if (callback != null) {
            callback.onDownloadFinished();
        }
        // Cleared after the first call, so later completions from the loader or from event 5 do
        // nothing.
        this.callbackRef = null;
    }

    @Override
    public void onStart()
    {
        // The binder is created in onActivityCreated; the null check covers a start without it.
        if (this.serviceBinder != null) {
            this.serviceBinder.connect(getActivity());
        }
        super.onStart();
    }

    @Override
    public void onStop()
    {
        if (this.serviceBinder != null) {
            this.serviceBinder.disconnect(getActivity());
        }
        super.onStop();
    }

    @Override
    public void onResume()
    {
        this.paused = false;
        super.onResume();
    }

    @Override
    public void onPause()
    {
        this.paused = true;
        super.onPause();
    }

    private void showErrorDialog(String title, String text)
    {
        // The current time serves as the tag, so each dialog gets its own; dismissing it calls
        // dialogCallback.
        ErrorDialog.newInstance(title, text, this.dialogCallback, false).show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }
}
