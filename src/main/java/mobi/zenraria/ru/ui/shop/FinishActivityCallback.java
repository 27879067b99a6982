/*
 * Closes the hosting activity when the dialog it is attached to is dismissed; the boolean flag is
 * ignored.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;

class FinishActivityCallback implements DismissListener {

    final StartupFragment fragment;

    FinishActivityCallback(StartupFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override

    public void onDialogDismissed(boolean z)
    {
        Activity activity = this.fragment.getActivity();
        // getActivity is null once the fragment is detached, so nothing is finished then.
        if (activity != null) {
            activity.finish();
        }
    }
}
