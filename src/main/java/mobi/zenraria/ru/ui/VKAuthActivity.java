/*
 * Hosts VkAuthFragment in a portrait, untitled single-fragment screen and reports the outcome to
 * the caller through setResult. A received token is saved through Prefs and returns RESULT_OK; an
 * auth error or a denied access returns RESULT_CANCELED. Each outcome finishes the activity.
 */
package mobi.zenraria.ru.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.shop.AuthCallback;
import mobi.zenraria.ru.ui.shop.VkAuthFragment;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public class VKAuthActivity extends BaseActivity
        implements AuthCallback {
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
                                    VkAuthFragment.newInstance(this, false));
        trans.commit();
    }

    @Override
    public void onTokenReceived(String token, long expiresIn, String userId, String email) {
        // Only the token is kept; expiresIn, userId and email are not used here.
        Prefs.setLastConfigUrl(token);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAuthError(AppException exception) {
        // The exception is dropped, so the caller cannot tell an error from a denial.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onAccessDenied() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
