/*
 * Shows one game question as two images with an answer field, a letters row and four paid hint
 * buttons, and moves the player on to the next question. onActivityCreated asks MainCommands for
 * the question by id; when that request succeeds, loader 112 reads it from the database and
 * onLoadFinished sizes the images and calls renderQuestion. Server replies arrive in
 * onRequestSuccess or onRequestError and are routed by comparing their id with the request id
 * fields, so a reply matching none of them only reaches the super call. An answer goes out through
 * submitAnswer, its reply opens an AnswerDialog, and onConfirm then loads the next question or
 * asks for energy. notifyOrDefer reports to the LevelUnlockListener only while resumed and
 * otherwise leaves pendingRefresh for onResume.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.appwidget.MicOverlayActivity;
import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.imageloader.ImageViewLoader;
import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.serverapi.model.KeyValue;
import mobi.zenraria.ru.serverapi.model.LetterHint;
import mobi.zenraria.ru.serverapi.model.TimedOffer;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.ui.views.GameButtonView;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppFonts;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.util.LoadErrorListener;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class GameFragment extends BaseFragment implements
        android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor>,
        ActionListener, PhotoDialogListener,
        ShareDialogListener, LoadErrorListener {

    static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    /**
     * Reflective handle on the support Fragment's private child manager field; null when the
     * lookup failed, and onDetach then skips clearing it.
     */
    private static final Field childFragmentManagerField;

    static {
        Field childFragmentManager = null;
        try {
            // setAccessible is needed because the field is private to Fragment; without it the set
            // call in onDetach would throw.
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
        } catch (NoSuchFieldException e) {
            TraceLog.error(32, "Error getting mChildFragmentManager field", e);
        }

        // Assigned once after the try so the final field gets exactly one value, the found Field
        // or null.
        childFragmentManagerField = childFragmentManager;
    }

    /**
     * Holds the share bitmap that saveSharePicture builds on first use and reuses on later calls.
     */
    ShareInfo shareCache = new ShareInfo(this);
    /**
     * Posted 300 ms after a resume that has resumeRefresh set, and removed again in onPause.
     */
    Runnable resumeRunnable = new RefreshRunnable(this);

    ProgressDialog progressDialog;
    Handler handler;
    View rootView;
    ProgressBar loadingProgress;
    private TextView gameTitleView;
    private TextView levelNameView;
    private ProgressBar levelProgressBar;
    private Button levelButton;
    private ImageView leftImage;
    private ImageView rightImage;
    LinearLayout lettersList;
    EditText answerEditText;
    GameButtonView[] gameButtons;
    View assistantHintLayout;
    private TextView assistantHintText;

    private ImageView micButton;
    private ProgressBar submitProgress;
    private ImageView submitButton;
    View submitFrame;

    ShareTask helpTask;
    /**
     * Set by notifyOrDefer when the fragment is not resumed; onResume sees it and repeats the
     * notification.
     */
    private boolean pendingRefresh;
    boolean resumeRefresh;
    /**
     * True while the mic button is shown in place of the submit button; see setAnswerMode.
     */
    boolean answerMode;
    boolean inviteInProgress;
    boolean voiceHintUsed;

    /**
     * Set only by newInstance and not stored in the arguments, so a fragment created any other way
     * has null here, which notifyOrDefer checks for.
     */
    private LevelUnlockListener callback;
    int questionId;
    private int levelTotal;
    private int levelAnswered;
    private String levelName;
    GameQuestion question;

    int answerCount;
    /**
     * -1 means no next question is known; the answer reply sets it and loadNextQuestion consumes
     * it.
     */
    private int nextQuestionId;
    private ImageViewLoader imageLoader;
    /**
     * The request id fields are matched with TextUtils.equals in the request callbacks, so a null
     * field never matches a non-null id.
     */
    private String questionRequestId;
    private String answerRequestId;
    String inviteRequestId;
    String photoRequestId;
    String lettersRequestId;

    @Override
    public void onDetach() {
        super.onDetach();

        if (childFragmentManagerField != null) {
            try {
                // Clearing the field makes the support Fragment create a fresh child manager on
                // its next getChildFragmentManager call instead of reusing one bound to the old
                // activity.
                childFragmentManagerField.set(this, null);
            } catch (Exception e) {
                TraceLog.error(32, "Error setting mChildFragmentManager field", e);
            }
        }

        // Cancels the share task with interruption so it does not keep working for a detached
        // fragment.
        if (helpTask != null) {
            helpTask.cancel(true);
        }
    }

    public static GameFragment newInstance(int questionId,
                                           int levelTotal,
                                           int levelAnswered,
                                           String levelName,
                                           LevelUnlockListener callback) {
        GameFragment fragment = new GameFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("ARG.question_id", questionId);
        bundle.putInt("ARG.level_total", levelTotal);
        bundle.putInt("ARG.level_answered", levelAnswered);
        bundle.putString("ARG.level_name", levelName);
        fragment.setArguments(bundle);

        // The callback is kept on the instance, not in the Bundle, because a listener cannot be
        // put into the arguments.
        fragment.callback = callback;
        return fragment;
    }

    private final Session.StatusCallback sessionCallback = new SessionStatusCallback(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once per fragment and shown by runPhotoTask; both result paths dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progressLoading));

        pendingRefresh = false;
        resumeRefresh = false;
        handler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_game_question, container, false);

        // Arguments are read again on every view creation, so questionId returns to the argument
        // value even if loadNextQuestion had changed it.
        questionId = getArguments().getInt("ARG.question_id");
        levelTotal = getArguments().getInt("ARG.level_total");
        levelAnswered = getArguments().getInt("ARG.level_answered");
        levelName = getArguments().getString("ARG.level_name");
        nextQuestionId = -1;

        // This field is the inner root view hidden while loading, not the inflated layout returned
        // below.
        this.rootView = rootView.findViewById(R.id.root);
        gameTitleView = (TextView) rootView.findViewById(R.id.game_title);
        gameTitleView.setTypeface(AppFonts.getTitleFont());
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.progress);
        levelNameView = (TextView) rootView.findViewById(R.id.level_name);
        levelNameView.setTypeface(AppFonts.getBoldFont());
        levelProgressBar = (ProgressBar) rootView.findViewById(R.id.level_progress);
        levelButton = (Button) rootView.findViewById(R.id.button_level);
        levelButton.setTypeface(AppFonts.getBoldFont());
        leftImage = (ImageView) rootView.findViewById(R.id.left_image);
        rightImage = (ImageView) rootView.findViewById(R.id.right_image);
        lettersList = (LinearLayout) rootView.findViewById(R.id.letters_list);
        answerEditText = (EditText) rootView.findViewById(R.id.edit_text_answer);
        answerEditText.setTypeface(AppFonts.getInputFont());
        micButton = (ImageView) rootView.findViewById(R.id.mic_button);
        submitButton = (ImageView) rootView.findViewById(R.id.submit_button);
        submitFrame = rootView.findViewById(R.id.submit_frame);
        submitProgress = (ProgressBar) rootView.findViewById(R.id.submit_progress);
        assistantHintLayout = rootView.findViewById(R.id.assistant_hint_layout);
        assistantHintText = (TextView) rootView.findViewById(R.id.assistant_hint_text);

        answerEditText.setOnKeyListener(new QuestionKeyListener(this));
        answerEditText.setOnTouchListener(new InputTouchListener(this));
        answerEditText.addTextChangedListener(new InputTextWatcher(this));
        submitFrame.setOnClickListener(new ToggleClickListener(this));
        // Starts in answer mode, so the mic is visible and the submit button hidden.
        setAnswerMode(true);

        // The button order matters: index 0 ask friend, 1 help, 2 more photo, 3 show letters;
        // resetButtonsExcept, renderQuestion and the request callbacks address them by these
        // indexes.
        gameButtons = new GameButtonView[4];
        gameButtons[0] = (GameButtonView) rootView.findViewById(R.id.button_ask_friend);
        gameButtons[1] = (GameButtonView) rootView.findViewById(R.id.button_zenraria_help);
        gameButtons[2] = (GameButtonView) rootView.findViewById(R.id.button_more_photo);
        gameButtons[3] = (GameButtonView) rootView.findViewById(R.id.button_show_letters);
        gameButtons[0].setOnStateChangeListener(new PurchaseConfirmListener(this));
        gameButtons[1].setOnStateChangeListener(new EnergyConfirmListener(this));
        gameButtons[2].setOnStateChangeListener(new HintConfirmListener(this));
        gameButtons[3].setOnStateChangeListener(new ShareConfirmListener(this));
        assistantHintLayout.setOnClickListener(new LowEnergyClickListener(this));

        voiceHintUsed = false;

        lettersList.setVisibility(View.INVISIBLE);
        // The whole inflated layout consumes touches so they do not reach views behind the
        // fragment.
        rootView.setOnTouchListener(new QuestionTouchListener(this));

        return rootView;
    }

    /**
     * Leaves the help button (index 1) pressed and swaps the input row and letters for the
     * assistant hint panel.
     */
    final void showAssistantHint() {
        resetButtonsExcept(1);

        answerEditText.setVisibility(View.GONE);
        submitFrame.setVisibility(View.GONE);
        lettersList.setVisibility(View.GONE);

        assistantHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the hint and correct answer that the photo request reply stored on the question; the
     * time-based tag gives each shown dialog its own tag.
     */
    final void showPurchaseDialog() {
        PhotoPopupDialog dialog = PhotoPopupDialog.newInstance(
                this,
                question.getCorrectAnswer(),
                question.getHint()
        );

        dialog.setCancelable(true);
        dialog.show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }

    final void showLettersList() {
        lettersList.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the mic button's on-screen bounds as the intent's source bounds, so the overlay
     * activity can place itself relative to the button.
     */
    final void launchMicOverlay() {
        Rect sourceRect = new Rect();
        micButton.getGlobalVisibleRect(sourceRect);

        Intent intent = new Intent(AssistantApplication.getAppContext(), MicOverlayActivity.class);
        intent.setAction("mobi.zenraria.android.ru.appwidget.ACTION_GAME");
        intent.setSourceBounds(sourceRect);
        startActivity(intent);
    }

    /**
     * Always hides the submit spinner, so calling it also undoes the hiding done by submitAnswer.
     */
    void setAnswerMode(boolean booleanValue) {
        answerMode = booleanValue;
        submitButton.setVisibility(answerMode ? View.INVISIBLE : View.VISIBLE);
        micButton.setVisibility(answerMode ? View.VISIBLE : View.INVISIBLE);
        submitProgress.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onShareDismissed() {
        gameButtons[0].setPressedState(false);
    }

    @Override
    public void onDismissed() {
        gameButtons[2].setPressedState(false);
    }

    /**
     * Passing -1, which matches no index, releases all four buttons.
     */
    void resetButtonsExcept(int except) {
        for (int i = 0; i <= 3; ++i) {
            if (i != except) {
                gameButtons[i].setPressedState(false);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Content stays hidden behind the spinner until the question has been loaded.
        loadingProgress.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);
        questionRequestId = MainCommands.requestById(questionId, resultReceiver);
        imageLoader = new ImageViewLoader();
    }

    @Override
    public android.support.v4.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        android.support.v4.content.CursorLoader loader = null;

        // Only loader id 112 gets a loader; any other id returns null.
        if (i == 112) {
            try {
                QueryParams queryParams = GameQuestionDao.queryById(questionId);
                TraceLog.debug(32, "queryParams=", queryParams);
                loader = CursorUtils.createQueryLoader(getActivity(), queryParams, this);
                TraceLog.debug(32, "loader = ", loader);
            } catch (AppException e) {
                // On AppException the method returns null and no question is loaded.
                e.printStackTrace();
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor cursor) {
        // Ignores results arriving when the fragment is no longer active or from another loader.
        if (isActiveFragment() && loader.getId() == 112) {
            cursor.moveToFirst();
            question = GameQuestionDao.readQuestion(cursor);

            DisplayMetrics m = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(m);
            // Each image takes half the screen width minus a 1 dp gap; for a 1080 px wide screen
            // at density 3, width is 540 - 3 = 537 and height is 537 × 1.4545… = 781.
            int width = (m.widthPixels / 2) - (int) (1.0f * m.density);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, (int) (width * 1.4545454545454545f));
            layoutParams.rightMargin = (int) (1.0f * m.density);
            leftImage.setLayoutParams(layoutParams);
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = (int) (1.0f * m.density);
            rightImage.setLayoutParams(layoutParams);

            String imageUrl = question.getExplanation();
            String imageUrl2 = question.getAnswerText();
            // Reset before the two image loads start.
            answerCount = 0;

            // Each image load gets its own callback carrying a different URL from the question.
            imageLoader.displayWithCallback(imageUrl, leftImage,
                    R.color.divider_bubble_light,
                    new ImageLoadCallback(this, question.getAudioUrl())
            );

            imageLoader.displayWithCallback(imageUrl2, rightImage,
                    R.color.divider_bubble_light,
                    new ImageLoadCallback(this, question.getVideoUrl())
            );

            renderQuestion();
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) {
    }

    @Override
    public void onLoadError(int action, AppException error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes loader 112 so it does not outlive the fragment.
        destroyLoader(112);
    }

    final void spendEnergy() {
        // Subtracts the question's order value, the same amount onConfirm checks against and the
        // energy dialogs show.
        EnergyUtils.adjustEnergy(-question.getOrder());
    }

    final void showLowEnergyDialog() {
        EnergyDialogListener listener = new ResultDialogListener(this);
        String title = getString(R.string.low_energy_text);
        String description = getString(R.string.enough_energy_text);

        EnergyDialog dialog = EnergyDialog.newInstance(question.getOrder(), title, description, listener);
        dialog.show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
    }

    private void renderQuestion() {
        // A hint already bought costs nothing again: once the photo or letters reply sets favorite
        // or completed, the price shows 0, otherwise the question's points or duration.
        gameButtons[2].setPrice(question.isFavorite() ? 0 : question.getPoints());
        gameButtons[3].setPrice(question.isCompleted() ? 0 : question.getDuration());
        // voiceHintUsed is reset to false in onCreateView, so the help price resets with a new
        // view.
        gameButtons[1].setPrice(voiceHintUsed ? 0 : question.getRating());

        levelNameView.setText(levelName);
        levelButton.setText(getString(
                R.string.game_question_of_total,
                question.getLevel(),
                levelTotal
        ));
        levelButton.setOnClickListener(new ActionClickListener(this));
        levelProgressBar.setMax(levelTotal);
        levelProgressBar.setProgress(levelAnswered);
        assistantHintText.setText(question.getImageUrl());

        // Builds one letter view per character; for the text "ABC" three TextViews are added, each
        // with 2 px margins on both sides.
        if (!TextUtils.isEmpty(question.getDescription())) {
            char[] description = question.getDescription().toCharArray();
            // Old letters are removed only when new ones exist; an empty description leaves the
            // row as it was.
            lettersList.removeAllViews();

            for (int i = 0; i < description.length; i++) {
                TextView textView = (TextView) getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.game_letter, null);

                // Shows only the character at index i, taken straight from the array.
                textView.setText(description, i, 1);
                textView.setTypeface(AppFonts.getBoldFont());

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.setMargins(2, 0, 2, 0);
                lettersList.addView(textView, layoutParams);
            }
        }
    }

    /**
     * Returns true when a stored config URL exists; otherwise starts the auth screen for a result
     * with the given code and returns false, and onActivityResult handles the outcome.
     */
    final boolean requireVkLogin(int requestCode) {
        boolean logged;

        if (TextUtils.isEmpty(Prefs.getLastConfigUrl())) {
            Intent intent = IntentFactory.createVkAuthIntent();
            startActivityForResult(intent, requestCode);

            logged = false;
        } else {
            logged = true;
        }

        return logged;
    }

    /**
     * Same pattern as requireVkLogin, keyed on the stored config version and using the intent from
     * IntentFactory.createTwitterAuthIntent.
     */
    final boolean requireFacebookLogin(int requestCode) {
        boolean logged;

        if (TextUtils.isEmpty(Prefs.getLastConfigVersion())) {
            Intent intent = IntentFactory.createTwitterAuthIntent();
            startActivityForResult(intent, requestCode);

            logged = false;
        } else {
            logged = true;
        }

        return logged;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any active Facebook session gets the result first, whatever the request code.
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(getActivity(), requestCode, resultCode, data);
        }

        TraceLog.debug(262144, "onActivityResult", requestCode, resultCode);

        // Codes 1905 and 1906 start the photo task on success; any non-OK result, for any code,
        // shows the friend-hint error and closes the progress dialog.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1905:
                case 1906:
                    runPhotoTask(requestCode);
                    break;
            }
        } else {
            showError(getString(R.string.game_friend_hint_error));
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the progress dialog before the task starts; onRequestSuccess or onRequestError for the
     * invite dismisses it.
     */
    private void runPhotoTask(int requestCode) {
        progressDialog.show();
        new PostLoadTask(this, requestCode).execute();
    }

    /**
     * Kept in helpTask so onDetach can cancel it.
     */
    final void startVkInviteTask() {
        helpTask = new ShareTask(this, null);
        helpTask.execute(1906);
    }

    @Override
    public void onShareChosen(int action) {
        // Codes 1904 to 1906 run the photo task; other actions are ignored.
        switch (action) {
            case 1904:
            case 1905:
            case 1906:
                runPhotoTask(action);
                break;
        }
    }

    @Override
    public void onRequestSuccess(String requestId, Object data) {
        super.onRequestSuccess(requestId, data);

        if (TextUtils.equals(requestId, inviteRequestId)) {
            progressDialog.dismiss();
            // An invite reply carries a Boolean: true shows the sent message with the VK label,
            // false the error.
            if (((Boolean) data)) {
                String section = getString(R.string.game_label_vk);
                showError(String.format(getString(R.string.game_friend_hint_sent), section));
            } else {
                showError(getString(R.string.game_friend_hint_error));
            }

            gameButtons[0].setPressedState(false);
        } else if (TextUtils.equals(requestId, questionRequestId)) {
            // The question has reached the database, so the loader can now read it.
            initLoader(112, null, this);
            questionRequestId = null;
        } else if (TextUtils.equals(requestId, photoRequestId)) {
            gameButtons[2].setProgress(false);

            // Data type depends on the request: Boolean for invite, KeyValue for photo, LetterHint
            // for letters, TimedOffer for answer.
            KeyValue value = (KeyValue) data;
            // The KeyValue key becomes the hint and its value the correct answer; marking the
            // question favorite makes the photo price show 0 from now on.
            question.setHint(value.getKey());
            question.setCorrectAnswer(value.getValue());
            question.setFavorite(true);
            gameButtons[2].setPrice(0);

            showPurchaseDialog();

            photoRequestId = null;
        } else if (TextUtils.equals(requestId, lettersRequestId)) {
            gameButtons[3].setProgress(false);

            LetterHint token = (LetterHint) data;

            // The reply's letters replace the description so renderQuestion can lay them out;
            // completed makes the letters price 0.
            question.setDescription(token.getValue());
            question.setCompleted(true);
            gameButtons[3].setPrice(0);

            showLettersList();

            lettersRequestId = null;
        } else if (TextUtils.equals(requestId, answerRequestId)) {
            TimedOffer value = (TimedOffer) data;
            // The reply's start hour is taken as the next question id, and when active its end
            // hour as the new count of answered questions.
            nextQuestionId = value.getStartHour();

            if (value.isActive()){
                levelAnswered = value.getEndHour();
            }

            AnswerDialog dialog = AnswerDialog.newInstance(this, value, question.getOrder(), levelName);
            // The dialog is added through the child manager; its confirm or cancel leads to
            // onConfirm or onCancel here.
            android.support.v4.app.FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.add(dialog, String.valueOf(System.currentTimeMillis()));
            fragmentTransaction.commit();

            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(answerEditText.getWindowToken(), 0);

            // Restores the mic and hides the submit spinner shown by submitAnswer.
            setAnswerMode(true);

            answerRequestId = null;
        }
    }

    @Override
    public void onRequestError(String s, AppException e) {
        super.onRequestError(s, e);

        if (TextUtils.equals(s, inviteRequestId)) {
            progressDialog.dismiss();
            showError(getString(R.string.game_friend_hint_error));

            inviteRequestId = null;
        } else if (TextUtils.equals(s, questionRequestId)) {
            // A failed question load reports to the level listener instead of showing the
            // question.
            notifyOrDefer();
            questionRequestId = null;
        } else if (TextUtils.equals(s, photoRequestId)) {
            gameButtons[2].setProgress(false);
            gameButtons[2].setPressedState(false);

            photoRequestId = null;
        } else if (TextUtils.equals(s, lettersRequestId)) {
            gameButtons[3].setProgress(false);
            gameButtons[3].setPressedState(false);

            lettersRequestId = null;
        } else if (TextUtils.equals(s, answerRequestId)) {
            // Re-applies the current mode to bring back the buttons that submitAnswer hid.
            setAnswerMode(answerMode);
            answerRequestId = null;
        }
    }

    final void openFacebookSession() {
        Session session = Session.getActiveSession();
        // With no session, or one already opened or closed, a new active session is opened with UI
        // allowed; a session that exists but is not yet open is opened for reading.
        if (session == null || session.isOpened() || session.isClosed()) {
            android.support.v4.app.FragmentActivity activity = getActivity();
            if (activity != null) {
                Session.openActiveSession(activity, true, sessionCallback);
            }
        } else {
            session.openForRead(new Session.OpenRequest(this).setCallback(sessionCallback));
        }
    }

    void onSessionStateChanged(Session session) {
        Activity activity = getActivity();
        if (activity != null) {
            // Runs the session handling on the UI thread, and not at all when the fragment has no
            // activity.
            activity.runOnUiThread(new SessionPostRunnable(this, session));
        }
    }

    /**
     * True when every element of target is in list, stopping at the first missing one; an empty
     * target gives true, and target [a, b] against list [a] gives false.
     */
    boolean containsAll(Collection<String> target, Collection<String> list) {
        boolean containsAll = true;
        for (String value : target ) {
            if (!list.contains(value)) {
                containsAll = false;
                break;
            }
        }
        return containsAll;
    }

    public void setAnswerText(String text) {
        // Null or empty text is ignored and nothing is submitted.
        if (!TextUtils.isEmpty(text)) {
            answerEditText.setText(text);
            submitAnswer();
        }
    }

    public void submitAnswer() {
        // Only one answer request runs at a time; a second submit while one is pending does
        // nothing.
        if (TextUtils.isEmpty(answerRequestId)) {
            String answer = answerEditText.getText().toString();
            answerRequestId = MainCommands.requestWithText(questionId, answer, resultReceiver);
            // Only the spinner stays visible until the reply, after which setAnswerMode restores
            // the buttons.
            submitProgress.setVisibility(View.VISIBLE);
            micButton.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
        }
    }

    final Bitmap buildSharePicture() {
        // Reads the two question images from the image loader's cache, so they must have been
        // loaded before.
        String leftImagePath = imageLoader.getCachedPath(question.getExplanation());
        String rightImagePath = imageLoader.getCachedPath(question.getAnswerText());
        Bitmap titleImage = BitmapFactory.decodeResource(getResources(), R.drawable.social_post_title);

        final int padding = 22;
        final int collageWidth = titleImage.getWidth();
        Bitmap image;

        Bitmap leftBitmap = BitmapFactory.decodeFile(leftImagePath);
        Bitmap rightBitmap = BitmapFactory.decodeFile(rightImagePath);

        if (leftBitmap != null && rightBitmap != null && titleImage != null) {
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setAntiAlias(true);
            textPaint.setDither(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(getResources().getColor(android.R.color.white));
            textPaint.setTypeface(AppFonts.getBoldFont());
            textPaint.setTextSize(33);

            // Scales so each image is half the title width; with a 601 px title and a 400 px wide
            // left image, scale is 600 / 2 / 400 = 0.75, turning 400×560 into 300×420.
            final float scale = (collageWidth - 1) / 2f / ((float) leftBitmap.getWidth());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);

            Bitmap leftImage = Bitmap.createBitmap(
                    leftBitmap,
                    0, 0,
                    leftBitmap.getWidth(), leftBitmap.getHeight(),
                    matrix,
                    false
            );
            leftBitmap.recycle();
            // The right image uses the left image's scale factor, so a different source width
            // gives a different result width.
            Bitmap rightImage = Bitmap.createBitmap(
                    rightBitmap,
                    0, 0,
                    rightBitmap.getWidth(), rightBitmap.getHeight(),
                    matrix,
                    false
            );
            rightBitmap.recycle();

            // Height is the title plus the scaled left image, so a taller right image is cut off
            // at the bottom.
            image = Bitmap.createBitmap(
                    collageWidth,
                    leftImage.getHeight() + titleImage.getHeight(),
                    Bitmap.Config.ARGB_8888
            );

            Canvas canvas = new Canvas(image);
            // The background fill covers any area the bitmaps leave uncovered, such as a gap
            // between the two images.
            canvas.drawColor(0xFF0BC0F5);
            canvas.drawBitmap(titleImage, 0, 0, null);
            canvas.drawBitmap(leftImage, 0, titleImage.getHeight(), null);
            // Places the right image flush with the right edge.
            canvas.drawBitmap(rightImage, collageWidth - rightImage.getWidth(), titleImage.getHeight(), null);

            String title = new String(getString(R.string.game_title));
            // Title and level name are drawn over the title bitmap at x = 22 with baselines at 42
            // and 80 px.
            canvas.drawText(title, 0, title.length(),
                    padding, 42,
                    textPaint);

            textPaint.setTypeface(AppFonts.getRegularFont());
            textPaint.setTextSize(28);
            canvas.drawText(levelName, 0, levelName.length(),
                    padding, 80,
                    textPaint);

            // The scaled copies and the title bitmap are freed; only the returned collage remains.
            leftImage.recycle();
            rightImage.recycle();
            titleImage.recycle();
        } else {
            // null when any of the three bitmaps failed to decode.
            image = null;
        }

        return image;
    }

    final String saveSharePicture() {
        String imagePath;

        // Built only once; later calls reuse the cached bitmap.
        if (shareCache.bitmap == null) {
            shareCache.bitmap = buildSharePicture();
        }

        if (shareCache.bitmap != null) {
            File cacheDir = AppUtils.getExternalCacheDirectory();
            imagePath = null;
            if (cacheDir != null) {
                // One file per category id; an existing file is deleted and written again.
                File imageFile = new File(cacheDir, "question_"+ question.getCategoryId() + ".jpg");

                if (imageFile.exists()) {
                    imageFile.delete();
                }

                try {
                    imageFile.createNewFile();
                    FileOutputStream outputStream = new FileOutputStream(imageFile);
                    // Writes JPEG at quality 100 into the external cache directory.
                    shareCache.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Returns null after a write error, since imagePath is still null here.
                    return imagePath;
                }

                // Returns null when there is no bitmap or no external cache directory, otherwise
                // the absolute file path.
                imagePath = imageFile.getAbsolutePath();
            }
        } else {
            imagePath = null;
        }

        return imagePath;
    }

    @Override
    public void onConfirm() {
        // Without a next question id the level listener is told instead.
        if (nextQuestionId != -1) {
            // Needs at least the question's order value in energy; with a cost of 5 and energy 3
            // the energy dialog opens instead.
            if (EnergyUtils.getEnergy() >= question.getOrder()) {
                loadNextQuestion();
            } else {
                String title = getString(R.string.low_energy_text);
                String description = getString(R.string.enough_energy_text);
                EnergyDialog
                        .newInstance(question.getOrder(), title, description, new GiftsDialogListener(this))
                        .show(getActivity().getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
            }
        } else {
            TraceLog.error(32, "Next question is undefined");
            notifyOrDefer();
        }
    }

    final void loadNextQuestion() {
        // Hides content while loading, consumes nextQuestionId and clears the input, every button
        // and the letters before requesting the new question.
        rootView.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        questionId = nextQuestionId;
        nextQuestionId = -1;
        answerEditText.setText("");
        resetButtonsExcept(-1);
        lettersList.removeAllViews();
        questionRequestId = MainCommands.requestById(questionId, resultReceiver);
    }

    @Override
    public void onCancel() {
        notifyOrDefer();
    }

    final void notifyOrDefer() {
        // The callback runs only while resumed; otherwise the call is replayed from onResume.
        if (isResumed()) {
            if (callback != null) {
                callback.onLevelUnlocked();
            }
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // pendingRefresh wins over resumeRefresh, and resumeRefresh then stays set.
        if (pendingRefresh) {
            notifyOrDefer();
        } else if (resumeRefresh) {
            rootView.setVisibility(View.VISIBLE);
            loadingProgress.setVisibility(View.GONE);

            buildSharePicture();

            // Delayed by 300 ms and removed in onPause, so it never runs after the fragment has
            // paused.
            handler.postDelayed(resumeRunnable, 300);

            resumeRefresh = false;
        }
    }

    @Override
    public void onPause() {
        // Removed before super.onPause so the delayed refresh cannot fire after the pause.
        handler.removeCallbacks(resumeRunnable);

        super.onPause();
    }

}
