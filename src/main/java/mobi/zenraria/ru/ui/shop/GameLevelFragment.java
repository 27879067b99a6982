/*
 * Shows one game level: its number and title, and either a locked state with an unlock button or a
 * grid of the level's questions loaded by a cursor loader. newInstance packs the level into
 * arguments, onCreateView binds the views, and onActivityCreated reads the arguments and calls
 * refreshView, which starts loader 222 only for an opened level. onLoadFinished fills the grid,
 * shows the energy cost and counts answered questions, which launchQuestion then broadcasts. An
 * unlock tap goes through FragmentClickListener; onResult re-renders with the returned level, and
 * onRequestFailed shows a low balance or low SP dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.question.LevelCursorAdapter;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class GameLevelFragment extends BaseFragment
        implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>, LoadErrorListener {

    private String title;
    private boolean opened;
    private ImageView closedImage;
    private ImageView circleImage;
    private TextView levelTitle;
    private TextView energyText;
    private TextView levelNumber;
    private GridView gridView;
    private TextView unlockButtonText;
    /**
     * Package-visible so LevelClickListener can look up the tapped question.
     */
    LevelCursorAdapter adapter;
    private View loadingView;
    private View actionButton;
    private int unlockPrice;
    /**
     * Package-visible, with levelPosition and pendingRequestTag, because FragmentClickListener
     * reads and writes these when it sends the unlock request.
     */
    String levelAlias;
    private int answeredCount;
    String pendingRequestTag;
    int levelPosition;

    /**
     * Only plain values go into the arguments Bundle, so the fragment can be rebuilt from them
     * without the GameLevel object.
     */
    public static GameLevelFragment newInstance(GameLevel model) {
        GameLevelFragment result = new GameLevelFragment();
        Bundle args = new Bundle();
        args.putInt("ARG.position", model.getPosition());
        args.putString("ARG.title", model.getTitle());
        args.putBoolean("ARG.opened", model.isOpened());
        args.putString("ARG.levelAlias", model.getLevelAlias());
        args.putInt("ARG.unlockPrice", model.getUnlockPrice());
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are cached in fields here because onActivityCreated, refreshView and
        // onLoadFinished all update them later.
        View result = inflater.inflate(R.layout.item_gamelevel, container, false);
        levelNumber = (TextView) result.findViewById(R.id.level_nbr);
        levelNumber.setTypeface(AppFonts.getTitleTypeface());
        levelTitle = (TextView) result.findViewById(R.id.level_title);
        levelTitle.setTypeface(AppFonts.getTitleTypeface());
        energyText = (TextView) result.findViewById(R.id.question_energy_text);
        energyText.setTypeface(AppFonts.getCaptionTypeface());
        gridView = (GridView) result.findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new LevelClickListener(this));
        loadingView = result.findViewById(R.id.loading);
        closedImage = (ImageView) result.findViewById(R.id.level_closed_img);
        circleImage = (ImageView) result.findViewById(R.id.level_circle_img);
        actionButton = result.findViewById(R.id.btn_action);
        unlockButtonText = (TextView) result.findViewById(R.id.btn_action_text);
        return result;
    }

    /**
     * Broadcasts the chosen question together with category progress; the total is the adapter's
     * row count and the answered count comes from the last onLoadFinished, so both are zero before
     * the first load completes.
     */
    void launchQuestion(GameQuestion question) {
        Intent intent = new Intent("mobi.zenraria.ru.game.ACTION_GAME_QUESTION");
        intent.putExtra("QUESTION_ID", question.getId());
        intent.putExtra("CATEGORY_TOTAL", adapter.getCount());
        intent.putExtra("CATEGORY_ANSWERED", answeredCount);
        intent.putExtra("CATEGORY_NAME", title);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here rather than in onCreateView, and the views bound there are
        // already set when they are filled in.
        levelPosition = getArguments().getInt("ARG.position", 0);
        levelNumber.setText(String.valueOf(levelPosition));
        title = getArguments().getString("ARG.title");
        levelTitle.setText(title);
        opened = getArguments().getBoolean("ARG.opened", false);
        unlockPrice = getArguments().getInt("ARG.unlockPrice", 0);
        // An unlock price of -1 is shown as 0, so the unlock button never displays a negative
        // price.
        if (unlockPrice == -1) {
            unlockPrice = 0;
        }
        // The adapter starts with no cursor; onLoadFinished swaps in the query result.
        adapter = new LevelCursorAdapter(getActivity(), null, false);
        gridView.setAdapter(adapter);
        levelAlias = getArguments().getString("ARG.levelAlias");
        refreshView();
    }

    @Override
    public void onLoadError(int loaderId, AppException e) {

    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        android.support.v4.content.CursorLoader loader = null;
        // 222 is the loader id for this level's questions
        if (id == 222) {
            try {
                setLoading(true);
                QueryParams queryParams = GameQuestionDao.queryByLevel(levelAlias);
                TraceLog.debug(32, "queryParams=", queryParams);
                loader = CursorUtils.createQueryLoader(getActivity(), queryParams, this);
                TraceLog.debug(32, "loader = ", loader);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) {
        final int loaderId = loader.getId();
        if (loaderId == 222) {
            // The new cursor goes to the adapter first, so the grid updates even when the result
            // is empty.
            adapter.swapCursor(data);
            setLoading(false);
            // The count is reset before each pass because the loader can deliver fresh data more
            // than once.
            answeredCount = 0;
            // On an empty cursor moveToFirst is false, so the count stays 0 and the energy text
            // keeps its previous value.
            if (data.moveToFirst()) {
                // The energy cost is read from the first row only and shown only when it is
                // non-zero.
                int energy = CursorUtils.getInt(data, "question_energy", 0);
                if (energy != 0) {
                    // A space is appended so that the icon span can replace it: for a formatted
                    // text of 10 characters the string becomes 11 long, and the span covers index
                    // 10 to 11.
                    String question_energy_text = getString(R.string.question_energy_text, energy) + " ";
                    SpannableStringBuilder stb = new SpannableStringBuilder(question_energy_text);
                    Bitmap bmp;
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_energy_yellow);
                    stb.setSpan(new ImageSpan(getActivity(), bmp, ImageSpan.ALIGN_BOTTOM), question_energy_text.length() - 1, question_energy_text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    energyText.setText(stb, TextView.BufferType.SPANNABLE);
                }
                // Every row is parsed, and each answered question adds one; for example, 3
                // answered out of 8 rows gives answeredCount 3.
                do {
                    GameQuestion question = GameQuestionDao.readQuestion(data);
                    if (question.isAnswered()) {
                        answeredCount++;
                    }
                } while (data.moveToNext());
            }
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    }

    protected void setLoading(boolean status) {
        loadingView.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Called on first display and again after a successful unlock, so the opened flag alone
     * decides which views show and whether loader 222 starts.
     */
    private void refreshView() {
        if (opened) {
            initLoader(222, null, this);
        }
        gridView.setVisibility(opened ? View.VISIBLE : View.GONE);
        closedImage.setVisibility(opened ? View.GONE : View.VISIBLE);
        actionButton.setVisibility(opened ? View.GONE : View.VISIBLE);
        energyText.setVisibility(opened ? View.VISIBLE : View.GONE);
        circleImage.setImageResource(opened ?
                R.drawable.game_level_number_solid : R.drawable.game_level_number_stroke);
        levelNumber.setTextColor(opened ?
                getResources().getColor(R.color.game_blue_color)
                : getResources().getColor(android.R.color.white));

        unlockButtonText.setText(String.format(getString(R.string.game_unlock_button), unlockPrice));
        // A fresh listener is attached on each refresh; it reads levelAlias and levelPosition when
        // clicked.
        unlockButtonText.setOnClickListener(new FragmentClickListener(this));
    }


    @Override
    public void onResult(String tag, Object result) {
        // Replies that do not match the tag of the last unlock request are ignored.
        if (TextUtils.equals(pendingRequestTag, tag)) {
            setLoading(false);
            // The result is expected to be a GameLevel; its opened flag and title replace the ones
            // taken from the arguments.
            GameLevel level = (GameLevel) result;
            opened = level.isOpened();
            title = level.getTitle();
            refreshView();
        }
    }

    @Override
    public void onRequestFailed(String tag, AppException error) {
        // The two shortage errors get a custom dialog; the low-balance case also passes the flag
        // that selects the low-balance message.
        boolean sp_error = "NOT_ENOUGH_MONEY".equals(error.getErrorName())
                || "NOT_ENOUGH_SP".equals(error.getErrorName());
        if (sp_error) {
            boolean showWallet = "NOT_ENOUGH_MONEY".equals(error.getErrorName());
            ErrorDialog dialog = ErrorDialog.newInstance(getString(R.string.dialog_warning_download_title),
                    AssistantApplication.getAppContext().getString(showWallet ? R.string.error_message_low_balance : R.string.error_message_low_sp),
                    new WalletDialogListener(this),
                    true);
            // The dialog is not cancelable, so it closes only through its own controls, which lead
            // to WalletDialogListener.
            dialog.setCancelable(false);
            dialog.show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
        } else {
            super.onRequestFailed(tag, error);
        }
        // Whatever the error, the loading view is hidden only if the failure belongs to the
        // pending unlock request.
        if (TextUtils.equals(pendingRequestTag, tag)) {
            setLoading(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The question loader is destroyed when the fragment is destroyed, so it does not outlive
        // the fragment.
        destroyLoader(222);
    }
}
