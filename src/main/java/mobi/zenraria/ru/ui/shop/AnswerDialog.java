/*
 * Shows the result of a quiz answer in a dialog built from a timed offer's fields. newInstance
 * copies the offer's flag, items and start hour into the arguments bundle, together with the
 * energy cost and the category. onCreate reads them back, and onCreateView then picks a layout. A
 * correct answer shows coin and experience rewards, followed by either a level-complete panel
 * (when later items carry experience) or a next-question panel with its energy cost. A wrong
 * answer shows only a message. Each reward line is built by buildRewardText from an icon, a styled
 * number and styled text.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.serverapi.model.Quota;
import mobi.zenraria.ru.serverapi.model.TimedOffer;
import mobi.zenraria.ru.util.AppFonts;

public class AnswerDialog extends DialogFragment {

    private boolean isCorrect;
    private ArrayList<Quota> awards;
    private boolean hasNextQuestion;
    private String category;
    private int energy;

    /**
     * Held weakly and set only by newInstance, not stored in the arguments, so it may be null or
     * cleared; AnswerCloseListener checks for both.
     */
    WeakReference<ActionListener> listener;

    private TextAppearanceSpan numberSpan;
    private TextAppearanceSpan textSpan;
    private Bitmap coinIcon;
    private Bitmap expIcon;
    private Bitmap energyIcon;

    public static AnswerDialog newInstance(ActionListener l, TimedOffer offer, int energy, String category) {

        AnswerDialog f = new AnswerDialog();

        Bundle args = new Bundle();
        args.putBoolean("ARG.is_correct", offer.isActive());
        args.putSerializable("ARG.awards", offer.getItems());
        args.putInt("ARG.energy", energy);
        args.putString("ARG.category", category);
        // Only whether this is -1 matters: onCreate turns it into hasNextQuestion.
        args.putInt("ARG.next_question", offer.getStartHour());

        f.setArguments(args);
        f.listener = new WeakReference<>(l);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.numberSpan = new TextAppearanceSpan(getActivity(), R.style.BalanceNumber);
        this.textSpan = new TextAppearanceSpan(getActivity(), R.style.BalanceNumberText);

        this.isCorrect = getArguments().getBoolean("ARG.is_correct", false);
        // Unchecked cast; the list must hold Quota items as written by newInstance.
        this.awards = (ArrayList<Quota>) getArguments().getSerializable("ARG.awards");
        this.energy = getArguments().getInt("ARG.energy", 0);
        this.category = getArguments().getString("ARG.category");
        this.hasNextQuestion = getArguments().getInt("ARG.next_question", -1) != -1;

        setStyle(STYLE_NO_TITLE, R.style.GameAnswerDialog);

        // Icons are decoded once here and reused by every reward line and by the energy-cost span.
        this.coinIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_money_gray);
        this.expIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_exp);
        this.energyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_energy_white_shade);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = null;

        if (this.isCorrect) {

            // A correct answer can be closed only through its buttons, not with back or a touch
            // outside.
            setCancelable(false);
            v = inflater.inflate(R.layout.answer_dialog_fragment, null);

            TextView message = (TextView) v.findViewById(R.id.message);
            message.setTypeface(AppFonts.getTitleTypeface());

            TextView messageAward = (TextView) v.findViewById(R.id.message_award);
            messageAward.setTypeface(AppFonts.getBodyTypeface());

            Button button = (Button) v.findViewById(R.id.button_select_category);
            button.setTypeface(AppFonts.getTitleTypeface());
            button.setOnClickListener(new AnswerCloseListener(this));

            // The first award gives the coins (its period) and the general experience (its used
            // count); every later award adds its used count to category experience. E.g. awards
            // with used counts 20, 5 and 10, where the first has period 50, give coins 50, exp 20
            // and categoryExp 15.
            int coins = 0, exp = 0, categoryExp = 0;
            if (this.awards.size() > 0) {
                coins = this.awards.get(0).getPeriod();
                exp = this.awards.get(0).getUsed();

                for (int i = 1; i < this.awards.size(); i++)
                    categoryExp += this.awards.get(i).getUsed();
            }

            // With neither coins nor experience, the award message and rows are hidden; if only
            // one of them is zero, its row still shows 0.
            if (exp == 0 && coins == 0) {

                messageAward.setVisibility(View.GONE);
                v.findViewById(R.id.awards).setVisibility(View.GONE);

            } else {

                TextView award = (TextView) v.findViewById(R.id.award_coins_text);
                // The digit count tells buildRewardText how much of the plural string to style as
                // the number.
                award.setText(buildRewardText(getResources().getQuantityString(R.plurals.labels_coins_received, coins, coins), Integer.toString(coins).length(), coinIcon), TextView.BufferType.SPANNABLE);
                award.setTypeface(AppFonts.getBodyTypeface());

                award = (TextView) v.findViewById(R.id.award_exp_text);
                award.setText(buildRewardText(getResources().getQuantityString(R.plurals.labels_exp_received, exp, exp), Integer.toString(exp).length(), expIcon), TextView.BufferType.SPANNABLE);
                award.setTypeface(AppFonts.getBodyTypeface());

                messageAward.setVisibility(View.VISIBLE);
            }

            TextView categoryMessageAward = (TextView) v.findViewById(R.id.award_category_text);
            View categoryAwardLayout = v.findViewById(R.id.category_award);
            View nextQuestionLayout = v.findViewById(R.id.next_question);

            // Any category experience means the level is complete: this panel replaces both the
            // award message and the next-question option.
            if (categoryExp > 0) {

                categoryMessageAward.setTypeface(AppFonts.getBodyTypeface());
                message.setText(getString(R.string.game_level_complete, this.category));
                messageAward.setVisibility(View.GONE);
                nextQuestionLayout.setVisibility(View.GONE);

                categoryAwardLayout.setVisibility(View.VISIBLE);
                TextView award = (TextView) v.findViewById(R.id.award_category_exp_text);
                award.setText(buildRewardText(getResources().getQuantityString(R.plurals.labels_exp_received, categoryExp, categoryExp),
                        Integer.toString(categoryExp).length(), expIcon), TextView.BufferType.SPANNABLE);

            } else {
                message.setText(getString(R.string.game_answer_correct));
                categoryAwardLayout.setVisibility(View.GONE);

                // The next-question button is wired only here; without a next question its layout
                // stays hidden.
                if (this.hasNextQuestion) {

                    nextQuestionLayout.setVisibility(View.VISIBLE);

                    button = (Button) v.findViewById(R.id.button_next_question);
                    button.setTypeface(AppFonts.getTitleTypeface());
                    button.setOnClickListener(new ConfirmClickListener(this));

                    TextView nextQuestionEnergy = (TextView) v.findViewById(R.id.question_energy);
                    nextQuestionEnergy.setTypeface(AppFonts.getTitleTypeface());

                    if (energy > 0) {
                        nextQuestionEnergy.setVisibility(View.VISIBLE);

                        // E.g. energy 3 gives "-3 " with offset 2, so the icon replaces the
                        // trailing space at index 2.
                        SpannableStringBuilder sb = new SpannableStringBuilder("-" + energy + " ");
                        int offset = Integer.toString(energy).length() + 1;
                        sb.setSpan(new ImageSpan(getActivity(), this.energyIcon), offset, offset + 1,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        nextQuestionEnergy.setText(sb, TextView.BufferType.SPANNABLE);

                    } else nextQuestionEnergy.setVisibility(View.GONE);

                } else nextQuestionLayout.setVisibility(View.GONE);
            }


        } else {
            // A wrong answer only styles its message; no click listener is attached in this
            // branch.
            v = inflater.inflate(R.layout.answer_wrong_dialog_fragment, null);
            TextView message = (TextView) v.findViewById(R.id.message);
            message.setTypeface(AppFonts.getMessageTypeface());
        }
        return v;
    }


    /**
     * Prefixes two spaces and draws the icon over the first one, then styles the next length
     * characters as the number and the rest as text; message is expected to start with the number.
     * E.g. "15 coins" with length 2 becomes "  15 coins", with the icon at 0-1, the number at 2-4
     * and the text at 4-10.
     */
    private SpannableStringBuilder buildRewardText(String message, int length, Bitmap icon) {

        message = "  " + message;
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.setSpan(this.numberSpan, 2, length + 2,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(this.textSpan, length + 2, message.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.setSpan(new ImageSpan(getActivity(), icon), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        return ssb;
    }
}
