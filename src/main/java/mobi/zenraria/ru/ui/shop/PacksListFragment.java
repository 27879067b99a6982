/*
 * Lists the packs under one parent alias, with a title and a close button. newInstance stores the
 * alias and title in the arguments and keeps the listener weakly. onActivityCreated sets the
 * title, shows the loading view, attaches a GiftPackAdapter and starts a loader whose query uses
 * the parent alias. When the cursor arrives, the adapter takes it and loading is hidden.
 * onTabSelected, the callback handed to the adapter, and the close button both report to the
 * PacksListener.
 */
package mobi.zenraria.ru.ui.shop;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class PacksListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, GiftPackListener, LoadErrorListener {
    /**
     * Taken from the class-load time and truncated to int, so the id is fixed per process but can
     * be negative.
     */
    private static final int REQUEST_ID = (int) System.currentTimeMillis();
    /**
     * Package-private so PacksCloseListener can read it. It is held weakly and may be null or
     * cleared.
     */
    WeakReference<PacksListener> listenerRef;
    private TextView titleView;
    private ListView listView;
    private View closeButton;
    private View loadingView;
    private GiftPackAdapter adapter;

    @Override
    public void onTabSelected(String packAlias) {
        PacksListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onPackChosen(packAlias);
        }
    }


    /**
     * The listener is set only here, not in the arguments.
     */
    public static PacksListFragment newInstance(PacksListener listener, String parentAlias, String title) {
        final PacksListFragment me = new PacksListFragment();
        Bundle args = new Bundle();
        args.putString("arg.parent_alias", parentAlias);
        args.putString("arg.title", title);
        me.setArguments(args);
        me.listenerRef = new WeakReference<PacksListener>(listener);
        return me;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.trace(32, this);

        View v = inflater.inflate(R.layout.fragment_packs_list, container, false);
        titleView = (TextView) v.findViewById(R.id.title);
        loadingView = v.findViewById(R.id.loading);
        listView = (ListView) v.findViewById(R.id.list);
        closeButton = v.findViewById(R.id.close);
        closeButton.setOnClickListener(new PacksCloseListener(this));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the arguments from newInstance; without them getArguments() returns null here.
        titleView.setText(getArguments().getString("arg.title"));

        // Only the parent alias is copied into the loader arguments, which is all onCreateLoader
        // reads.
        Bundle args = new Bundle();
        args.putString("arg.parent_alias", getArguments().getString("arg.parent_alias"));

        loadingView.setVisibility(View.VISIBLE);
        // The adapter is attached before the loader starts, so onLoadFinished always has a target.
        adapter = new GiftPackAdapter(getActivity(), this);
        listView.setAdapter(adapter);
        initLoader(REQUEST_ID, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        TraceLog.debug(32, "onCreateLoader: ", id, this);

        try {
            QueryParams params = ItemDao.queryType3ByParent(args.getString("arg.parent_alias"));
            TraceLog.debug(32, "queryParams=", params);
            CursorLoader cursorLoader = CursorUtils.createQueryLoader(getActivity(), params, this);
            TraceLog.debug(32, "loader = ", cursorLoader);
            return cursorLoader;
        } catch (AppException e) {
            TraceLog.error(32, e);
        } catch (Exception e) {
            TraceLog.error(32, e);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.changeCursor(cursor);
        // Loading is hidden for any result, including a null or empty cursor.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onLoadError(int loaderId, AppException exception) {

    }
}
