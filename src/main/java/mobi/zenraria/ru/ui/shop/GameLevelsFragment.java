/*
 * Shows the game's levels as pages of a ViewPager backed by a database cursor. onCreate asks
 * MainCommands for status and keeps the returned key. When onDataChanged later reports that key,
 * loader 111 is restarted with GameLevelTable.allLevelsQuery. onLoadFinished then hands the cursor
 * to LevelPagerAdapter, swaps the progress bar for the pager and scrolls to the remembered page.
 * LevelPageListener writes currentPage on each page change, so onResume and the next load both
 * return to that page.
 */
package mobi.zenraria.ru.ui.shop;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.question.LevelPagerAdapter;
import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.database.GameLevelTable;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class GameLevelsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, LoadErrorListener {

    private ViewPager pager;
    private ProgressBar progressBar;
    private LevelPagerAdapter adapter;
    /**
     * Key of the status request; only data-change events carrying this key trigger a reload.
     */
    private String cacheKey;
    /**
     * Package-visible because LevelPageListener updates it; onCreate sets it to 0.
     */
    int currentPage;
    /**
     * Static, so every instance shows the title passed to the most recent newInstance call; the
     * argument bundle stays empty.
     */
    private static String levelsTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheKey = MainCommands.requestStatus(resultReceiver);
        currentPage = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.verbose(32, this);
        View view = inflater.inflate(R.layout.fragment_game_levels, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        // The title lives in a child fragment inside the fragment_balance container. Replace keeps
        // a single title there when the view is recreated.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_balance, TitleFragment.newInstanceWithStyle(levelsTitle, 1));
        transaction.commit();
        return view;
    }

    public static GameLevelsFragment newInstance(String title) {
        GameLevelsFragment fragment = new GameLevelsFragment();
        levelsTitle = title;
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new LevelPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        // The pager stays hidden behind the progress bar until the first cursor arrives.
        progressBar.setVisibility(View.VISIBLE);
        pager.setVisibility(View.GONE);
        pager.setOnPageChangeListener(new LevelPageListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        pager.setCurrentItem(currentPage, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int code, Bundle extras) {
        // Stays null for any id other than 111, or when building the query throws AppException,
        // which is only printed.
        android.support.v4.content.CursorLoader loader = null;
        try {
            if (code == 111) {
                QueryParams statusQueryParams = GameLevelTable.allLevelsQuery();
                TraceLog.debug(32, "queryParams=", statusQueryParams);
                loader = CursorUtils.createQueryLoader(getActivity(), statusQueryParams, this);
                TraceLog.debug(32, "loader = ", loader);
            }
        } catch (AppException e) {
            e.printStackTrace();
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 111) {
            pager.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            adapter.changeCursor(data);
            // Scrolling comes after changeCursor, so the page index refers to the new data.
            pager.setCurrentItem(currentPage, true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadError(int loaderId, AppException e) {

    }

    @Override
    public void onDataChanged(String key, Object data) {
        if (TextUtils.equals(key, cacheKey)) {
            restartLoader(111, null, this);
        }
    }

    @Override
    public void onRequestError(String key, AppException e) {
        super.onRequestError(key, e);
        // The error can arrive before onCreateView has set progressBar, hence the null check.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops loader 111 so it delivers no cursor to this fragment after destruction.
        destroyLoader(111);
    }
}
