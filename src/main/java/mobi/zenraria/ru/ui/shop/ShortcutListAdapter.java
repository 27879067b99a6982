/*
 * Presents a flat list that mixes groups with single rows: each group is a list of search results
 * and expands into them, and each single result has no children. The fragment's bindGroupHeader
 * and bindItem fill the views. Clicks on children and single rows go to dispatchItemClick, while
 * clicks on groups fall through so the list expands or collapses them.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.dorvaza.core.SearchResult;

class ShortcutListAdapter extends BaseExpandableListAdapter implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
        final SettingsFragment fragment;
        /**
         * The list built by rebuildList, used as given; group positions are its indexes.
         */
        private List<Object> items;

        public ShortcutListAdapter(SettingsFragment fi, List<Object> b) {
            fragment = fi;
            items = b;
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int i) {
            // A single row reports no children, so the list never calls getChild or getChildView
            // for it.
            Object o = items.get(i);
            if (o instanceof List) {
                List<SearchResult> group = (List<SearchResult>)o;
                return group.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int i) {
            return items.get(i);
        }

        @Override
        public Object getChild(int i, int il) {
            return ((List) items.get(i)).get(il);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int il) {
            return il;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public int getGroupTypeCount() {
            // Two view types keep the group layout and the single-row layout from being recycled
            // into each other.
            return 2;
        }

        @Override
        public int getGroupType(int i) {
            Object o = items.get(i);
            // View-type indexes run from 0 to the type count less one.
            return (o instanceof List) ? 0 : 1;
        }

        @Override
        public View getGroupView(int i, boolean b, View recycledView, ViewGroup viewGroup) {
            View rootView = recycledView;
            Object o = items.get(i);
            // A recycled view already has the layout for this position's type, so it is only
            // rebound.
            if (recycledView == null) {
                if (o instanceof List) {
                    rootView = fragment.getActivity().getLayoutInflater().inflate(R.layout.itm_shortcut_group, viewGroup, false);
                } else {
                    rootView = fragment.getActivity().getLayoutInflater().inflate(R.layout.itm_shortcut, viewGroup, false);
                }
            }

            if (o instanceof List) {
                List<SearchResult> group = (List<SearchResult>) o;
                // The expanded flag picks the arrow direction in the header.
                fragment.bindGroupHeader(group, rootView, b);
            } else {
                SearchResult result = (SearchResult) o;
                fragment.bindItem(result, rootView);
            }
            return rootView;
        }

        @Override
        public View getChildView(int i, int i1, boolean b, View recycledView, ViewGroup viewGroup) {
            // Every child belongs to a group, so only the single-row layout is inflated here.
            View rootView = recycledView;
            if (recycledView == null) {
                rootView = fragment.getActivity().getLayoutInflater().inflate(R.layout.itm_shortcut, viewGroup, false);
            }
            List<SearchResult> group = (List<SearchResult>) items.get(i);
            SearchResult result = group.get(i1);
            fragment.bindItem(result, rootView);
            return rootView;
        }

        @Override
        public boolean isChildSelectable(int i, int i1) {
            // Every child can be clicked, which lets onChildClick fire.
            return true;
        }

        @Override
        public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
            List<SearchResult> group = (List<SearchResult>) items.get(i);
            SearchResult result = group.get(i1);
            fragment.dispatchItemClick(result);
            // Returning true marks the click as handled.
            return true;
        }

        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
            Object o = items.get(i);
            // Returning false for a group leaves the default expand or collapse to the list.
            if (!(o instanceof SearchResult)) {
                return false;
            } else {
                SearchResult result = (SearchResult) o;
                fragment.dispatchItemClick(result);
                return true;
            }
        }
    }
