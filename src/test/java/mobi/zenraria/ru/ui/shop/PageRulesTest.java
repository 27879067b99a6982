package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.ui.DanceActivity;
import mobi.zenraria.ru.ui.ErrorDialogActivity;
import mobi.zenraria.ru.ui.HomeActivity;
import mobi.zenraria.ru.ui.HomeHost;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.EnergyUtils;

/** The price and energy rules of the shop and dance pages, and their refresh after an unlock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class PageRulesTest {
    private HomeHost host;
    private HomeActivity home;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    private static List<String> texts(Fragment page) {
        return HomeHost.texts(page.getView(), new ArrayList<>());
    }

    /**
     * False also when any parent of the view is hidden.
     */
    private static boolean shown(Fragment page, int id) {
        return page.getView().findViewById(id).isShown();
    }

    /** The page shown at the position of the list. */
    private static BaseShopFragment page(BaseListFragment list, int position) {
        return ((DancePagerAdapter) list.pagerAdapter).getFragmentAt(position);
    }

    @Test
    public void aWornSuitShowsItsMarkAndASuitOnSaleItsBadgeWithBothPrices() throws Exception {
        host = new HomeHost();
        home = host.start();
        home.findViewById(R.id.btn_shop).performClick();
        host.settle(home);
        ShopFragment shop = (ShopFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_SHOP_FRAGMENT");
        // All four suits must be in the adapter before selectItem can find an alias.
        host.until(home, () -> shop.pagerAdapter != null && shop.pagerAdapter.getCount() == 4);
        // The suit that is worn shows its mark and no button.
        shop.selectItem("kate");
        host.settle(home);
        BaseShopFragment worn = page(shop, shop.pager.getCurrentItem());
        assertTrue(shown(worn, R.id.state));
        assertFalse(shown(worn, R.id.btn_left));

        // On sale: the old price struck through beside the new one, and the buy button (the shop
        // job's test buys it and sees the badge go).
        shop.selectItem("kate_dress");
        host.settle(home);
        BaseShopFragment dress = page(shop, shop.pager.getCurrentItem());
        assertTrue(shown(dress, R.id.badge_sale));
        // The old price 70 and the new 50 in one text, separated by a space.
        assertTrue(texts(dress).contains("70 50"));
        assertTrue(shown(dress, R.id.btn_left));
    }

    /** Opens the dance school from Home's Extra button, once both dances' pages are there. */
    private DanceContainerFragment openDances() throws InterruptedException {
        RolloutGate.getInstance().setValue(80);
        home.findViewById(R.id.btn_fun).performClick();
        host.settle(home);
        home.findViewById(R.id.btn_dance).performClick();
        host.settle(home);
        DanceContainerFragment list = (DanceContainerFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_DANCE_FRAGMENT");
        // Also waits for the second page's view, which the tango checks use.
        host.until(home, () -> list.pagerAdapter != null && list.pagerAdapter.getCount() == 2
                && page(list, 1) != null && page(list, 1).getView() != null);
        return list;
    }

    private static int step(BaseShopFragment dance) {
        return ((Dance) dance.getItem()).getOrderIndex();
    }

    @Test
    public void aWholeDanceIsUnlockedAtItsTotalPriceAndAStepTooDearIsRefusedByTheServersError() throws Exception {
        host = new HomeHost();
        home = host.start();
        DanceContainerFragment list = openDances();
        // Locked, a page shows its first step's price in skill points and the whole dance's.
        BaseShopFragment waltz = page(list, 0);
        // "-0" is the first step's price and "-15" the whole dance's.
        assertTrue(texts(waltz).containsAll(Arrays.asList("Вальс", "-0", "-15")));
        // The last step's icon unlocks all three at once, for 15 of the 20 skill points; the
        // refreshed page shows the energy that playing the last step costs.
        ViewGroup steps = (ViewGroup) waltz.getView().findViewById(R.id.status_dance).findViewById(1638);
        // The last child is the last step's icon.
        steps.getChildAt(steps.getChildCount() - 1).performClick();
        // The page is refreshed at step 3, where playing costs 3 energy.
        host.until(home, () -> step(waltz) == 3 && texts(waltz).contains("-3"));
        // 20 - 15 = 5 skill points left.
        host.until(home, () -> "5".equals(((TextView) home.findViewById(R.id.sp_indicator)).getText().toString()));

        // Tango's first step costs 15: the server refuses it, the page leaves its loading state
        // and the error screen tells the server's error.
        list.pager.setCurrentItem(1);
        host.settle(home);
        BaseShopFragment tango = page(list, 1);
        assertTrue(texts(tango).containsAll(Arrays.asList("Танго", "-15", "-45")));
        tango.getView().findViewById(R.id.btn_play).performClick();
        // The progress shows right after the click, before the refusal is delivered.
        assertTrue(shown(tango, R.id.progress));
        Intent error = host.started(home);
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("NOT_ENOUGH_SP", ((AppException) error.getSerializableExtra("extra.error")).getErrorName());
        assertFalse(shown(tango, R.id.progress));
        assertTrue(shown(tango, R.id.status_dance));
        // The refused step is not unlocked.
        assertEquals(0, step(tango));
    }

    /** The home screen goes to the background and comes back, so the pages bind their play button again. */
    private void resume() {
        // Pause then resume, so the pages bind their play buttons again.
        host.controller.pause().resume();
        host.settle(home);
    }

    private static int playIcon(BaseShopFragment dance) {
        // The resource id the play icon's drawable was made from.
        return shadowOf(((ImageView) dance.getView().findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playingChargesTheStepsEnergyIsRefusedWhenTooLowAndLowEnergyOrABadMoodOffersGifts() throws Exception {
        host = new HomeHost();
        home = host.start();
        DanceContainerFragment list = openDances();
        BaseShopFragment waltz = page(list, 0);
        // The first click unlocks step 1 at its price of 0.
        waltz.getView().findViewById(R.id.btn_play).performClick();
        host.until(home, () -> step(waltz) == 1);
        // Play fetches the dance's files first.
        waltz.getView().findViewById(R.id.btn_play).performClick();
        host.settle(home);
        host.download();
        host.until(home, () -> ArtifactChecker.checkArtifacts("waltz", 2).getStatus() == 0);

        // The energy ran out since the page was bound: play is refused and nothing is charged.
        EnergyUtils.addEnergy(-EnergyUtils.MAX_ENERGY);
        waltz.getView().findViewById(R.id.btn_play).performClick();
        host.until(home, () -> HomeHost.shownLast(waltz.getChildFragmentManager(), ErrorDialog.class) != null);
        assertTrue(HomeHost.texts(HomeHost.shownLast(waltz.getChildFragmentManager(), ErrorDialog.class).getDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(home.getString(R.string.low_energy_title)));
        assertNull(shadowOf(home).getNextStartedActivity());
        // Nothing is charged, so it stays at 0.
        assertEquals(0, EnergyUtils.getEnergy());

        // Bound again with too little energy, play is the gift button, and the line below says why.
        resume();
        assertEquals(R.drawable.btn_play_gift, playIcon(waltz));
        assertTrue(texts(waltz).contains(home.getString(R.string.motivation_0_100)));

        // In a good mood with energy enough, play charges the first step's one unit and dances.
        EnergyUtils.addEnergy(EnergyUtils.MAX_ENERGY);
        resume();
        assertEquals(R.drawable.btn_shop_play, playIcon(waltz));
        waltz.getView().findViewById(R.id.btn_play).performClick();
        Intent dance = host.started(home);
        assertEquals(DanceActivity.class.getName(), dance.getComponent().getClassName());
        // The first step charges exactly one unit.
        assertEquals(EnergyUtils.MAX_ENERGY - 1, EnergyUtils.getEnergy());

        // Energy enough but a bad mood: the gift button too, and it opens the gifts.
        RolloutGate.getInstance().setValue(-30);
        resume();
        assertTrue(texts(waltz).contains(home.getString(R.string.motivation_100_0)));
        waltz.getView().findViewById(R.id.btn_play).performClick();
        host.settle(home);
        Fragment gifts = home.getSupportFragmentManager().findFragmentByTag("TAG_GIFTS_FRAGMENT");
        assertTrue(gifts != null && gifts.isVisible());
    }
}
