/*
 * Shows a settings screen of fixed header rows above an expandable list of shortcuts built from
 * search results. The header rows are account settings, a voice on/off toggle and, in debug mode,
 * a chatbot-report row. rebuildList sorts the results into per-service groups, standalone rows and
 * settings entries, then hands the mixed list to ShortcutListAdapter, which calls back into
 * bindItem, bindGroupHeader and dispatchItemClick. Service components are resolved through an
 * optional meta-data redirect and cached. The darkTheme flag drives text colors, selectors,
 * backgrounds and dividers, and onActivityCreated must run before setShortcuts for the header rows
 * to be added.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.Prefs;
import mobi.dorvaza.core.SearchResult;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Starts true in the constructor and is read on every bind, so a change reaches list rows only
     * once they are rebound.
     */
    private boolean darkTheme;
    private ShortcutListAdapter adapter;
    private ExpandableListView listView;
    private View chatbotShortcut;
    private View settingsShortcut;
    private View speechShortcut;
    private View settingsView;
    /**
     * Held weakly, so the host can be collected; every use checks both the reference and its
     * target for null.
     */
    private WeakReference<SettingsCallbacks> callbacksRef;
    private DismissListener reportCallback;
    /**
     * Registered only between onResume and onPause, so pref changes made while paused are not
     * mirrored onto the toggle.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SpeechPrefListener(this);
    ToggleButton speechToggle;
    /**
     * Maps a service component to the component it stands in for. resolveMimicTarget fills it
     * lazily and nothing clears it, so each service is looked up once per fragment.
     */
    private final HashMap<ComponentName, ComponentName> serviceNameCache;

    public SettingsFragment() {
        darkTheme = true;
        serviceNameCache = new HashMap<ComponentName, ComponentName>();
    }

    /**
     * The only place callbacks are set; a fragment made with the bare constructor never notifies a
     * host.
     */
    public static SettingsFragment newInstance(SettingsCallbacks callbacks) {
        SettingsFragment fragment = new SettingsFragment();
        fragment.setCallbacks(callbacks);
        return fragment;
    }

    private void setCallbacks(SettingsCallbacks callbacks) {
        this.callbacksRef = new WeakReference<SettingsCallbacks>(callbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        Prefs.getGenericPrefs().registerOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        Prefs.getGenericPrefs().unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both layouts must hold the settings, inflated_settings_list and android.R.id.empty ids
        // that later code looks up without null checks.
        settingsView = inflater.inflate(AssistantApplication.isTablet() ? R.layout.fragment_settings_tablet : R.layout.fragment_settings, container, false);
        return settingsView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Outside debug mode chatbotShortcut stays null, and the later null checks leave that row
        // out of both coloring and the header list.
        if (AssistantApplication.debugMode) {
            chatbotShortcut = getActivity().getLayoutInflater().inflate(R.layout.itm_shortcut_group, null, false);
            TextView chatbotText = (TextView) chatbotShortcut.findViewById(android.R.id.text1);
            chatbotText.setText(R.string.preference_debug_report_chatbot);
            chatbotShortcut.findViewById(android.R.id.icon2).setVisibility(View.GONE);
            ImageView chatbotIcon = (ImageView) chatbotShortcut.findViewById(android.R.id.icon1);
            chatbotIcon.setImageResource(R.drawable.ic_speech);
            chatbotShortcut.setId(R.id.itm_shortcut_preference_chatbot);
            chatbotShortcut.setOnClickListener(this);
        }

        settingsShortcut = getActivity().getLayoutInflater().inflate(R.layout.itm_shortcut_group, null, false);
        TextView settingsText = (TextView) settingsShortcut.findViewById(android.R.id.text1);
        settingsText.setText(R.string.preference_account_settings_label);
        settingsShortcut.findViewById(android.R.id.icon2).setVisibility(View.GONE);
        ImageView settingsIcon = (ImageView) settingsShortcut.findViewById(android.R.id.icon1);
        settingsIcon.setImageResource(R.drawable.ic_builtin_about);
        settingsShortcut.setId(R.id.itm_shortcut_preference_settings);
        settingsShortcut.setOnClickListener(this);

        speechShortcut = getActivity().getLayoutInflater().inflate(R.layout.itm_shortcut_preference_speech, null, false);
        // The view id is the layout resource id itself, and onClick matches on that same value to
        // toggle speech.
        speechShortcut.setId(R.layout.itm_shortcut_preference_speech);
        speechShortcut.setOnClickListener(this);

        speechToggle = (ToggleButton) speechShortcut.findViewById(android.R.id.button2);
        // Called before the listener is attached, so the initial state neither writes the pref
        // nor sends an analytics event.
        speechToggle.setChecked(Prefs.isSpeechEnabled());
        // Only the checked state gets a background here; onCheckedChanged sets one for either
        // state once the user flips it.
        if (speechToggle.isChecked()) {
            speechToggle.setBackgroundResource(R.drawable.bg_toggle_checked_selector);
        }
        speechToggle.setOnCheckedChangeListener(this);

        refreshShortcutColors();
    }

    private void refreshShortcutColors() {
        // setDarkTheme can call this before onActivityCreated has built the rows;
        // onActivityCreated then applies the colors itself.
        if (settingsShortcut == null || speechShortcut == null) {
            return;
        }

        if (chatbotShortcut != null) {
            chatbotShortcut.setBackgroundResource(selectorDrawable());
            TextView chatbotText = (TextView) chatbotShortcut.findViewById(android.R.id.text1);
            chatbotText.setTextColor(textColor());
        }

        settingsShortcut.setBackgroundResource(selectorDrawable());
        TextView settingsText = (TextView) settingsShortcut.findViewById(android.R.id.text1);
        settingsText.setTextColor(textColor());

        speechShortcut.setBackgroundResource(selectorDrawable());
        TextView speechText = (TextView) speechShortcut.findViewById(android.R.id.text1);
        speechText.setTextColor(textColor());

        settingsView.findViewById(R.id.settings).setBackgroundResource(darkTheme ? R.color.bg_shortcut_dark : R.color.bg_shortcut_light);
        View lv = settingsView.findViewById(R.id.list_shadow);
        // list_shadow is looked up on each call and skipped when the inflated layout lacks it.
        if (lv != null) {
            lv.setBackgroundResource(darkTheme ? R.drawable.bg_shadow_dark : R.drawable.bg_shadow_light);
        }
    }

    /**
     * A null list is ignored and leaves the current list and adapter as they are.
     */
    public void setShortcuts(List<SearchResult> list) {
        if (list != null) {
            rebuildList(list);
        }
    }

    public boolean isListEmpty() {
        // Before the first rebuild there is no list, which counts as empty. The cast holds because
        // headers were added before setAdapter, so the ListView wraps the adapter. The wrapped
        // ShortcutListAdapter is asked, so header rows do not count.
        return listView != null ? ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().isEmpty() : true;
    }

    /**
     * Category 0 joins the group of its resolved service, 96 becomes a standalone row, and 16 and
     * 32 are settings entries. Every other category is dropped. Settings entries appear only after
     * the group whose service equals settingsPackage; with no such group they are not shown.
     */
    private void rebuildList(List<SearchResult> list) {
        List<Object> itemsList = new ArrayList<Object>();
        List<List<SearchResult>> groups = new ArrayList<List<SearchResult>>();
        List<SearchResult> settings = new ArrayList<SearchResult>();
        // Holds the component of the last 16 or 32 result seen, so all settings entries follow
        // that one group.
        ComponentName settingsPackage = null;

        for (SearchResult result : list) {
            switch (result.getCategory()) {
                case 0:
                    List<SearchResult> foundGroup = null;
                    // Each group holds one resolved component, so at most one group matches.
                    // Example: results A and C on service X and B on service Y give groups [A, C]
                    // and [B].
                    for (List<SearchResult> group : groups) {
                        if (resolveComponent(group.get(0)).equals(resolveComponent(result))) {
                            foundGroup = group;
                        }
                    }
                    if (foundGroup == null) {
                        foundGroup = new ArrayList<SearchResult>();
                        groups.add(foundGroup);
                    }
                    foundGroup.add(result);
                    break;

                case 96:
                    // Added during the scan, before any group is appended, which puts standalone
                    // rows at the top in input order.
                    itemsList.add(result);
                    break;

                case 16:
                case 32:
                    settingsPackage = resolveComponent(result);
                    settings.add(result);
                    break;

                default:
                    break;
            }
        }

        ExpandableListView listView = (ExpandableListView) settingsView.findViewById(R.id.inflated_settings_list);
        // Headers are added only on the first build, while the list has no adapter yet; later
        // builds keep those already added, so each header appears once.
        if (((HeaderViewListAdapter) listView.getAdapter()) == null) {
            if (chatbotShortcut != null) {
                listView.addHeaderView(chatbotShortcut, " chatbot", true);
            }
            if (settingsShortcut != null) {
                listView.addHeaderView(settingsShortcut, " settings", true);
            }
            if (speechShortcut != null) {
                listView.addHeaderView(speechShortcut, " voice", true);
            }
        }

        // Sorted before appending, so groups follow package-name order.
        Collections.sort(groups, new GroupComparator(this));

        for (List<SearchResult> group : groups) {
            itemsList.add(group);
            // settings entries follow the group of the service that provides them
            if (resolveComponent(group.get(0)).equals(settingsPackage)) {
                itemsList.addAll(settings);
            }
        }

        // A new adapter replaces the previous one on each rebuild; collapseAll and setDarkTheme
        // then reach it through the adapter field.
        ShortcutListAdapter adapter = new ShortcutListAdapter(this, itemsList);
        listView.setEmptyView(settingsView.findViewById(android.R.id.empty));
        listView.setAdapter(adapter);
        listView.setOnGroupClickListener(adapter);
        listView.setOnChildClickListener(adapter);
        this.adapter = adapter;
        this.listView = listView;

        // Uses the current theme; setDarkTheme sets both dividers again when the theme changes
        // later.
        this.listView.setDivider(dividerDrawable());
        this.listView.setChildDivider(childDividerDrawable());
    }

    /**
     * Needs settingsView already inflated; before the first rebuild there is no adapter and
     * nothing happens.
     */
    public void collapseAll() {
        ExpandableListView listView = (ExpandableListView) settingsView.findViewById(R.id.inflated_settings_list);
        if (listView != null && adapter != null) {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                listView.collapseGroup(i);
            }
        }
    }

    /**
     * Group membership, sort order, settings placement and the group header's icon and label all
     * use this resolved component rather than the result's own.
     */
    ComponentName resolveComponent(SearchResult result) {
        return resolveMimicTarget(result.getComponent());
    }

    /**
     * A miss asks the PackageManager for the service with its meta-data and caches the answer. A
     * service that is not installed raises AssertionError, so every result component must name an
     * installed service.
     */
    private ComponentName resolveMimicTarget(ComponentName source) {
        ComponentName mimicTarget;
        if (serviceNameCache.containsKey(source)) {
            mimicTarget = serviceNameCache.get(source);
        } else {
            final PackageManager pm = AssistantApplication.getAppContext().getPackageManager();
            try {
                ServiceInfo serviceInfo = pm.getServiceInfo(source,
                        PackageManager.GET_META_DATA);
                mimicTarget = resolveMimicComponent(source, serviceInfo);
                serviceNameCache.put(source, mimicTarget);
            } catch (PackageManager.NameNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return mimicTarget;
    }

    /**
     * Needs the meta-data key with a non-null string value; otherwise the source is returned. The
     * new component lives in the service's own package. A value starting with a dot is appended to
     * the package name, so package com.example.app with .Stub gives com.example.app.Stub, and any
     * other value is used whole as the class name.
     */
    private ComponentName resolveMimicComponent(ComponentName source, ServiceInfo info) {
        ComponentName mimicTarget = source;
        Bundle metaData = info.metaData;
        if (metaData != null && metaData.containsKey("mobi.dorvaza.MIMIC_SHORTCUTS")) {
            String packageName = info.packageName;
            String className = metaData.getString("mobi.dorvaza.MIMIC_SHORTCUTS");
            if (className != null) {
                String componentName = className.charAt(0) == '.' ? packageName + className : className;
                mimicTarget = new ComponentName(packageName, componentName);
            }
        }
        return mimicTarget;
    }

    /**
     * Binds both standalone rows and group children; the text color follows the theme, and the
     * background depends on the category.
     */
    void bindItem(SearchResult result, View itemView) {
        final CharSequence title = result.getLabel();
        itemView.setBackgroundResource(backgroundFor(result));
        TextView text = (TextView) itemView.findViewById(android.R.id.text1);
        text.setText(title);
        text.setTextColor(textColor());
    }

    /**
     * Settings entries (16, 32) get a green bubble and standalone rows (96) a red one, neither
     * themed; grouped results and any other category use the themed sub selector.
     */
    private int backgroundFor(SearchResult result) {
        switch (result.getCategory()) {
            case 16:
            case 32:
                return R.drawable.bg_bubble_green;

            case 96:
                return R.drawable.bg_bubble_red;

            default:
                return subSelectorDrawable();
        }
    }

    /**
     * Icon and label come from the resolved component of the group's first result, fetched without
     * meta-data. A missing service raises AssertionError, as in resolveMimicTarget.
     */
    void bindGroupHeader(List<SearchResult> group, View view, boolean expanded) {
        Drawable icon;
        CharSequence name;

        SearchResult first = group.get(0);
        final PackageManager pm = AssistantApplication.getAppContext().getPackageManager();
        try {
            ComponentName serviceName = resolveComponent(first);
            ServiceInfo si = pm.getServiceInfo(serviceName, 0);
            icon = si.loadIcon(pm);
            name = si.loadLabel(pm);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }

        ImageView iconView = (ImageView) view.findViewById(android.R.id.icon1);
        iconView.setImageDrawable(icon);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(name);
        text.setTextColor(textColor());
        ImageView arrowView = (ImageView) view.findViewById(android.R.id.icon2);
        arrowView.setImageResource(expanded ? R.drawable.disclosure_up : R.drawable.disclosure_down);
        view.setBackgroundResource(selectorDrawable());
    }

    final void dispatchItemClick(SearchResult result) {
        SettingsCallbacks callbacks = callbacksRef != null ? callbacksRef.get() : null;
        if (callbacks != null) {
            callbacks.showTitle(result.getLabel());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.layout.itm_shortcut_preference_speech:
                // Flipping the toggle fires onCheckedChanged, which saves the pref and logs the
                // event.
                speechToggle.toggle();
                break;
            case R.id.itm_shortcut_preference_chatbot:
                // With no recorded chatbot input there is nothing to report, and the click does
                // nothing.
                if (ChatbotClient.getLastInput() != null) {
                    // When the dialog is confirmed, ReportConfirmListener sends the report.
                    reportCallback = new ReportConfirmListener(this);
                    ErrorDialog errorDialog = ErrorDialog.newInstance(getString(R.string.dialog_confirm_title),
                            String.format(
                                    AssistantApplication.getAppContext().getString(R.string.message_chatbot_report),
                                    ChatbotClient.getLastInput(), ChatbotClient.getLastOutput()),
                            reportCallback, true);
                    errorDialog.setHasButton(false);
                    // Using the current time as the tag gives each shown dialog its own fragment
                    // tag.
                    errorDialog.show(getFragmentManager(), String.valueOf(System.currentTimeMillis()));
                }
                break;
            case R.id.itm_shortcut_preference_settings:
                startActivity(IntentFactory.createAccountIntent());
                break;
        }
    }

    /**
     * Only the speech toggle is handled. While the fragment is resumed, saving the pref also fires
     * SpeechPrefListener, which finds the toggle already matching and leaves it alone.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SettingsCallbacks callbacks;
        switch (compoundButton.getId()) {
            case android.R.id.button2:
                compoundButton.setBackgroundResource(isChecked ? R.drawable.bg_toggle_checked_selector
                        : R.drawable.bg_toggle_unchecked_selector);
                Prefs.setSpeechEnabled(isChecked, true);
                if (isChecked) {
                    AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("product", "turn_on_voice", "settings"));
                } else {
                    // Turning speech off notifies the host before the event is tracked; turning it
                    // on sends no callback.
                    callbacks = callbacksRef != null ? callbacksRef.get() : null;
                    if (callbacks != null) {
                        callbacks.onVoiceDisabled();
                    }
                    AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("product", "turn_off_voice", "settings"));
                }
                break;
        }
    }

    /**
     * notifyDataSetChanged rebinds the rows, so bindItem and bindGroupHeader pick up the new
     * colors. The null checks allow a call before any list exists.
     */
    public void setDarkTheme(boolean dark) {
        darkTheme = dark;
        refreshShortcutColors();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (listView != null) {
            listView.setDivider(dividerDrawable());
            listView.setChildDivider(childDividerDrawable());
        }
    }

    private Drawable dividerDrawable() {
        return AssistantApplication.getAppContext().getResources().getDrawable(
                darkTheme ? R.drawable.divider_shortcut_dark : R.drawable.divider_shortcut_light);
    }

    private Drawable childDividerDrawable() {
        return AssistantApplication.getAppContext().getResources().getDrawable(
                darkTheme ? R.drawable.divider_shortcut_sub_dark : R.drawable.divider_shortcut_sub_light);
    }

    private int textColor() {
        Resources resources = AssistantApplication.getAppContext().getResources();
        return darkTheme ? resources.getColor(R.color.bg_shortcut_text_dark) : resources.getColor(R.color.bg_shortcut_text_light);
    }

    private int selectorDrawable() {
        return darkTheme ? R.drawable.btn_shortcut_dark_selector : R.drawable.btn_shortcut_light_selector;
    }

    private int subSelectorDrawable() {
        return darkTheme ? R.drawable.btn_shortcut_sub_dark_selector : R.drawable.btn_shortcut_sub_light_selector;
    }


}
