/*
 * Builds an agreement dialog whose message ends in a link to the agreement URL from AppConfig,
 * with confirm and cancel buttons handled by ProceedFlagClickListener and CancelClickListener. The
 * listener is supplied only through newInstance and held weakly. When the dialog is dismissed, the
 * listener receives the current value of agreed at most once, and gets nothing if it has been
 * collected.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;

public class AgreementDialog extends DialogFragment {
    /**
     * Reported to the listener in onDismiss, and false unless it is changed before then.
     */
    boolean agreed = false;
    private WeakReference<ToggleListener> listenerRef;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View root = getActivity().getLayoutInflater()
                .inflate(R.layout.agreement_dialog_fragment, null);

        TextView message = (TextView)root.findViewById(R.id.message);
        // The href comes from AppConfig and the anchor text is the dialog title string, so the
        // message renders as plain text followed by one link.
        message.setText(Html.fromHtml(getString(R.string.agreement_dialog_message) + " " +
            "<a href=\"" + AppConfig.getInstance().getAgreementUrl() + "\">" +
                    getString(R.string.agreement_dialog_title) + "</a>"));
        // Without LinkMovementMethod the anchor would still render, but tapping it would not open
        // the link.
        message.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setTitle(R.string.agreement_dialog_title);
        builder.setView(root);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.button_confirm, new ProceedFlagClickListener(this));
        builder.setNegativeButton(R.string.button_cancel, new CancelClickListener(this));

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listenerRef != null) {
            ToggleListener listener = listenerRef.get();
            if (listener != null) {
                listener.onToggled(agreed);
            }
        }
        // The reference is cleared so that a second dismiss does not notify the listener again.
        listenerRef = null;
    }

    public static AgreementDialog newInstance(ToggleListener listener) {
        AgreementDialog d = new AgreementDialog();
        d.listenerRef = new WeakReference<>(listener);
        return d;
    }
}
