package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.controller.CommandLauncher;
import mobi.zenraria.ru.serverapi.model.Bundle2;
import mobi.zenraria.ru.ui.views.DanceMetroListener;

class DanceDownloadListener implements DanceMetroListener {
    final DanceItemFragment fragment;
    final Bundle2 dance;

    DanceDownloadListener(DanceItemFragment fragment, Bundle2 dance) {
        this.fragment = fragment;
        this.dance = dance;
    }

    @Override
    public void onDanceRequested(String alias) {
        fragment.setLoading(true);
        fragment.downloadKey = CommandLauncher.submit(alias, false, ((BaseFragment) fragment.getParentFragment()).resultReceiver);
    }

    @Override
    public void onDanceRequestedSilently(String alias) {
        fragment.downloadKey = CommandLauncher.submit(alias, true, ((BaseFragment) fragment.getParentFragment()).resultReceiver);
    }
}
