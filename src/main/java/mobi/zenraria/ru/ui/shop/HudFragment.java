/*
 * Shows the player's HUD: the experience bar and text, level, an energy icon with the minutes
 * until the next point, two currency counters and a mood icon. A cursor loader over the profile
 * stats fills static fields in onLoadFinished, and updateHud draws them. A receiver registered in
 * onCreate and removed in onDestroy re-runs updateHud on each "ACTION_UPDATE_HUD" broadcast. The
 * statics outlive any instance, so a new fragment draws the last known values when its view is
 * created, and ExpClickListener reads them for its dialog. Section clicks open dialogs or go to
 * the HudListener.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.ui.views.ExpIndicatorView;
import mobi.zenraria.ru.ui.views.ExpTextView;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class HudFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, LoadErrorListener {
    /**
     * Taken from the class-load time in milliseconds and truncated to int. The id is fixed for the
     * life of the process, differs between runs and can be negative.
     */
    private static final int LOADER_ID = (int) System.currentTimeMillis();
    private ExpTextView expText;
    private ExpIndicatorView expIndicator;
    private TextView levelText;
    private TextView energyTime;
    private TextView spText;
    private TextView coinsText;
    private ImageView energyIcon;
    private ImageView addCoinsButton;
    private ImageView moodIcon;
    /**
     * One listener instance is shared by both currency texts and the add-coins button.
     */
    private View.OnClickListener currencyClickListener = new CurrencyClickListener(this);
    /**
     * Package-private so CurrencyClickListener can read it. It is held weakly and may be null or
     * cleared.
     */
    WeakReference<HudListener> listenerRef;
    /**
     * The value -1 means "not loaded yet". These statics are shared by every HudFragment, and
     * updateHud draws nothing while any of the exp, level, sp or coin values is still -1.
     */
    static int currentExp = -1;
    static int maxExp = -1;
    static int level = -1;
    private static int sp = -1;
    private static int coins = -1;
    static int expBonus = -1;
    /**
     * Registered and unregistered as the same instance, so it must not be replaced between
     * onCreate and onDestroy.
     */
    BroadcastReceiver hudReceiver = new HudUpdateReceiver(this);

    public static HudFragment newInstance(HudListener listener) {
        HudFragment me = new HudFragment();
        me.listenerRef = new WeakReference<HudListener>(listener);
        return me;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter("mobi.zenraria.ru.ui.ACTION_UPDATE_HUD");
        Activity activity = getActivity();
        // Registration happens only if the fragment is already attached to an activity in
        // onCreate.
        if (activity != null) {
            activity.registerReceiver(hudReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = getActivity();
        if (activity != null) {
            activity.unregisterReceiver(hudReceiver);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TraceLog.trace(32, this);

        // Both layouts must provide every view id looked up below, or the casts and calls that
        // follow fail.
        View view = inflater.inflate(AssistantApplication.isTablet() ? R.layout.fragment_hud_tablet : R.layout.fragment_hud, container, false);

        expIndicator = (ExpIndicatorView) view.findViewById(R.id.exp_indicator);
        view.findViewById(R.id.exp_layout).setOnClickListener(new ExpClickListener(this));

        levelText = (TextView) view.findViewById(R.id.level_view);
        levelText.setTypeface(AppFonts.getTypeface());
        expText = (ExpTextView) view.findViewById(R.id.exp_text);
        expText.setTextSize(getResources().getDimension(R.dimen.hud_exp_text_fontsize));
        expText.setTypeface(AppFonts.getTypeface());

        view.findViewById(R.id.energy_layout).setOnClickListener(new EnergyClickListener(this));
        energyIcon = (ImageView) view.findViewById(R.id.energy_indicator);
        energyTime = (TextView) view.findViewById(R.id.energy_time);
        energyTime.setTypeface(AppFonts.getTypeface());

        spText = (TextView) view.findViewById(R.id.sp_indicator);
        spText.setTypeface(AppFonts.getTypeface());
        spText.setOnClickListener(currencyClickListener);

        coinsText = (TextView) view.findViewById(R.id.coins_indicator);
        coinsText.setTypeface(AppFonts.getTypeface());
        coinsText.setOnClickListener(currencyClickListener);

        addCoinsButton = (ImageView) view.findViewById(R.id.btn_add_coins);
        addCoinsButton.setOnClickListener(currencyClickListener);

        moodIcon = (ImageView) view.findViewById(R.id.mood_indicator);
        moodIcon.setOnClickListener(new MoodClickListener(this));

        // Draws any values already loaded by an earlier instance before the loader delivers. It
        // must come after every view is assigned, because updateHud uses them all.
        updateHud();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts only after the views exist, since onLoadFinished calls updateHud.
        initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onLoadError(int loaderId, AppException exception) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        TraceLog.debug(32, "onCreateLoader: ", id, this);

        try {
            QueryParams params = ProfileTable.getStatQuery();
            TraceLog.debug(32, "queryParams=", params);
            CursorLoader cursorLoader = CursorUtils.createQueryLoader(getActivity(), params, this);
            TraceLog.debug(32, "loader = ", cursorLoader);
            return cursorLoader;
        } catch (AppException e) {
            TraceLog.error(32, e);
        } catch (Exception e) {
            TraceLog.error(32, e);
        }

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only the first row is read. A null or empty cursor keeps the previous values and
        // display.
        if (cursor != null && cursor.moveToFirst() == true) {
            currentExp = ProfileTable.readExpCurrent(cursor);
            maxExp = ProfileTable.readExpNext(cursor);
            level = ProfileTable.readLevel(cursor);
            sp = ProfileTable.readSp(cursor);
            coins = ProfileTable.readCoins(cursor);
            // expBonus comes from the sp-award column and is not part of updateHud's readiness
            // check.
            expBonus = ProfileTable.readSpAward(cursor);
            updateHud();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    public void updateHud() {
        // Example: currentExp 1500 and maxExp 2000 give 75% and the text "1,500/2,000". When
        // maxExp is 0, the bar shows 100% and the text shows only "1,500".
        if (currentExp != -1 && maxExp != -1 && level != -1 && sp != -1 && coins != -1) {
            StringBuilder expStr = new StringBuilder();
            expStr.append(formatWithSeparator(currentExp));
            int percentCompleted = 100;
            if (maxExp != 0) {
                percentCompleted = currentExp * 100 / maxExp;
                expStr.append("/");
                expStr.append(formatWithSeparator(maxExp));
            }
            expText.setProgress(percentCompleted);
            expText.setText(expStr.toString());
            expIndicator.setProgress(percentCompleted);
            levelText.setText(String.valueOf(level));

            energyIcon.setImageLevel(EnergyUtils.getEnergyLevel());
            double nexEnergyIn = EnergyUtils.getMillisUntilLevel(10);
            // milliseconds to whole minutes, rounded up
            nexEnergyIn = Math.ceil(nexEnergyIn / 60000);
            // Example: 90,001 ms remaining becomes 2 minutes and shows "2m". The text is hidden
            // whenever the energy level is 10 or more, or the wait rounds to 0. INVISIBLE keeps
            // its space in the layout.
            if (EnergyUtils.getEnergyLevel() < 10 && nexEnergyIn > 0) {
                StringBuilder builder = new StringBuilder(String.valueOf(((int) nexEnergyIn))).append("m");
                energyTime.setVisibility(View.VISIBLE);
                energyTime.setText(builder.toString());
            } else {
                energyTime.setVisibility(View.INVISIBLE);
            }

            String value;

            // Coins above 999,999 and sp above 999 are shown as the infinity sign instead of a
            // number.
            if (coins > 999999) {
                value = String.valueOf('\u221E');
            } else {
                value = formatWithSeparator(coins);
            }
            coinsText.setText(value);

            if (sp > 999) {
                value = String.valueOf('\u221E');
            } else {
                value = formatWithSeparator(sp);
            }
            spText.setText(value);

            // The icon reflects whether RolloutGate is enabled at the moment of drawing.
            int moodIconResId = RolloutGate.getInstance().isEnabled() ? R.drawable.ic_hud_mood_good : R.drawable.ic_hud_mood_bad;
            moodIcon.setImageResource(moodIconResId);
        }
    }

    /**
     * Inserts only one separator, before the last three digits: 999 stays "999", 1500 becomes
     * "1,500" and 1234567 becomes "1234,567".
     */
    private String formatWithSeparator(int num) {
        StringBuilder builder = new StringBuilder(String.valueOf(num));
        if (builder.length() > 3) {
            builder.insert(builder.length() - 3, ",");
        }
        return builder.toString();
    }
}
