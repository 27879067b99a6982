/*
 * Builds a horizontal progress track for a Dance: one icon per price tier, joined by coloured
 * separators, with cost labels above and a motivation text below. updateProgress rebuilds the
 * track from the Dance's tiers and its order index, which splits the tiers into done (before the
 * index), current (at the index) and locked (after it). Clicks on the current icon and on the
 * special last icon go to a DanceMetroListener that is held only weakly, and the view ids set here
 * tell the two cases apart. updateMotivation reads the same Dance and the available energy to
 * choose its text, and does nothing before updateProgress has stored a Dance.
 */
package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.PriceTier;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.EnergyUtils;

/**
 * Child views are created once in init; later, updateProgress only replaces the icons and
 * separators inside stepsContainer and rewrites the text and visibility of the other children.
 */
public class DanceMetroView extends RelativeLayout implements View.OnClickListener
{
    TextView previousCostView,nextCostView;
    private TextView motivationView,totalCostView;
    private LinearLayout stepsContainer;
    /**
     * Last Dance passed to updateProgress; onClick reads its alias and updateMotivation reads its
     * tiers.
     */
    Dance progress;
    /**
     * Weak, so this view does not keep the listener alive; if the caller drops its own reference,
     * clicks are silently ignored.
     */
    private WeakReference<DanceMetroListener> listenerRef;

    public DanceMetroView(Context context) {
        super(context);
        init();
    }

    public DanceMetroView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setDanceMetroListener(DanceMetroListener listener)
    {
        this.listenerRef = new WeakReference<>(listener);
    }

    private void init() {


        previousCostView = createIconView(R.drawable.ic_dance_energy,false);
        previousCostView.setId(2184);
        previousCostView.setCompoundDrawablePadding(-5);
        addView(previousCostView);

        nextCostView = createIconView(R.drawable.ic_dance_brilliant, false);
        // Initial text; updateProgress overwrites it whenever there is a next tier.
        nextCostView.setText("-50");
        addView(nextCostView);


        totalCostView = createIconView(R.drawable.ic_dance_brilliant, true);
        // Replaced on every updateProgress with the Dance's colCount.
        totalCostView.setText("-1250");
        addView(totalCostView);

        stepsContainer = new LinearLayout(getContext());
        stepsContainer.setId(1638);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The id must already be set on previousCostView, because addRule copies getId() at this
        // moment.
        params.addRule(BELOW, previousCostView.getId());
        stepsContainer.setLayoutParams(params);
        stepsContainer.setOrientation(LinearLayout.HORIZONTAL);
        stepsContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(stepsContainer);


        motivationView = createLabel(R.color.dance_step_text_open,false);
        addView(motivationView);

        // All three cost labels start hidden; INVISIBLE keeps their space, so the track keeps its
        // place below previousCostView.
        previousCostView.setVisibility(View.INVISIBLE);
        nextCostView.setVisibility(View.INVISIBLE);
        totalCostView.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds a centred, full-width label placed under the child with id 1638, which is
     * stepsContainer among this layout's direct children. When right is true it is aligned to the
     * right, and gets a right margin only on tablets.
     */
    private TextView createLabel(int color,boolean right) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(color));
        // Edit mode skips the typeface lookup. Before Jelly Bean the typeface comes from AppFonts;
        // later versions use bold sans-serif.
        if (!isInEditMode()) {
            if (!AssistantApplication.isJellyBeanOrLater())
                label.setTypeface(AppFonts.getTypeface());
            else
                label.setTypeface(Typeface.create("sans-serif",Typeface.BOLD));
        }
        // getDimension already returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AssistantApplication.getAppContext().getResources().getDimension(R.dimen.dance_metro_text_size));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW,(1638));
        int metroMarginTop = (int) getResources().getDimension(R.dimen.dance_metro_margin_top);
        int metroMarginRight = (int) getResources().getDimension(R.dimen.dance_metro_margin_right);
        params.topMargin = metroMarginTop;
        if (right){
            if (AssistantApplication.isTablet()){
                params.rightMargin = metroMarginRight;
            }
            params.addRule(ALIGN_PARENT_RIGHT,TRUE);
        }
        label.setLayoutParams(params);
        return label;
    }

    /**
     * Like createLabel, but it wraps its content, shows the drawable to the left of the text in
     * the closed-step colour, and is not anchored below anything.
     */
    private TextView createIconView(int resID,boolean right) {
        TextView label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.dance_step_closed));
        if (!isInEditMode()) {
            if (!AssistantApplication.isJellyBeanOrLater())
                label.setTypeface(AppFonts.getTypeface());
            else
                label.setTypeface(Typeface.create("sans-serif",Typeface.BOLD));
        }
        Drawable icon = getResources().getDrawable(resID);
        // setCompoundDrawables uses the drawable's bounds as they are, so they are set to its
        // minimum size first.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        label.setCompoundDrawables(icon,null,null,null);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, AssistantApplication.getAppContext().getResources().getDimension(R.dimen.dance_metro_text_size));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int metroMarginTop = (int) getResources().getDimension(R.dimen.dance_metro_margin_top);
        params.bottomMargin = metroMarginTop;
        // Unless ALIGN_PARENT_RIGHT is added below, RelativeLayout places the view from this
        // margin, 1000 pixels left of the parent's left edge.
        params.leftMargin = -1000;
        int metroMarginRight = (int) getResources().getDimension(R.dimen.dance_metro_margin_right);
        if (right) {
            params.rightMargin = metroMarginRight;
            params.addRule(ALIGN_PARENT_RIGHT,TRUE);
        }
        label.setLayoutParams(params);
        return label;
    }

    /**
     * Rebuilds the track on every call. With orderIndex n and s tiers, n must lie in 0..s:
     * tiers.get is called with n-1 and n, and n == s means every tier is done and no icon is
     * selectable. Example: s = 4 and n = 2 give the icons check, check, unlock (id 1638), lock,
     * joined by separators coloured open, open, closed.
     */
    public void updateProgress(Dance progress) {
        stepsContainer.removeAllViews();

        this.progress = progress;
        ArrayList<PriceTier> tiers = this.progress.getTiers();
        PriceTier nextEpisode = null;
        PriceTier previousEpisode = null;
        // previousEpisode is the last completed tier and nextEpisode is the current one; either
        // stays null at an end of the range.
        if (this.progress.getOrderIndex() != 0) {
            previousEpisode = tiers.get(this.progress.getOrderIndex() - 1);
        }
        if (this.progress.getOrderIndex() != tiers.size()) {
            nextEpisode = tiers.get(this.progress.getOrderIndex());
        }

        motivationView.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams viewLayoutParams = (RelativeLayout.LayoutParams) motivationView.getLayoutParams();
        // On later calls this sets the same rule again, which changes nothing.
        viewLayoutParams.addRule(CENTER_HORIZONTAL);
        motivationView.setLayoutParams(viewLayoutParams);

        // Runs after this.progress is assigned, so updateMotivation sees the new Dance.
        updateMotivation();

        if (previousEpisode != null) {
            previousCostView.setText("-" + String.valueOf(previousEpisode.getEnergy()));
        }
        // The cost texts are refreshed, but the labels are hidden again here. Only the orderIndex
        // == 0 check below and the selected-last-tier case in the loop change their visibility.
        previousCostView.setVisibility(View.INVISIBLE);
        if (nextEpisode != null) {
            nextCostView.setText("-" + String.valueOf(nextEpisode.getSpPrice()));
        }
        nextCostView.setVisibility(View.INVISIBLE);
        totalCostView.setVisibility(View.INVISIBLE);
        totalCostView.setText("-" + String.valueOf(this.progress.getColCount()));


        int size = tiers.size();

        int stepSeparatorHeight = (int) getResources().getDimension(R.dimen.dance_metro_separator_height);
        int stepSeparatorMargin = (int) getResources().getDimension(R.dimen.dance_metro_separator_margin);
        int stepMargin = (int) getResources().getDimension(R.dimen.dance_metro_margin);
        int selectedTierIconMargin = (int) getResources().getDimension(R.dimen.dance_metro_margin_shift);
        int nextTierIconMargin = (int) getResources().getDimension(R.dimen.dance_metro_margin_shift_lock);
        int lastTierIconMargin = (int) getResources().getDimension(R.dimen.dance_metro_margin_shift_right);

        // At the first tier, the previous cost and the total are shown. Otherwise the total
        // becomes GONE and gives up its space, while the previous cost stays INVISIBLE.
        if (this.progress.getOrderIndex () == 0) {
            previousCostView.setVisibility(View.VISIBLE);
            totalCostView.setVisibility(View.VISIBLE);
        }else {
            totalCostView.setVisibility(View.GONE);
        }

        for (int i = 0;i < size; i++) {
            ImageView icon = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // For completed tiers, only the first icon gets a left margin and only the last gets a
            // right margin, so a single completed tier (s = 1) gets only the left one.
            if (i < this.progress.getOrderIndex()) {
                icon.setImageResource(R.drawable.ef_danceprogress_check);

                if (i == 0)
                    params.leftMargin = stepMargin;
                else if (i == size-1)
                    params.rightMargin = stepMargin;

                // Only the last completed icon (i = n - 1) gets a StepLayoutListener, built with
                // this view and that icon.
                if (i == this.progress.getOrderIndex() -1){
                    icon.getViewTreeObserver().addOnGlobalLayoutListener(new StepLayoutListener(this, icon));
                }

            } else if (i == this.progress.getOrderIndex()) {
                icon.setImageResource(R.drawable.ef_danceprogress_unlock_selector);
                icon.setClickable(true);
                // Gives the icon id 1638, the id the motivation label is anchored to and the id
                // onClick maps to onDanceRequested.
                icon.setId(1638);
                icon.setOnClickListener(this);
                // Negative side margins let the selected icon overlap its neighbouring separators.
                // At either end of the track lastTierIconMargin is used instead, and a selected
                // last tier removes nextCostView from the layout.
                if (i != size-1)
                    params.rightMargin = -selectedTierIconMargin;
                else {
                    nextCostView.setVisibility(View.GONE);
                    params.rightMargin = lastTierIconMargin;
                }

                if (i>0)
                    params.leftMargin = -selectedTierIconMargin;
                else{
                    params.leftMargin = lastTierIconMargin;
                }

                // UnlockLayoutListener is built with this view, the icon and the tier count.
                icon.getViewTreeObserver().addOnGlobalLayoutListener(new UnlockLayoutListener(this,icon,size));
            } else {
                // Only when nothing is done yet (n == 0) does the last tier get the full-unlock
                // icon. It gets id 1911, so onClick sends onDanceRequestedSilently.
                if (i == size-1 && this.progress.getOrderIndex() == 0){
                    icon.setImageResource(R.drawable.ef_danceprogress_full_unlock);
                    params.leftMargin = -nextTierIconMargin;
                    params.rightMargin = lastTierIconMargin;

                    // 1911 maps to onDanceRequestedSilently in onClick.
                    icon.setId(1911);
                    icon.setOnClickListener(this);
                }else {
                    icon.setImageResource(R.drawable.ef_danceprogress_lock_selector);
                    params.leftMargin = -nextTierIconMargin;
                    if (i == size-1){
                        params.rightMargin = lastTierIconMargin;
                    }else
                        params.rightMargin = -nextTierIconMargin;
                    // Locked icons get this listener but keep no id, so onClick matches neither id
                    // and does nothing for them.
                    icon.setOnClickListener(this);
                }



            }
            icon.setLayoutParams(params);
            stepsContainer.addView(icon);
            // A separator follows every icon except the last. It is open-coloured when the icon
            // after it (i + 1) is done or current, and closed otherwise.
            if (i+1 < size) {
                View separator = new View(getContext());
                int weight = 1;
                int color;
                if (i+1 < this.progress.getOrderIndex()) {
                    color = getResources().getColor(R.color.dance_step_open);
                } else if (i+1 == this.progress.getOrderIndex()) {
                    color = getResources().getColor(R.color.dance_step_open);
                } else {
                    // Separators have width 0 and share the leftover width by weight, so weight 2
                    // makes the one leading into the full-unlock icon twice as wide as the others.
                    if (i+1 == size-1 && this.progress.getOrderIndex() == 0){
                        color = getResources().getColor(R.color.dance_step_closed);
                        weight = 2;
                    }else
                    color = getResources().getColor(R.color.dance_step_closed);
                }

                LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(0, stepSeparatorHeight);
                separatorParams.weight = weight;
                separatorParams.leftMargin = stepSeparatorMargin;
                separatorParams.rightMargin = stepSeparatorMargin;
                separator.setBackgroundColor(color);
                separator.setLayoutParams(separatorParams);


                stepsContainer.addView(separator);
            }

        }
    }



    @Override
    public void onClick(View view) {
        // The listener may never have been set or may already be collected; either way the click
        // is dropped.
        DanceMetroListener listener = null;
        if (listenerRef != null)
            listener = listenerRef.get();
        if (listener != null) {
            // stepsContainer also carries id 1638, but only the icons register this view as their
            // click listener.
            if (view.getId() == 1638){
                listener.onDanceRequested(progress.getAlias());
            }
            else if (view.getId() == 1911){
                listener.onDanceRequestedSilently(progress.getAlias());
            }
        }
    }




    /**
     * Picks one of four strings. The first half depends on whether available energy covers the
     * energy of the last completed tier (0 when orderIndex is 0); the second half depends on the
     * RolloutGate flag. Example: 30 energy available and a previous tier costing 50 give playSP =
     * -20, so the text is motivation_0_100 or motivation_0_0.
     */
    public void updateMotivation() {
        if (progress != null) {

            ArrayList<PriceTier> tiers = progress.getTiers();
            int currentPlayPrice = 0;
            if (progress != null && progress.getOrderIndex() != 0) {
                currentPlayPrice = tiers.get(progress.getOrderIndex() - 1).getEnergy();
            }
            int playSP = EnergyUtils.getAvailableEnergy() - currentPlayPrice;

            String label = "";
            if (playSP >= 0) {
                label = RolloutGate.getInstance().isEnabled() ? getResources().getString(R.string.motivation_100_100) : getResources().getString(R.string.motivation_100_0);
            } else {
                label = RolloutGate.getInstance().isEnabled() ? getResources().getString(R.string.motivation_0_100) : getResources().getString(R.string.motivation_0_0);
            }
            motivationView.setText(label);
        }
    }
}
