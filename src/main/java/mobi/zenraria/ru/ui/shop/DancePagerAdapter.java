/*
 * Pages shop items from a database cursor in one of three modes: 0 for product details, 1 for
 * dances and 2 for product summaries. swapCursor sets both the mode and the cursor. getItem reads
 * the row at a position, creates the matching page fragment and records that position under a
 * string key and under the item id. instantiateItem and destroyItem keep weak references to live
 * pages, so pages can be looked up by position or key. getItemPosition uses the id map to keep a
 * page or let the pager rebuild it.
 */
package mobi.zenraria.ru.ui.shop;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import mobi.zenraria.ru.database.DanceTable;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.BaseItem;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.serverapi.model.StoreItem;

public class DancePagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
    /**
     * Maps a title, an alias or an animation type to the page position. It is filled only when
     * getItem creates a page.
     */
    protected HashMap<String, Integer> positionByKey = new HashMap<String, Integer>();
    /**
     * Maps item id to position as recorded when each page was created. getItemPosition compares
     * against it.
     */
    protected SparseIntArray positionById = new SparseIntArray();

    /**
     * Number of pages visible at once. It sets each page's width fraction.
     */
    private int pageCount;
    private int itemWidth;
    /**
     * -1 until the first swapCursor. No case matches it, so getItem and readCurrentItem return
     * null.
     */
    private int mode = -1;
    private Cursor cursor;
    /**
     * Weak references to the pages currently attached, keyed by position.
     */
    private SparseArray<WeakReference<? extends BaseShopFragment>> activeFragments = new SparseArray<WeakReference<? extends BaseShopFragment>>();
    /**
     * Set only by the four-argument constructor. Modes 0 and 2 dereference it, so those modes need
     * that constructor.
     */
    private WeakReference<PurchaseListener> ownerRef;

    public DancePagerAdapter(FragmentManager fm, int pageCount, int itemWidth) {
        super(fm);
        this.pageCount = pageCount;
        this.itemWidth = itemWidth;
    }

    public DancePagerAdapter(FragmentManager fm, int pageCount, int itemWidth, PurchaseListener ow) {
        super(fm);
        this.pageCount = pageCount;
        this.itemWidth = itemWidth;
        ownerRef = new WeakReference<PurchaseListener>(ow);
    }

    public void swapCursor(int mode, Cursor cursor) {
        // The check is by identity. Passing the same cursor again changes nothing, not even the
        // mode, and triggers no refresh.
        if (this.cursor != cursor) {
            this.mode = mode;
            this.cursor = cursor;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // With no cursor the pager is empty.
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public float getPageWidth(int position) {
        // Example: a pageCount of 3 gives each page 0.333 of the pager width. A pageCount of 0
        // would divide by zero and yield infinity.
        return 1.f / pageCount;
    }

    private int positionOf(String alias) {
        // Unknown keys give -1. No page is stored under -1, so getFragmentByKey then returns null.
        Integer pos = positionByKey.get(alias);
        return pos != null ? pos : -1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return an existing fragment instead of calling getItem. Either way
        // the weak reference is refreshed for this position.
        Fragment frag = (Fragment) super.instantiateItem(container, position);
        activeFragments.put(position, new WeakReference<BaseShopFragment>((BaseShopFragment) frag));
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        activeFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        BaseShopFragment fragment = null;
        if (cursor != null) {
            // Moves the shared cursor, so its position is left on this row after the call.
            cursor.moveToPosition(position);
            BaseItem item = readCurrentItem();

            if (item != null) {
                switch (mode) {
                    case 0:
                        fragment = ShopItemFragment.newInstance((StoreItem) item, position, itemWidth, BaseListFragment.downloadInfoMap.get(item.getTitle()), ownerRef.get());
                        // Store items of category 4 are keyed by alias and all others by title.
                        // Lookups by key must use the same choice.
                        if (((StoreItem) item).getCategory() == 4) {
                            positionByKey.put(((StoreItem) item).getAlias(), position);
                        } else {
                            positionByKey.put(item.getTitle(), position);
                        }
                        break;

                    case 1:
                        // The download info is looked up by title, matching the key stored for the
                        // dance.
                        fragment = DanceItemFragment.newInstance((Dance) item, position, itemWidth, BaseListFragment.downloadInfoMap.get(item.getTitle()));
                        positionByKey.put(item.getTitle(), position);
                        break;

                    case 2:
                        // Sale items are keyed and looked up by their animation type rather than
                        // by title.
                        String animType = ((SaleStoreItem) item).getAnimationType();
                        fragment = ShopItemFragment.newInstance((StoreItem) item, position, itemWidth, BaseListFragment.downloadInfoMap.get(animType), ownerRef.get());
                        positionByKey.put(animType, position);
                        break;
                }

                // Recorded for every mode, so getItemPosition can later match the page by id.
                positionById.put(item.getId(), position);
            }
        }
        // Null when there is no cursor, the row could not be read or the mode is unknown.
        return fragment;
    }

    /**
     * Reads the row at the cursor's current position with the reader that fits the mode. Callers
     * must move the cursor first.
     */
    private BaseItem readCurrentItem() {
        BaseItem item = null;
        switch (mode) {
            case 0:
                item = ItemDao.readProductDetails(cursor);
                break;

            case 1:
                item = DanceTable.fromCursor(cursor);
                break;

            case 2:
                item = ItemDao.readProductSummary(cursor);
                break;
        }
        return item;
    }

    @Override
    public int getItemPosition(Object object) {
        int supportResult = POSITION_NONE;
        BaseShopFragment fragment = (BaseShopFragment) object;
        BaseItem item = fragment.getItem();
        int oldPos = fragment.getPosition();
        // Example: a page created at position 2 whose id still maps to 2 is kept and refreshed in
        // place. An id mapped to 5, or missing and so giving -1, returns POSITION_NONE, and the
        // pager destroys and recreates that page.
        int newPos = positionById.get(item.getId(), -1);

        // A closed cursor or a failed move also yields POSITION_NONE. The map is only updated in
        // getItem, so it holds the positions at which pages were created.
        if (oldPos == newPos && !cursor.isClosed() && cursor.moveToPosition(newPos)) {
            BaseItem newItem = readCurrentItem();
            fragment.setItem(newItem);
            supportResult = POSITION_UNCHANGED;
        } else {
            supportResult = POSITION_NONE;
        }
        return supportResult;
    }

    public BaseShopFragment getFragmentAt(int position) {
        WeakReference<? extends BaseShopFragment> ref = activeFragments.get(position);
        // Null when no page is attached at that position or it has been collected.
        return ref != null ? ref.get() : null;
    }

    public Fragment getFragmentByKey(String animationType) {
        int index = positionOf(animationType);
        return getFragmentAt(index);
    }
}
