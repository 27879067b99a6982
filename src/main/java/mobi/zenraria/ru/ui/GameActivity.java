/*
 * Hosts the game screen and its HUD, sending currency clicks to the wallet screen and closing the
 * question screen when a level is unlocked. On phones onCreate adds the levels and HUD fragments
 * and registers two broadcast receivers, one for recognition results and one for game questions.
 * On tablets it only locks the screen to landscape and inflates a layout. onDestroy unregisters
 * whichever receivers exist, and onActivityResult forwards some results to the question fragment.
 */
package mobi.zenraria.ru.ui;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.ui.shop.GameLevelsFragment;
import mobi.zenraria.ru.ui.shop.HudFragment;
import mobi.zenraria.ru.ui.shop.HudListener;
import mobi.zenraria.ru.ui.shop.LevelUnlockListener;

/**
 * The type Game activity.
 */
public class GameActivity extends BaseActivity implements LevelUnlockListener, HudListener {

    private GameQuestionReceiver questionReceiver;
    private GameAnswerReceiver recognitionReceiver;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (AssistantApplication.isTablet()) {
            // The tablet path adds no fragments and registers no receivers here, so both receiver
            // fields stay null.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_game_tablet);
        } else {
            setContentView(R.layout.activity_game);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Tags let these fragments be found later by name.
            fragmentTransaction.replace(R.id.game_fragment,
                    GameLevelsFragment.newInstance(getString(R.string.game_title)), "TAG_GAME_FRAGMENT");
            fragmentTransaction.replace(R.id.hud_fragment, HudFragment.newInstance(this), "TAG_HUD_FRAGMENT");
            fragmentTransaction.commit();

            recognitionReceiver = new GameAnswerReceiver(this);
            IntentFilter intentFilter = new IntentFilter("mobi.zenraria.ru.game.ACTION_RECOGNITION");
            registerReceiver(recognitionReceiver, intentFilter);

            questionReceiver = new GameQuestionReceiver(this);
            intentFilter = new IntentFilter("mobi.zenraria.ru.game.ACTION_GAME_QUESTION");
            registerReceiver(questionReceiver, intentFilter);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (questionReceiver != null) {
            // The null checks cover the tablet path, where nothing was registered.
            unregisterReceiver(questionReceiver);
        }

        if (recognitionReceiver != null) {
            unregisterReceiver(recognitionReceiver);
        }
    }

    @Override
    public void onCurrencyClicked() {
        Intent intent = IntentFactory.createFragmentIntent("TAG_WALLET_FRAGMENT");
        // CLEAR_TOP closes any activities above the target when it is already in the task, instead
        // of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onLevelUnlocked() {
        // Pops the question entry and everything above it; nothing is popped when no back stack
        // entry has that name.
        getSupportFragmentManager().popBackStack("TAG_GAME_QUESTION", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities that the activity started (the Facebook session's) are passed on
        // by hand to the question fragment; those the fragment started, marked by its index in the
        // upper bits, super has already delivered.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_GAME_QUESTION");
        // For example, a requestCode of 0x00010005 has upper bits set and is skipped, while 5 is
        // forwarded.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
