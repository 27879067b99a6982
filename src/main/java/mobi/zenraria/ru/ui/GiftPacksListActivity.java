/*
 * Shows a dialog-style list of packs under a parent alias and returns the chosen pack's alias to
 * the caller as the activity result.
 */
package mobi.zenraria.ru.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.shop.PacksListFragment;
import mobi.zenraria.ru.ui.shop.PacksListener;
import mobi.zenraria.ru.util.TraceLog;

/**
 * The type Gift packs list activity.
 */
public class GiftPacksListActivity extends BaseActivity implements PacksListener {

    private String parentAlias;
    private String packName;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_one_fragment_dialog);
        TraceLog.trace(32, new Object[0]);

        String title = getIntent().getStringExtra("mobi.zenraria.ru.ui.EXTRA_TITLE");
        parentAlias = getIntent().getStringExtra("mobi.zenraria.ru.ui.EXTRA_PARENT_ALIAS");
        // The parent alias and name are kept to be sent back in the result together with the
        // choice.
        packName = getIntent().getStringExtra("mobi.zenraria.ru.ui.EXTRA_NAME");

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment, PacksListFragment.newInstance(this, parentAlias, title));
        fragmentTransaction.commit();
    }

    @Override
    public void onCloseRequested() {
        // Closing sets no result, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public void onPackChosen(String alias) {
        Intent data = new Intent();
        // The result carries the chosen alias plus the parent alias and name that came in with the
        // launch intent.
        data.putExtra("mobi.zenraria.ru.ui.EXTRA_ALIAS", alias);
        data.putExtra("mobi.zenraria.ru.ui.EXTRA_PARENT_ALIAS", parentAlias);
        data.putExtra("mobi.zenraria.ru.ui.EXTRA_NAME", packName);
        setResult(RESULT_OK, data);
        finish();
    }
}
