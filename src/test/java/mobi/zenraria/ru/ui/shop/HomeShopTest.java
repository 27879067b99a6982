package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.ui.HomeActivity;
import mobi.zenraria.ru.ui.HomeHost;
import mobi.zenraria.ru.util.ArtifactChecker;

/** The shop, gifts, wallet and HUD jobs, reached from the home screen, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class HomeShopTest {
    private HomeHost host;
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    /** Runs the home screen until the condition holds. */
    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            host.settle(home);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String coins() {
        return ((TextView) home.findViewById(R.id.coins_indicator)).getText().toString();
    }

    private boolean shows(int view, String text) {
        return HomeHost.texts(home.findViewById(view), new ArrayList<>()).contains(text);
    }

    /** The shown page of the list. */
    private static ShopItemFragment page(BaseListFragment list) {
        return (ShopItemFragment) ((DancePagerAdapter) list.pagerAdapter).getFragmentAt(list.pager.getCurrentItem());
    }

    @Test
    public void shopBuysASuitForCoinsAndDressesIt() throws Exception {
        host = new HomeHost();
        home = host.start();
        until(() -> "100".equals(coins()));
        home.findViewById(R.id.btn_shop).performClick();
        host.settle(home);
        ShopFragment shop = (ShopFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_SHOP_FRAGMENT");
        until(() -> shop.pagerAdapter != null && shop.pagerAdapter.getCount() == 4);
        shop.selectItem("kate_dress");
        host.settle(home);
        ShopItemFragment page = page(shop);
        assertTrue(shows(R.id.main_fragment, "Купить за 50"));
        page.getView().findViewById(R.id.btn_left).performClick();
        until(() -> page.purchaseRequest == null);
        until(() -> "50".equals(coins()));
        until(() -> shows(R.id.main_fragment, home.getString(R.string.shop_item_dress_up)));

        // Dressing the suit downloads its animations; once they are there it selects it.
        page(shop).getView().findViewById(R.id.btn_left).performClick();
        host.download();
        until(() -> ArtifactChecker.checkArtifacts("kate_dress", 1, 0).getStatus() == 0);
        page(shop).getView().findViewById(R.id.btn_left).performClick();
        until(() -> "kate_dress".equals(SessionManager.getInstance().getUserId()));
    }
}
