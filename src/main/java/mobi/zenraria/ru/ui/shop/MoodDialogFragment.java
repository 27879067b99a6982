/*
 * Shows a non-cancelable dialog with the current mood, read from RolloutGate when the view is
 * built: a good or bad icon and label, plus a sub label and a gift button only for the bad mood.
 * Continue dismisses the dialog through ContinueClickListener, while the gift button passes the
 * dialog through GiftClickListener to the listener given to newInstance.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.util.AppFonts;

/**
 *         Диалог с текущим настроением (хорошее/плохое).
 */
public class MoodDialogFragment extends DialogFragment {
	/**
	 * Set only through newInstance and read by GiftClickListener, which skips the callback when it
	 * is null.
	 */
	MoodDialogListener listener;

	public static MoodDialogFragment newInstance(MoodDialogListener listener) {
		MoodDialogFragment fragment = new MoodDialogFragment();
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(1, R.style.GameAnswerDialog);
		// Back presses and outside touches do not close the dialog; within this class only
		// Continue does, since the gift click does not dismiss.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mood_dialog_fragment, null);
		// Read once per view creation, so a later change in RolloutGate does not update a dialog
		// already shown.
		boolean good = RolloutGate.getInstance().isEnabled();
		ImageView iconView = (ImageView) view.findViewById(R.id.mood_indicator);
		iconView.setImageResource(good ? R.drawable.ic_mood_good : R.drawable.ic_mood_bad);
		TextView labelView = (TextView) view.findViewById(R.id.mood_label);
		labelView.setTypeface(AppFonts.getLabelTypeface());
		labelView.setText(getString(good ? R.string.mood_dialog_good_label : R.string.mood_dialog_bad_label));
		TextView subLabelView = (TextView) view.findViewById(R.id.mood_sub_label);
		// The sub label follows the same rule as the gift button: visible only for the bad mood.
		subLabelView.setVisibility(good ? View.GONE : View.VISIBLE);
		subLabelView.setTypeface(AppFonts.getLabelTypeface());
		view.findViewById(R.id.btn_continue).setOnClickListener(new ContinueClickListener(this));
		View giftButton = view.findViewById(R.id.btn_gift);
		// Подарок предлагается только при плохом настроении.
		giftButton.setVisibility(good ? View.GONE : View.VISIBLE);
		giftButton.setOnClickListener(new GiftClickListener(this));
		return view;
	}
}
