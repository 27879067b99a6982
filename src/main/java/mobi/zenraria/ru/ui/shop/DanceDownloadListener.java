/*
 * Bridges the dance status view to the command launcher for one dance page. Both callbacks submit
 * a request for the given alias through the parent fragment's result receiver. The returned key is
 * stored on the item fragment, so that its request callbacks can recognise the reply.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.controller.CommandLauncher;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.ui.views.DanceMetroListener;

class DanceDownloadListener implements DanceMetroListener {
    final DanceItemFragment fragment;
    final Dance dance;

    /**
     * The dance is stored but neither callback reads it. The alias comes from the view.
     */
    DanceDownloadListener(DanceItemFragment fragment, Dance dance) {
        this.fragment = fragment;
        this.dance = dance;
    }

    @Override
    public void onDanceRequested(String alias) {
        // Loading is shown before submitting, so the spinner covers the whole request.
        // onRequestError in the fragment hides it again.
        fragment.setLoading(true);
        // The parent fragment must be a BaseFragment, or the cast throws.
        fragment.downloadKey = CommandLauncher.submit(alias, false, ((BaseFragment) fragment.getParentFragment()).resultReceiver);
    }

    @Override
    public void onDanceRequestedSilently(String alias) {
        // The silent variant leaves the loading state as it is and passes true as the second
        // argument.
        fragment.downloadKey = CommandLauncher.submit(alias, true, ((BaseFragment) fragment.getParentFragment()).resultReceiver);
    }
}
