/*
 * Handles the cancel button by finishing the hosting activity and then dismissing the dialog
 * fragment.
 */
package mobi.zenraria.ru.ui;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
  final AccountDialogFragment fragment;

  CancelClickListener(final AccountDialogFragment afragment) {
    fragment = afragment;
  }

  @Override
  public void onClick(final View v) {
    // getActivity() is read before dismiss, while the fragment is still attached.
    fragment.getActivity().finish();
    fragment.dismiss();
  }
}
