/*
 * Dialog that shows the player's energy meter and a countdown, in one of two modes chosen by the
 * factory used. The game mode waits for an energy level given by the caller and swaps its title,
 * text and buttons once that level is reached. The HUD mode uses a fixed level of 10 and hides the
 * timer when energy is full. onActivityCreated reads the current energy and starts
 * CountdownRunnable on the handler, which updates the display until the target is met; onDismiss
 * stops it. The gift and continue listeners report their clicks and set dismissed, so onDismiss
 * notifies the listener only when neither button closed the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.EnergyUtils;

public class EnergyDialog extends DialogFragment {

	private EnergyDialogType type;

	private static String STYLE_ARG = "ARG.style";
	private static String ENERGY_LEVEL_ARG = "ARG.energy_level";
	private static String NOT_ENOUGH_TEXT_ARG = "ARG.not_enough_text";
	private static String ENOUGH_TEXT_ARG = "ARG.enough_text";

	/**
	 * Set only by the factories and not kept in the arguments; the listeners and onDismiss check
	 * it for null.
	 */
	EnergyDialogListener listener;

	private View giftButton;
	private TextView energyText;
	private ImageView meterImage;
	private TextView lowEnergyTitle;
	Handler handler;

	TextView timerText;
	/**
	 * Starts at -1 and is set in onActivityCreated; CountdownRunnable redraws the display only
	 * when the energy differs from it.
	 */
	int currentLevel;
	int energyLevel;
	private TextView timeLeftView;
	private String notEnoughText;
	private String enoughText;

	/**
	 * Set by the gift and continue listeners before dismissing, to suppress onDismissed.
	 */
	boolean dismissed;

	public static EnergyDialog newInstance(EnergyDialogListener listener) {
		EnergyDialog f = new EnergyDialog();
		Bundle args = new Bundle();
		args.putSerializable(STYLE_ARG, EnergyDialogType.ENERGY_DIALOG_HUD);
		f.setArguments(args);
		f.listener = listener;
		return f;
	}

	public static EnergyDialog newInstance(int energyLevel, String notEnoughText,
			String enoughText, EnergyDialogListener listener) {
		EnergyDialog f = new EnergyDialog();

		Bundle args = new Bundle();
		args.putSerializable(STYLE_ARG, EnergyDialogType.ENERGY_DIALOG_GAME);
		args.putInt(ENERGY_LEVEL_ARG, energyLevel);
		args.putString(NOT_ENOUGH_TEXT_ARG, notEnoughText);
		args.putString(ENOUGH_TEXT_ARG, enoughText);
		f.setArguments(args);
		f.listener = listener;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = (EnergyDialogType) getArguments()
				.getSerializable(STYLE_ARG);

		if (type == EnergyDialogType.ENERGY_DIALOG_GAME) {
			// Defaults to 10 if the argument is missing, the same threshold the HUD mode uses.
			energyLevel = getArguments().getInt(ENERGY_LEVEL_ARG, 10);
			notEnoughText = getArguments().getString(NOT_ENOUGH_TEXT_ARG);
			enoughText = getArguments().getString(ENOUGH_TEXT_ARG);
		} else energyLevel = 10;
		currentLevel = -1;
		handler = new Handler();
		dismissed = false;

		setStyle(STYLE_NO_TITLE, R.style.GameAnswerDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;

		if (type == EnergyDialogType.ENERGY_DIALOG_GAME) {
			// Only the game layout has a title and only the HUD layout has the time-left label, so
			// updateEnergyDisplay touches each of these fields only in its own mode.
			v = inflater.inflate(R.layout.low_energy_dialog_fragment, null);
			lowEnergyTitle = (TextView) v.findViewById(R.id.low_energy_title);
			lowEnergyTitle.setTypeface(AppFonts.getTitleTypeface());

		} else {
			v = inflater.inflate(R.layout.energy_dialog_fragment, null);
			timeLeftView = (TextView) v.findViewById(R.id.time_left);
			timeLeftView.setTypeface(AppFonts.getBodyTypeface());
		}

		energyText = (TextView) v.findViewById(R.id.energy_text);
		energyText.setTypeface(AppFonts.getBodyTypeface());

		timerText = (TextView) v.findViewById(R.id.low_energy_timer);
		timerText.setTypeface(AppFonts.getTitleTypeface());

		meterImage = (ImageView) v.findViewById(R.id.low_energy_meter);

		giftButton = v.findViewById(R.id.btn_gift);
		giftButton.setOnClickListener(new GiftButtonListener(this));

		TextView giftText = (TextView) v.findViewById(R.id.btn_left_text);
		giftText.setTypeface(AppFonts.getTitleTypeface());

		continueButton = (Button) v.findViewById(R.id.btn_continue);
		continueButton.setTypeface(AppFonts.getTitleTypeface());

		continueButton.setOnClickListener(new ContinueButtonListener(this));

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		currentLevel = EnergyUtils.getEnergy();
		updateEnergyDisplay(currentLevel);
		// Removing first keeps a single pending tick if this runs again for the same instance.
		handler.removeCallbacks(timerRunnable);
		handler.postDelayed(timerRunnable, 100);
	}

	private Button continueButton;

	void updateEnergyDisplay(int energy) {

		
		// The energy value is used directly as the drawable level of the meter image.
		meterImage.setImageLevel(energy);

		if (type == EnergyDialogType.ENERGY_DIALOG_GAME) {
			if (energy < energyLevel) {
				lowEnergyTitle.setText(R.string.low_energy_title);
				energyText.setText(notEnoughText);

				giftButton.setVisibility(View.VISIBLE);
				continueButton.setVisibility(View.GONE);
			} else{
				// Target reached: stop ticking, show a zero timer, and show the continue button in
				// place of the gift button.
				handler.removeCallbacks(timerRunnable);
				lowEnergyTitle.setText(R.string.enough_energy_title);
				energyText.setText(enoughText);
				timerText.setText("00:00");

				giftButton.setVisibility(View.GONE);
				continueButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (energy < 10) {
				energyText.setText(R.string.gift_for_energy);
				giftButton.setVisibility(View.VISIBLE);
			} else {
				handler.removeCallbacks(timerRunnable);
				energyText.setText(R.string.max_energy);
				timeLeftView.setVisibility(View.GONE);
				timerText.setVisibility(View.GONE);
				giftButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		handler.removeCallbacks(timerRunnable);
		// ok tells whether energy had reached the target at the moment of dismissal.
		if (!dismissed && listener != null)
			listener.onDismissed(this, EnergyUtils.getEnergy() >= energyLevel);
	}

	/**
	 * Field initializers run during construction, so this exists before onCreate despite its place
	 * in the class.
	 */
	private Runnable timerRunnable = new CountdownRunnable(this);
}
