/*
 * Hosts TwitterAuthFragment in a portrait, untitled single-fragment screen and reports the outcome
 * to the caller through setResult. A received token pair is saved through Prefs and returns
 * RESULT_OK; an auth error or a denied access returns RESULT_CANCELED. Each outcome finishes the
 * activity.
 */
package mobi.zenraria.ru.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.shop.TwitterAuthCallbacks;
import mobi.zenraria.ru.ui.shop.TwitterAuthFragment;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public class TwitterAuthActivity extends BaseActivity
        implements TwitterAuthCallbacks
{
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView, so this call stays above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_one_fragment);
        TraceLog.trace(32);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.fragment,
                                    TwitterAuthFragment.newInstance(this, false));
        trans.commit();
    }

    @Override
    public void onTokenReceived(String consumerKey, String consumerSecret) {
        // The key and the secret are saved through these two Prefs setters before the OK result is
        // returned.
        Prefs.setLastConfigVersion(consumerKey);
        Prefs.setLastConfigHash(consumerSecret);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAuthError(AppException exception) {
        // The exception is not logged or shown; the caller only sees RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAccessDenied() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
