/*
 * Hosts the dance pages as a list fragment and fills them with the list of dances. When the
 * activity is created, it shows the loading state, issues a network request and notifies a weakly
 * held listener that content is ready. When the loader delivers a cursor, the dance pager adapter
 * gets it in mode 1 and the aliases loader is restarted. A title child fragment is placed into the
 * balance slot each time the view is built.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.database.DanceTable;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class DanceContainerFragment extends BaseListFragment {
    /**
     * Held weakly so this fragment does not keep the listener alive, and every read must handle a
     * cleared reference.
     */
    private WeakReference<DanceContainerListener> listenerRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View frameworkContent = super.onCreateView(inflater, container, savedInstanceState);

        // The title child goes into the balance container. It uses the same localized title string
        // that getQueryAlias returns.
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        tran.replace(R.id.fragment_balance, TitleFragment.newInstance(getQueryAlias()));
        tran.commit();

        return frameworkContent;
    }

    public static DanceContainerFragment newInstance(DanceContainerListener listener) {
        DanceContainerFragment fragment = new DanceContainerFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The listener is kept only in memory and not in the arguments bundle, so an instance
        // rebuilt by the framework from saved state has a null listenerRef.
        fragment.listenerRef = new WeakReference<DanceContainerListener>(listener);
        return fragment;
    }

    @Override
    protected void loadFromNetwork() {
        TraceLog.debug(32);
        // Only one request is issued while requestAlias is set. Repeated calls, for example from
        // onActivityCreated after a configuration change, do nothing until the alias is cleared
        // elsewhere.
        if (requestAlias == null) {
            requestAlias = CallCommands.requestPlain(resultReceiver);
        }
    }

    @Override
    protected String getQueryAlias() {
        Context context = AssistantApplication.getAppContext();
        return context.getString(R.string.dance_label_title);
    }

    @Override
    protected QueryParams createQueryParams() {
        return DanceTable.allDancesQuery();
    }

    @Override
    protected void populate(Cursor cursor) {
        // A null cursor is ignored. Otherwise the cast relies on createAdapter below returning a
        // DancePagerAdapter, and mode 1 makes it build DanceItemFragment pages.
        if (cursor != null) {
            ((DancePagerAdapter) pagerAdapter).swapCursor(1, cursor);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("arg.ARG_ALIASES", aliasList);
            // Restarts loader id 1911 with the current alias list as its argument.
            restartLoader(1911, bundle, this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading indicator is turned on before the request starts, so the user sees progress
        // until populate runs.
        setLoadingVisible(true);
        loadFromNetwork();

        // The listener is notified here regardless of whether the network request has finished.
        DanceContainerListener listener = (listenerRef != null) ? listenerRef.get() : null;
        if (listener != null) {
            listener.onContentReady();
        }
    }

    @Override
    protected PagerAdapter createAdapter() {
        // Page count and width come from fields of the base list fragment.
        return new DancePagerAdapter(getChildFragmentManager(), visiblePages, pageWidthWithSides);
    }

    public DanceContainerListener getListener() {
        // Returns null when no listener was given or it has been garbage collected.
        return listenerRef != null ? listenerRef.get() : null;
    }
}
