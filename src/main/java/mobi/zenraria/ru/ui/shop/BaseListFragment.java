/*
 * Shared base for the shop's paged list screens: it sizes pager pages from the screen width, runs
 * a cursor loader over the local database, and routes request callbacks either to a reload or to
 * the page fragments in view. On the main loader's first result, an empty cursor calls
 * loadFromNetwork and shows the loading view. Later results reach populate only while requestAlias
 * is null, and a finished request with the matching alias restarts the loader. A second loader id,
 * 1911, reads artifact rows and folds them into one DownloadItemInfo per key. It pushes each
 * changed summary, remembered in the static downloadInfoMap, to the page fragment registered under
 * that key. Subclasses supply the adapter, query, title alias, population and network fetch.
 */
package mobi.zenraria.ru.ui.shop;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.download.internal.DownloaderService;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils2;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.ServiceUtils;
import mobi.zenraria.ru.util.TraceLog;

public abstract class BaseListFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, LoadErrorListener {

    /**
     * Id of the main loader, taken from the clock when the class is loaded, so every instance in
     * the process shares it. onCreateLoader and onLoadFinished compare against it to tell this
     * loader apart from id 1911.
     */
    protected static final int loaderId = (int) System.currentTimeMillis();
    /**
     * Last download summary sent for each key. It is static, so it outlives a single fragment
     * instance. onLoadFinished skips any key whose new summary equals the stored one.
     */
    public static HashMap< String, DownloadItemInfo> downloadInfoMap = new HashMap();

    protected ViewPager pager;
    protected View loadingView;
    /**
     * Alias of the request this fragment is waiting for; each matching callback clears it. While
     * it is set, onLoadFinished does not pass main-loader cursors to populate, except for the
     * first-load empty case.
     */
    protected String requestAlias;
    protected PagerAdapter pagerAdapter;
    protected ArrayList<String> aliasList = new ArrayList<String>();
    // have we downloaded the list for the first time?
    private boolean firstLoad = true;
    /**
     * Pages shown side by side: 3 on tablets except in GiftsFragment, otherwise 1. It is both the
     * divisor for pageWidth and the pager's offscreen limit.
     */
    protected int visiblePages = 1;
    /** The value of the screen's analytics event. */
    protected long trackingValue;

    /**
     * Pixel metrics set in onCreateView. sideMaxWidth and spaceBetween come from dimension
     * resources, and pageWidth, pageStride and pageWidthWithSides are derived from them and the
     * screen width.
     */
    protected int sideMaxWidth;
    protected int spaceBetween;
    protected int pageWidth;
    protected int pageStride;
    protected int pageWidthWithSides;
    private int tabletMarginRight;

    public BaseListFragment() {
        super();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is not kept across activity recreation, so onCreateView and
		// onActivityCreated run again and rebuild the pager and the loader.
		setRetainInstance(false);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.verbose(32, this);
        View v = inflater.inflate(R.layout.fragment_list, container, false);

        if (AssistantApplication.isTablet()) {
            visiblePages = (this instanceof GiftsFragment) ?  1 : 3;
        } else {
            visiblePages = 1;
        }

        pager = (ViewPager) v.findViewById(R.id.pager);
        if (!AssistantApplication.isTablet()) {
        }

        // On tablets the root view gets a right margin, and the same amount is later subtracted
        // from the width shared by the pages; on phones tabletMarginRight stays 0.
        if (AssistantApplication.isTablet()) {
            tabletMarginRight = (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.tablet_shop_list_margin_right);
            ((FrameLayout.LayoutParams) v.getLayoutParams()).rightMargin = tabletMarginRight;
        }

        int[] screenSize = AppUtils2.getScreenSize();
        int bestScreenWidth = screenSize[0];

        if (AssistantApplication.isTablet() && (this instanceof GiftsFragment)) {
            sideMaxWidth = (int) (AssistantApplication.getAppContext().getResources().getDimension(R.dimen.shop_tablet_gift_container_side_max_width));
            spaceBetween = (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.shop_tablet_gift_container_space);

        } else {
            sideMaxWidth = (int) (AssistantApplication.getAppContext().getResources().getDimension(R.dimen.shop_container_side_max_width));
            spaceBetween = (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.shop_container_space);

        }
        // The screen width, minus the gaps between visible pages, minus a side strip plus a gap at
        // each edge, minus the tablet margin, divided evenly with truncation. Example: width 1280,
        // spaceBetween 10, sideMaxWidth 40, 3 pages, margin 20 gives (1280 - 20 - 100 - 20) / 3 =
        // 380.
        pageWidth = (bestScreenWidth - spaceBetween * (visiblePages - 1) - (sideMaxWidth + spaceBetween) * 2 - tabletMarginRight) / visiblePages;
        pageStride = sideMaxWidth + spaceBetween;

        // The page plus both side strips, less one gap on each side; with sideMaxWidth 40 and
        // spaceBetween 10 this is pageWidth + 60.
        pageWidthWithSides = pageWidth + 2 * (sideMaxWidth - spaceBetween);


        loadingView = v.findViewById(R.id.loading);

        FragmentTransaction ft;

        // The title fragment, built from the subclass's query alias, goes into the
        // fragment_balance container through the child fragment manager. Using replace leaves only
        // one title fragment there when the view is created again.
        ft = getChildFragmentManager().beginTransaction();

        ft.replace(R.id.fragment_balance, TitleFragment.newInstance(
                getQueryAlias()));

        ft.commit();

        return v;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        TraceLog.verbose(32, this);
        super.onActivityCreated(savedInstanceState);
        int pageMarginPx;

        // Same tablet-gifts versus default split as the width dimensions in onCreateView, applied
        // here to the page margin.
        if (AssistantApplication.isTablet() && (this instanceof GiftsFragment)) {
            pageMarginPx =  (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.shop_tablet_gift_container_margin);

        } else {
            pageMarginPx = (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.shop_container_margin);
        }


        // The pager only exists after onCreateView, so the adapter is attached here. The offscreen
        // limit equals visiblePages, so that many pages on each side of the current one stay
        // created.
        pagerAdapter = createAdapter();
        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(visiblePages);

        // With one page per screen, neighbouring pages overlap the current one by pageMarginPx +
        // pageStride pixels; a margin of 16 and a stride of 50 give -66.
        if (visiblePages == 1) {
            pager.setPageMargin(-(pageMarginPx + pageStride));

        }

        // Hands the main loader id to initLoader with this fragment as callbacks; onCreateLoader
        // then builds its query from createQueryParams.
        initLoader(loaderId, null, this);
    }

	@Override
	public void onRequestCancelled(String requestAlias, AppException e) {
	    TraceLog.verbose(32, this);
		super.onRequestCancelled(requestAlias, e);

		// Only a cancellation of this fragment's own request clears requestAlias and hides the
		// loading view; super is called for every cancellation.
		if(TextUtils.equals(requestAlias, this.requestAlias)) {
			this.requestAlias = null;
            hideLoading();
		}
	}

    @Override
    public void onRequestFailed(String requestAlias, AppException ex) {
        TraceLog.verbose(32, this);
        boolean handled = false;
        // For this fragment's own request the alias is cleared and the loading view hidden, and
        // super still reports the failure because handled stays false. Any other failure is
        // offered to the visible pages in order until one returns true, and super runs only if
        // none does.
        if(TextUtils.equals(requestAlias, this.requestAlias)) {
            this.requestAlias = null;
            hideLoading();
        } else if (pagerAdapter instanceof DancePagerAdapter) {
            // Asks pages from the current item to current + visiblePages - 1, stopping at the
            // adapter's end. Example: current item 4, three visible pages and 6 pages in all means
            // pages 4 and 5 are asked.
            for (int visibleItemPos = 0; visibleItemPos < visiblePages; visibleItemPos++) {
                int pagePos = pager.getCurrentItem() + visibleItemPos;
                if (pagePos >= pagerAdapter.getCount()) {
                    break;
                }
                BaseShopFragment fragment = ((DancePagerAdapter) pagerAdapter).getFragmentAt(pagePos);
                if (fragment != null) {
                    handled = fragment.handleRequestError(requestAlias, ex);
                    if (handled)
                        break;
                }
            }
        }
        if (!handled) {
            super.onRequestFailed(requestAlias, ex);
        }
    }

    @Override
    public void onRequestFinished(String requestAlias,
	        Object result) {
        TraceLog.debug(32, "onRequestFinished: ", requestAlias, this);
	    // requestAlias is cleared before the restart, so the reloaded cursor passes the
	    // requestAlias == null check in onLoadFinished and is populated. An empty List result also
	    // calls onEmptyList.
	    if (TextUtils.equals(requestAlias, this.requestAlias)) {
	        this.requestAlias = null;
	        
	        restartLoader(loaderId, null, this);


	        if (result instanceof List && ((List<?>) result).isEmpty()) {
	            onEmptyList();
	        }
	    } else if (pagerAdapter instanceof DancePagerAdapter) {

            // Results of other requests go to a single page: a String result is the key of the
            // page to update, and anything else goes to the current page. Only ShopItemFragment
            // and DanceItemFragment pages receive the result.
            BaseShopFragment fragment;
            if (result instanceof String) {
                // specific item updated
                fragment = (BaseShopFragment) ((DancePagerAdapter) pagerAdapter).getFragmentByKey(result.toString());
            } else {
                fragment = ((DancePagerAdapter) pagerAdapter).getFragmentAt(pager.getCurrentItem());
            }
	        
            if (fragment != null) {
                if (fragment instanceof ShopItemFragment) {
                    ((ShopItemFragment) fragment).onRequestFinished(requestAlias, result);
                } else if (fragment instanceof DanceItemFragment) {
                    ((DanceItemFragment) fragment).onRequestFinished(requestAlias, result);
                }
            }
        }
    }

	@Override
	public void onLoadError(int loaderId, AppException e) {
	    TraceLog.error(32, this, loaderId, e);
		showError(e);
	}

	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
        TraceLog.debug(32, "onCreateLoader: ", id, this);
        try {
            QueryParams queryParams = null;
            Loader<Cursor> loader = null;
            // Two ids are built. loaderId uses the subclass query. Id 1911 queries artifact rows
            // for the aliases in the bundle's arg.ARG_ALIASES list, so a null bundle ends in the
            // catch and a null loader. Any other id also yields null.
            if (id == loaderId) {
                queryParams = createQueryParams();
                TraceLog.debug(32, "queryParams=", queryParams);
                loader = CursorUtils.createQueryLoader(getActivity(), queryParams, this);
                TraceLog.debug(32, "loader = ", loader);
            } else if (id == 1911) {
                queryParams = ArtifactTable.forAliases(arg1.getStringArrayList("arg.ARG_ALIASES"));
                TraceLog.debug(32, "queryParams=", queryParams);
                loader = CursorUtils.createQueryLoader(getActivity(), queryParams, this);
                TraceLog.debug(32, "loader = ", loader);
            }
            return loader;
        } catch (AppException e) {
            TraceLog.logException(32, e);
        } catch (Exception e) {
            TraceLog.logException(32, e);
        }
        return null;
    }

    /**
     * @return alias passed to the title fragment
     */
    protected abstract String getQueryAlias();

    /**
     * Called when the first load finds no items.
     */
    protected abstract void loadFromNetwork();

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        TraceLog.debug(32, "onLoaderReset: ",
                (loader != null)? loader.getId() : null, this);
    }

	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        TraceLog.verbose(32, this);
        TraceLog.debug(32, loader.getId(), " cursor: ", cursor, " count=", (cursor != null)? cursor.getCount() : "?");

        // Artifact rows are grouped by key into fresh DownloadItemInfo objects, and only the
        // summaries that changed are sent to their page fragments.
        if (loader.getId() == 1911) {
            
            DownloadItemInfo downloadItemInfo = null;
            // Caches the purchase check per config alias for this cursor pass, so ItemDao is
            // queried at most once per key even when many rows share it.
            final HashMap<String, Boolean> artifactPurchased = new HashMap<String, Boolean>();
            // walk the list and collect the download status per item alias
            String userAlias = SessionManager.getInstance().getUserId();
            if (cursor != null && cursor.moveToFirst()) {
                HashMap<String, DownloadItemInfo> infoMap = new HashMap<String, DownloadItemInfo>();
                do {
                    int type = ArtifactTable.getType(cursor);
                    String keyId = ArtifactTable.getConfigAlias(cursor);

                    // A type-4 row counts only when the key's first child item has a first type-4
                    // child that is purchased. The continue in this do-while jumps to moveToNext,
                    // so the cursor still advances.
                    if (type == 4) {
                        boolean purchased = false; 
                        if(artifactPurchased.containsKey(keyId)) {
                            purchased = artifactPurchased.get(keyId);
                        } else {
                          PlainStoreItem type3 = ItemDao.queryFirstChildByParent(keyId);
                          if (type3 != null) {
                              // check whether the first type4 child is purchased
                              PlainStoreItem type4 = ItemDao.queryFirstType4ByParent(type3.getAlias());
                              purchased = (type4 != null && type4.isPurchased());
                          }
                          artifactPurchased.put(keyId, purchased);
                        }
                        
                        if (!purchased) {
                            // not purchased, skip it
                            continue;
                        }
                        
                    } else if (type == 3) {
                        // A type-3 row counts only when its config alias equals the signed-in
                        // user's id, and it is then grouped under the row's name instead.
                        String profileId = ArtifactTable.getName(cursor);
                        if (keyId.equals(userAlias)) {
                            keyId = profileId;
                        } else {
                            // Not us
                            continue;
                        }
                    }

                    // Rows with a null key are ignored. Per key, count and downloadedCount add up
                    // rows, only positive byte counts are summed, status keeps the last row's
                    // value, and isDownloading turns true when any incomplete row has control 1.
                    // Example: rows of 100 and 300 total bytes, one of them complete, give count
                    // 2, downloadedCount 1 and totalSize 400.
                    if (keyId != null) {
                        downloadItemInfo = infoMap.get(keyId);
                        
                        if (downloadItemInfo == null) {
                            downloadItemInfo = new DownloadItemInfo();
                            infoMap.put(keyId, downloadItemInfo);
                        }
                        int status = ArtifactTable.getStatus(cursor);
                        int type4Control = ArtifactTable.getControl(cursor);
                        
                        downloadItemInfo.status = status;
                        downloadItemInfo.count++;
                        
                        final int currentBytes = ArtifactTable.getCurrentBytes(cursor);
                        final int totalBytes = ArtifactTable.getTotalBytes(cursor);
                        
                        if (DownloaderService.isStatusComplete(status)) {
                            downloadItemInfo.downloadedCount++;
                        } else {
                            if (type4Control == 1) {
                                // still downloading
                                downloadItemInfo.isDownloading = true; 
                            }
                        }
                        
                        if (currentBytes > 0) {
                            downloadItemInfo.downloadedSize += currentBytes;
                        }
                        if (totalBytes > 0) {
                            downloadItemInfo.totalSize += totalBytes;
                        }
                    }

                } while (cursor.moveToNext());

                // now we have all download status by item alias
                // need to call proper fragments to show/hide download progress
                if (pagerAdapter instanceof DancePagerAdapter) {
                    // Only keys whose summary differs from the stored one are stored and sent.
                    // Because the stored object is the one adjusted below, the next comparison
                    // sees isDownloading already cleared whenever the download service is not
                    // running.
                    for (String key: infoMap.keySet()) {
                        DownloadItemInfo itemInfo = infoMap.get(key);
                        DownloadItemInfo oldItemInfo = downloadInfoMap.get(key);
                        if (oldItemInfo != null && oldItemInfo.equals(itemInfo)) {
                            continue;
                        }
                        downloadInfoMap.put(key, itemInfo);
                        BaseShopFragment fragment = (BaseShopFragment) ((DancePagerAdapter) pagerAdapter).getFragmentByKey(key);
                        boolean serviceRunning = ServiceUtils.isDownloadServiceRunning();
                        TraceLog.debug(2097152, "service running", serviceRunning);
                        itemInfo.isDownloading = itemInfo.isDownloading && serviceRunning;
                        TraceLog.debug(2097152, "alias", key, "downloading", itemInfo.isDownloading, "bytes", itemInfo.downloadedSize, "total", itemInfo.totalSize);
                        // A page hears about a change only if it is registered under the key and
                        // the summary has a positive totalSize.
                        if (fragment != null && itemInfo.totalSize > 0) {
                            TraceLog.debug(2097152, "send update");
                            fragment.onDownloadInfoChanged(itemInfo);
                        }
                    }
                }
            }
            
            
        } else if (loader.getId() == loaderId) {
            // Only the first result can call loadFromNetwork, and only for a non-null empty
            // cursor. Otherwise, when no request is pending, the cursor is passed to populate,
            // even when it is null.
            if (firstLoad && cursor != null && cursor.getCount() == 0) {
                loadFromNetwork();
                setLoadingVisible(true);

            } else if(requestAlias == null) {
                populate(cursor);
                setLoadingVisible(false);
            }

          firstLoad = false;
        }
    }
	
	protected abstract void populate(Cursor cursor);
	
    /**
     * Called from onRequestFinished when this fragment's own request returns an empty List; here
     * it does nothing.
     */
    protected void onEmptyList() {
    }


    protected abstract PagerAdapter createAdapter();

    protected abstract QueryParams createQueryParams();

	@Override
	public void onDestroy() {
	    TraceLog.verbose(32, this);
		// The main loader is destroyed by its id before the base class finishes its own teardown.
		destroyLoader(loaderId);
		super.onDestroy();
	}

	protected void hideLoading() {
		setLoadingVisible(false);
	}

	/**
	 * Needs onCreateView to have run, since loadingView is assigned there.
	 */
	protected void setLoadingVisible(boolean visible) {
		loadingView.setVisibility(visible? View.VISIBLE : View.GONE);
	}

    public void trackScreen() {
        // The view is named by the runtime subclass's simple name, so each concrete list screen is
        // reported separately.
        AnalyticsTracker.getInstance().trackView(getClass().getSimpleName());
    }

}
