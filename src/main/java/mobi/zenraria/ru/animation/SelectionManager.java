/*
 * Keeps the animation frame specs of one model and picks which one plays next. load fills
 * itemsByKey, a sorted map from each start state to the specs that begin there, and resets the tag
 * weights. selectNext walks from the current start point to a spec, preferring specs with the
 * highest tag weight whose end state leads on, and then moves the start point to that spec's end.
 * A second index, itemsByGroup, sorts specs into body-part, gesture and gift groups, and
 * nextInGroup picks among them while avoiding a quick repeat.
 */
package mobi.zenraria.ru.animation;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ArtifactTable;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.DateFormats;
import mobi.zenraria.ru.util.TraceLog;

import org.json.JSONException;

public class SelectionManager {

    /**
     * Every loaded spec in insertion order; selectNext falls back to the first entry, and the
     * best-weighted subset of this list is the target set for chain resolution.
     */
    private ArrayList<FrameSpec> selectionItems = new ArrayList<FrameSpec>();

    private HashMap<String, ArrayList<FrameSpec>> itemsByGroup = new HashMap<String, ArrayList<FrameSpec>>();

    /**
     * Copy-on-write, so the loops in selectBestWeighted and removeWeightsByGroup work on a
     * snapshot while tags are added or removed.
     */
    private final CopyOnWriteArrayList<WeightedTag> weights = new CopyOnWriteArrayList<WeightedTag>();

    private static volatile SelectionManager instance;

    /**
     * A TreeMap, so firstKey gives the alphabetically first start state when the current start
     * point has no specs.
     */
    private TreeMap<String, ArrayList<FrameSpec>> itemsByKey = new TreeMap<String, ArrayList<FrameSpec>>();

    private LastSelection state = new LastSelection(this);

    private String startPoint;

    private final CopyOnWriteArrayList<SelectionListener> listeners =
            new CopyOnWriteArrayList<SelectionListener>();

    /**
     * Maps group key, then full name, to downloaded items of artifact type 0; load adds to it
     * without clearing it, so entries from earlier loads remain.
     */
    private HashMap<String, HashMap<String, DownloadItem>> tracksByType = new HashMap<String, HashMap<String, DownloadItem>>();

    private SelectionManager() {
        reload();
    }

    private void reload() {
        load(SessionManager.getInstance().getUserId());
    }

    /**
     * For model m1 the start point becomes "m1-empty-right", which is compared with each spec's
     * start value.
     */
    public void setStartPoint(String model) {
        StringBuilder sb = new StringBuilder(model);
        sb.append('-');
        sb.append("empty");
        sb.append('-');
        sb.append("right");

        this.startPoint = sb.toString();
        TraceLog.debug(32, "start point =", this.startPoint);
    }

    private void addItem(FrameSpec item) {
        String key = item.getStart();
        ArrayList<FrameSpec> matchingItems = null;

        if (itemsByKey.containsKey(key)) {
            matchingItems = itemsByKey.get(key);
        } else {
            matchingItems = new ArrayList<FrameSpec>();
            itemsByKey.put(key, matchingItems);
        }
        matchingItems.add(item);

        selectionItems.add(item);
    }

    public boolean addTag(int tag, String value, boolean reset) {

        // Tags have the form "group/value"; for example, tag 2 with "wait" gives "action/wait". If
        // an identical tag is already present, the method returns false before any reset, so the
        // group's other tags stay; otherwise reset first removes every tag of the group, and the
        // new tag gets weight 1.0.
        String updatedTag = WeightedTag.buildTag(tag, value);
        for (WeightedTag weightedTag : weights) {
            if (weightedTag.matches(updatedTag)) {
                return false;
            }
        }
        if (reset) {
            removeWeightsByGroup(tag);
        }

        addWeight(new WeightedTag(updatedTag, 1.0f));
        return true;
    }

    public void addWeight(WeightedTag weightedTag) {
        // WeightedTag defines no equals, so contains compares references; addTag's matches loop is
        // what keeps out tags with the same value.
        if (!this.weights.contains(weightedTag)) {
            this.weights.add(weightedTag);
        }
    }

    public static SelectionManager getInstance() {
        return SelectionManager.getInstance(false);
    }

    public static SelectionManager getInstance(boolean reload) {
        // Double-checked creation on the volatile field. A newly created instance has already
        // loaded in its constructor, so reload is applied only to an existing instance.
        if (SelectionManager.instance == null) {
            synchronized (SelectionManager.class) {
                if (SelectionManager.instance == null) {
                    instance = new SelectionManager();
                } else if (reload) {
                    instance.reload();
                }
            }
        } else {
            if (reload) {
                instance.reload();
            }
        }
        return instance;
    }

    public FrameSpec selectNext() {
        FrameSpec selectedItem = chooseItem(startPoint);

        if (selectionItems == null || selectionItems.isEmpty()) {
            selectedItem = null;
        } else if (selectedItem == null) {
            // Falling back to the first loaded spec leaves startPoint unchanged; only a spec
            // chosen by chooseItem moves it to that spec's end state.
            selectedItem = selectionItems.get(0);
        } else {
            startPoint = selectedItem.getEnd();
        }

        return selectedItem;
    }

    private FrameSpec chooseItem(String start) {
        ArrayList<FrameSpec> matchingItems = itemsByKey.get(start);
        if (matchingItems == null) { // no items for start condition -> use first sorted item
            // item can be null if itemsByKey is empty
            if (itemsByKey.isEmpty()) {
                return null;
            }
            String firstKey = itemsByKey.firstKey();
            matchingItems = itemsByKey.get(firstKey);
        }

        FrameSpec selectedItem;
        // A single candidate is taken without weighting or chain checks. Otherwise the candidates
        // are cut to those whose end leads to a best-weighted spec, then to the best-weighted
        // among those, and one is drawn at random; if none remain, pickRandom returns null and
        // selectNext falls back.
        if (matchingItems.size() == 1) {
            selectedItem = matchingItems.get(0);
        } else {
            Collection<FrameSpec> chained = resolveChain(matchingItems, selectBestWeighted(selectionItems));
            List<FrameSpec> weightedSet = selectBestWeighted(chained);
            selectedItem = pickRandom(weightedSet);
        }

        // notify listeners
        for (SelectionListener listener : listeners) {
            listener.onSelection(this, selectedItem);
        }

        return selectedItem;
    }

    private FrameSpec pickRandom(List<FrameSpec> weightedChain) {
        FrameSpec selectedItem;
        switch (weightedChain.size()) {
            case 0:
                selectedItem = null;
                break;
            case 1:
                selectedItem = weightedChain.get(0);
                break;
            default: {
                // Uniform index: Math.random() is below 1, so with 3 items a draw of 0.7 gives
                // 2.1, which truncates to index 2.
                int index = (int) (Math.random() * weightedChain.size());
                selectedItem = weightedChain.get(index);
                break;
            }
        }
        return selectedItem;
    }

    /**
     * For each spec, adds up the weights of the tags it carries and keeps every spec tied at the
     * highest sum. With configuration/m1 and action/wait both at 1.0, spec A carrying both scores
     * 2.0 and spec B carrying one scores 1.0, so only A is returned; any later spec with a higher
     * score clears the list.
     */
    private ArrayList<FrameSpec> selectBestWeighted(Collection<FrameSpec> weightedChain) {
        ArrayList<FrameSpec> bestWeighted = new ArrayList<FrameSpec>();
        float max = Float.MIN_VALUE;
        for (FrameSpec spec : weightedChain) {
            float w = 0.0f;
            for (WeightedTag tag : weights) {
                w = spec.getTags().contains(tag.tag) ? w + tag.weight : w;
            }
            if (w > max) {
                bestWeighted.clear();
                max = w;
            }
            if (w >= max) {
                bestWeighted.add(spec);
            }
        }
        return bestWeighted;
    }

    private Collection<FrameSpec> resolveChain(Collection<FrameSpec> matchingItems, Collection<FrameSpec> allItems) {
        Set<String> path = new TreeSet<String>();
        path.add(startPoint);
        return collectChain(matchingItems, allItems, path);
    }

    /**
     * Keeps each item whose end state is the start of some spec in allItems. An item without such
     * a spec is kept only if following itemsByKey from its end reaches one; path records visited
     * end states across all branches and stops cycles. Example: C ends at y and no target starts
     * at y, but D starts at y and ends at x, where a target starts, so D and therefore C are kept.
     */
    private Collection<FrameSpec> collectChain(Collection<FrameSpec> currentItems, Collection<FrameSpec> allItems, Set<String> path) {
        ArrayList<FrameSpec> result = new ArrayList<FrameSpec>();
        if (currentItems != null) {
            for (FrameSpec item : currentItems) {
                String end = item.getEnd();
                boolean hasTerminalFramespec = false;
                for (FrameSpec possibleTerminalItem : allItems) {
                    if (end.equals(possibleTerminalItem.getStart())) {
                        result.add(item);
                        hasTerminalFramespec = true;
                        break;
                    }
                }
                if (!hasTerminalFramespec && path.add(end)) { // if there is no incoming framespec
                    Collection<FrameSpec> nextItems = itemsByKey.get(end);
                    Collection<FrameSpec> chained = collectChain(nextItems, allItems, path);
                    if (chained.size() > 0) {
                        result.add(item);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches by prefix on the group name, so group 1 removes every tag that starts with
     * "configuration".
     */
    public void removeWeightsByGroup(int group) {
        String groupName = WeightedTag.groupName(group);
        for (WeightedTag tag : weights) {
            if (tag.getTag().startsWith(groupName)) {
                weights.remove(tag);
            }
        }
    }

    /**
     * Rebuilds the main index for a model. It clears the spec lists, resets the configuration,
     * action and position tags to the model, "wait" and "center", sets the start point, and parses
     * the specs of artifact type 1 stored under the model's alias. Any exception is printed and
     * swallowed, which can leave the lists partly filled.
     */
    public void load(String model) {
        // parse all frame specs
        final ArrayList<FrameSpec> allSpecs;
        try {
            selectionItems.clear();
            itemsByKey.clear();

            FrameSpecParser parser = new FrameSpecParser();
            // add default configuration, position and action tags
            addTag(1, model, true);
            setStartPoint(model);
            addTag(2, "wait", true);
            addTag(3, "center", true);

            for (DownloadItem m : ArtifactTable.queryByType(0)) {
                HashMap<String, DownloadItem> byModel = tracksByType.get(m.getGroupKey());
                if (byModel == null) {
                    byModel = new HashMap<String, DownloadItem>();
                    tracksByType.put(m.getGroupKey(), byModel);
                }
                byModel.put(m.getFullName(), m);
            }

            allSpecs = parser.parseSpecs(ArtifactTable.queryByAlias(model, 1));
            for (FrameSpec spec : allSpecs) {
                HashMap<String, DownloadItem> byModel = tracksByType.get(spec.getConfiguration());
                if (byModel != null && spec.getBackground() != null) {
                    // A spec with configuration m1 and background bg looks up m1_bg under group
                    // m1; if a track is found, its default file is used when that file exists,
                    // otherwise its preferred file.
                    DownloadItem track = byModel.get(spec.getConfiguration() + "_" + spec.getBackground());
                    if (track != null) spec.setDirectory(track.getDefaultFile().exists() ? track.getDefaultFile() : track.getPreferredFile());
                }
                addItem(spec);
            }

            loadGroupItems(parser, model);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadGroupItems(FrameSpecParser parser, String model) throws IOException, JSONException {
        itemsByGroup.clear();
        ArrayList<FrameSpec> groupItems = parser.parseSpecs(ArtifactTable.queryByAlias(model, 4, 3));
        categorize(groupItems);
    }

    /**
     * Adds to itemsByGroup without clearing it. A non-null tag keeps only the items whose group
     * key or full name equals it; a null tag keeps all items.
     */
    public void loadFiltered(ArrayList<DownloadItem> spec, String tag) {
        try {
            FrameSpecParser parser = new FrameSpecParser();
            ArrayList<FrameSpec> frameSpecs;
            if (tag != null) {
                ArrayList<DownloadItem> specFiltered = new ArrayList<DownloadItem>(spec.size());
                for (DownloadItem s : spec) {
                    if (TextUtils.equals(s.getGroupKey(), tag) || TextUtils.equals(s.getFullName(), tag)) {
                        specFiltered.add(s);
                    }
                }
                frameSpecs = parser.parseSpecs(specFiltered);
            } else {
                frameSpecs = parser.parseSpecs(spec);
            }
            categorize(frameSpecs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void categorize(ArrayList<FrameSpec> groupItems) {
        for (FrameSpec spec : groupItems) {
            HashMap<String, DownloadItem> byModel = tracksByType.get(spec.getConfiguration());
            if (byModel != null && spec.getBackground() != null) {
                DownloadItem track = byModel.get(spec.getConfiguration() + "_" + spec.getBackground());
                if (track != null) spec.setDirectory(track.getDefaultFile().exists() ? track.getDefaultFile() : track.getPreferredFile());
            }
            // The first matching test in this order wins, so a spec tagged part/head and
            // gesture/right_swipe goes only to head, and waist needs both part/waist and
            // gesture/tap. Gift tags are grouped by the spec's category, and specs that match no
            // test are left out.
            if (spec.getTags().contains("part/waist") && spec.getTags().contains("gesture/tap")) {
                addToGroup("waist", spec);
            } else if (spec.getTags().contains("part/head")) {
                addToGroup("head", spec);
            } else if (spec.getTags().contains("part/shoulder_right")) {
                addToGroup("shoulder_right", spec);
            } else if (spec.getTags().contains("gesture/right_swipe")) {
                addToGroup("waist_right", spec);
            } else if (spec.getTags().contains("gesture/left_swipe")) {
                addToGroup("waist_left", spec);
            } else if (spec.getTags().contains("part/chest")) {
                addToGroup("chest", spec);
            } else if (spec.getTags().contains("part/neck")) {
                addToGroup("neck", spec);
            } else if (spec.getTags().contains("gesture/long_press")) {
                addToGroup("body", spec);
            } else if (spec.getTags().contains("gift/bouquet")) {
                addToGroup(spec.getCategory(), spec);
            } else if (spec.getTags().contains("gift/flower")) {
                addToGroup(spec.getCategory(), spec);
            } else if (spec.getTags().contains("gift/box")) {
                addToGroup(spec.getCategory(), spec);
            } else if (spec.getTags().contains("gift/candy_box")) {
                addToGroup(spec.getCategory(), spec);
            } else if (spec.getTags().contains("gift/candy")) {
                addToGroup(spec.getCategory(), spec);
            } else if (spec.getTags().contains("gift/cocktail")) {
                addToGroup(spec.getCategory(), spec);
            }
        }
    }

    private void addToGroup(String groupName, FrameSpec spec) {
        ArrayList<FrameSpec> groupSpecs = itemsByGroup.get(groupName);
        if (groupSpecs == null) {
            groupSpecs = new ArrayList<FrameSpec>();
        }
        spec.markComplete();
        groupSpecs.add(spec);
        itemsByGroup.put(groupName, groupSpecs);
    }

    public FrameSpec nextInGroup(String groupName) {
        if (itemsByGroup.isEmpty()) return null;

        FrameSpec lastSpec;
        ArrayList<FrameSpec> items = itemsByGroup.get(groupName);

        if (items == null || items.isEmpty()) return null;

        Random rand = new Random();

        // For a repeat pick in the same group, a single item is returned again; after more than 10
        // seconds any item may come up; within 10 seconds the previous item is excluded. Example:
        // with three items and index 1 chosen 4 seconds ago, index 0 or 2 is returned.
        if (groupName.equals(state.group)) {
            if (items.size() == 1) {
                state.update(groupName, items.get(0), System.currentTimeMillis());
            } else if (DateFormats.diffSeconds(System.currentTimeMillis(), state.timestamp) > 10)
                state.update(groupName, items.get(rand.nextInt(items.size())), System.currentTimeMillis());
            else {
                int matchIndex = items.indexOf(state.item);
                if (matchIndex != -1) {
                    Random exclusiveRand = new Random();
                    int nextIndex = AppUtils.nextRandomExcluding(exclusiveRand, 0, items.size() - 1, matchIndex);
                    state.update(groupName, items.get(nextIndex), System.currentTimeMillis());
                } else {
                    state.update(groupName, items.get(rand.nextInt(items.size())), System.currentTimeMillis());
                }
            }
        } else {
            if (items.size() == 1) {
                state.update(groupName, items.get(0), System.currentTimeMillis());
            } else {
                state.update(groupName, items.get(rand.nextInt(items.size())), System.currentTimeMillis());
            }
        }

        lastSpec = state.item;
        return lastSpec;
    }

}
