/*
 * Orders shortcut groups, each a non-empty list of search results, lexicographically by the
 * package name of the component the fragment resolves for the group's first result, so groups from
 * one package sort together.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.ComponentName;

import java.util.Comparator;
import java.util.List;

import mobi.dorvaza.core.SearchResult;

class GroupComparator implements Comparator {

        final SettingsFragment fragment;

        GroupComparator(SettingsFragment fi) {
            fragment = fi;
        }

        @Override
        public int compare(Object o, Object o2) {
            List lhs = (List) o;
            List rhs = (List) o2;
            return compareByPackage(lhs, rhs);
        }

        public int compareByPackage(List lhs, List rhs) {
            // Only the first entry of each list is read; an empty list fails here when assertions
            // are enabled, or at get(0) otherwise.
            assert lhs.size() > 0 && rhs.size() > 0;
            SearchResult first = (SearchResult) lhs.get(0);
            SearchResult second = (SearchResult) rhs.get(0);
            ComponentName firstName = fragment.resolveComponent(first);
            ComponentName secondName = fragment.resolveComponent(second);
            return firstName.getPackageName().compareTo(secondName.getPackageName());
        }
    }
