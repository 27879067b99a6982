/*
 * Builds a dialog showing experience progress toward the next level. newInstance stores the
 * current and needed experience, the level and an award amount in the arguments. onCreate reads
 * them and prepares the text styles and icon spans. onCreateView then fills the indicator, the
 * numbers and two composed lines from them. The award line appears only for a positive award, and
 * the continue button just dismisses the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.views.DisplaySize;
import mobi.zenraria.ru.ui.views.ExpIndicatorView;
import mobi.zenraria.ru.util.AppFonts;

/*
* Progress indicator and details dialog for the player's experience level.
*/

public class ExpDialog extends DialogFragment {

	private static String LEVEL_ARG = "ARG.level";

	private static String CURRENT_EXP_ARG = "ARG.current_exp";

	private static String NEXT_EXP_ARG = "ARG.next_exp";

	private static String SP_AWARD_ARG = "ARG.sp_award";

	private TextAppearanceSpan numberSpan;

	private TextAppearanceSpan textSpan;

	private ImageSpan expIcon;

	private ImageSpan brilliantIcon;

	private int currentExp;

	private int nextExp;

	private int level;

	private int spAward;

	public static ExpDialog newInstance(int currentExp, int nextExp,
			int level, int spAward) {

		ExpDialog f = new ExpDialog();
		Bundle args = new Bundle();
		args.putInt(CURRENT_EXP_ARG, currentExp);
		args.putInt(NEXT_EXP_ARG, nextExp);
		args.putInt(SP_AWARD_ARG, spAward);
		args.putInt(LEVEL_ARG, level);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		numberSpan = new TextAppearanceSpan(
				AssistantApplication.getAppContext(),
				R.style.ExpDialogNumber);
		textSpan = new TextAppearanceSpan(
				AssistantApplication.getAppContext(),
				R.style.ExpDialogText);
		expIcon = new ImageSpan(AssistantApplication.getAppContext(),
				R.drawable.ic_exp_small, ImageSpan.ALIGN_BOTTOM);
		brilliantIcon = new ImageSpan(AssistantApplication.getAppContext(),
				R.drawable.ic_brilliant_small, ImageSpan.ALIGN_BOTTOM);
		Bundle args = getArguments();
		currentExp = args.getInt(CURRENT_EXP_ARG, 0);
		nextExp = args.getInt(NEXT_EXP_ARG, 0);
		level = args.getInt(LEVEL_ARG, 0);
		spAward = args.getInt(SP_AWARD_ARG, 0);
		setStyle(STYLE_NO_TITLE, R.style.GameAnswerDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.exp_dialog_fragment, null);

		ExpIndicatorView indicator = (ExpIndicatorView) v
				.findViewById(R.id.exp_indicator);
		indicator.setSize(DisplaySize.BIG);
		// Percentage of the way to the next level; e.g. 450 of 600 gives 75. A zero nextExp shows
		// 100 instead of dividing by zero.
		indicator.setProgress(nextExp != 0 ? (int) ((float) currentExp / nextExp * 100.0f) : 100);

		TextView current = (TextView) v.findViewById(R.id.current_exp);
		current.setTypeface(AppFonts.getTitleTypeface());
		current.setText(formatNumber(currentExp));

		TextView level = (TextView) v.findViewById(R.id.level_view);
		level.setTypeface(AppFonts.getBodyTypeface());
		level.setText(String.valueOf(this.level));

		TextView title = (TextView) v.findViewById(R.id.title);
		title.setTypeface(AppFonts.getTitleTypeface());

		TextView label = (TextView) v.findViewById(R.id.label_level);
		label.setTypeface(AppFonts.getBodyTypeface());

		TextView expText = (TextView) v.findViewById(R.id.exp_text);
		expText.setTypeface(AppFonts.getBodyTypeface());
		// The line is assembled from four pieces: the label text, a one-space piece carrying the
		// experience icon, the formatted number with a leading space, and a closing label with a
		// leading space.
		SpannableString first = new SpannableString(
				getString(R.string.exp_dialog_next_level) + " ");
		first.setSpan(textSpan, 0, first.length(), 0);
		SpannableString middle = new SpannableString(" ");
		middle.setSpan(expIcon, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString last = new SpannableString(
				" " + formatNumber(nextExp));
		last.setSpan(numberSpan, 0, last.length(), 0);
		SpannableString end = new SpannableString(
				" " + getString(R.string.exp_dialog_next_level_exp));
		end.setSpan(textSpan, 0, end.length(), 0);
		CharSequence txt = TextUtils.concat(first, middle, last, end);
		expText.setText(new SpannableString(txt));
		// With no next threshold the line is hidden but still takes up its space in the layout.
		expText.setVisibility(nextExp == 0 ? View.INVISIBLE : View.VISIBLE);

		TextView spText = (TextView) v.findViewById(R.id.sp_award);
		// The award line reuses the same pieces, putting the brilliant icon span on the middle
		// space.
		if (spAward > 0) {
			spText.setVisibility(View.VISIBLE);
			spText.setTypeface(AppFonts.getBodyTypeface());
			first = new SpannableString(getString(R.string.exp_dialog_award)
					+ " ");
			first.setSpan(textSpan, 0, first.length(), 0);
			middle.setSpan(brilliantIcon, 0, 1,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			last = new SpannableString(" " + formatNumber(spAward));
			last.setSpan(numberSpan, 0, last.length(), 0);
			txt = TextUtils.concat(first, middle, last);
			spText.setText(new SpannableString(txt));
		} else
			spText.setVisibility(View.GONE);

		View btn = v.findViewById(R.id.btn_continue);
		btn.setOnClickListener(new ExpContinueListener(this));

		return v;
	}

	/**
	 * Inserts at most one comma, before the last three characters; e.g. 12345 gives 12,345, and
	 * 999 stays as it is.
	 */
	private String formatNumber(int i) {

		StringBuilder s = new StringBuilder(String.valueOf(i));
		if (s.length() > 3)
			s.insert(s.length() - 3, ",");
		return s.toString();
	}
}
