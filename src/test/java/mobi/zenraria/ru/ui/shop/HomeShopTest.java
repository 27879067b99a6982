package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.android.vending.billing.IInAppBillingService;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.CommandService;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.task.BooleanTextRequest;
import mobi.zenraria.ru.ui.ErrorDialogActivity;
import mobi.zenraria.ru.ui.HomeActivity;
import mobi.zenraria.ru.ui.HomeHost;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.EnergyUtils;

/** The shop, gifts, wallet and HUD jobs, reached from the home screen, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class HomeShopTest {
    private HomeHost host;
    private HomeActivity home;

    @After
    public void tearDown() {
        // The billing stand-in's prices are static: later tests see no price this test set.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(IInAppBillingService.Stub.class, "prices")).clear();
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

    /** Opens the shop from Home's button, once its four items are there, at the item's page. */
    private ShopFragment openShopAt(String alias) throws Exception {
        home.findViewById(R.id.btn_shop).performClick();
        host.settle(home);
        ShopFragment shop = (ShopFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_SHOP_FRAGMENT");
        until(() -> shop.pagerAdapter != null && shop.pagerAdapter.getCount() == 4);
        shop.selectItem(alias);
        host.settle(home);
        return shop;
    }

    @Test
    public void shopBuysASuitForCoinsAndDressesIt() throws Exception {
        host = new HomeHost();
        home = host.start();
        until(() -> "100".equals(coins()));
        ShopFragment shop = openShopAt("kate_dress");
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
        int exp = ProfileTable.getProfile().getRetryCount();
        page(shop).getView().findViewById(R.id.btn_left).performClick();
        until(() -> "kate_dress".equals(SessionManager.getInstance().getUserId()));
        // Home closes the shop, and the redress's experience reaches the server.
        until(() -> !shop.isAdded() && ProfileTable.getProfile().getRetryCount() == exp + 2);
    }

    @Test
    public void shopShowsTheServersErrorForTooFewCoinsAndAMoneyItemEndsUnpaid() throws Exception {
        IInAppBillingService.Stub.setPrice("voice.nuance", "99 р.");
        host = new HomeHost();
        home = host.start();
        until(() -> "100".equals(coins()));
        // Gifts bought through the app leave too few coins for the dress.
        CommandService.startCommand(new BooleanTextRequest("rose_pack", false), null);
        CommandService.startCommand(new BooleanTextRequest("cake", false), null);
        until(() -> "30".equals(coins()));
        ShopFragment shop = openShopAt("kate_dress");
        ShopItemFragment dress = page(shop);
        dress.getView().findViewById(R.id.btn_left).performClick();
        until(() -> dress.purchaseRequest == null);
        Intent error = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        AppException tooFewCoins = (AppException) error.getSerializableExtra("extra.error");
        // The name alone, with no text, as the screens that branch on it need.
        assertEquals("NOT_ENOUGH_MONEY", tooFewCoins.getErrorName());
        assertFalse(tooFewCoins.hasErrorText());
        assertEquals("30", coins());

        // The billing stand-in answers unpaid: after the agreement, the page says the purchase failed.
        shop.selectItem("voice_nuance");
        host.settle(home);
        ShopItemFragment voice = page(shop);
        until(() -> shows(R.id.main_fragment, "99 р."));
        voice.getView().findViewById(R.id.btn_action).performClick();
        host.settle(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> voice.getChildFragmentManager().getFragments() != null && !voice.getChildFragmentManager().getFragments().isEmpty());
        ErrorDialog failed = (ErrorDialog) voice.getChildFragmentManager().getFragments().get(0);
        assertTrue(HomeHost.texts(failed.getDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(home.getString(R.string.error_message_part_action_not_performed)));
    }

    @Test
    public void giftsGiveARoseThatHomePlays() throws Exception {
        host = new HomeHost();
        home = host.start();
        home.findViewById(R.id.btn_gifts).performClick();
        host.settle(home);
        GiftsFragment gifts = (GiftsFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_GIFTS_FRAGMENT");
        until(() -> gifts.pagerAdapter != null && gifts.pagerAdapter.getCount() == 2);
        gifts.selectAlias("rose");
        host.settle(home);
        assertTrue(shows(R.id.main_fragment, "Красная роза"));
        // Giving it downloads its animation first; once it is there the server takes the gift.
        page(gifts).getView().findViewById(R.id.btn_left).performClick();
        host.download();
        until(() -> ArtifactChecker.checkArtifacts("kate_rose", 3).getStatus() == 0);
        page(gifts).getView().findViewById(R.id.btn_left).performClick();
        // The server takes the gift and Home, handed it back, closes the gifts to play it.
        until(() -> !gifts.isVisible());
    }

    /** The HUD's dialog under the tag, once it shows. */
    private android.support.v4.app.DialogFragment dialog(String tag) throws InterruptedException {
        HudFragment hud = (HudFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_HUD_FRAGMENT");
        until(() -> hud.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (android.support.v4.app.DialogFragment) hud.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The gifts screen that a dialog's gift button asks the home screen for. */
    private void assertOpensGifts(View giftButton) {
        assertEquals(View.VISIBLE, giftButton.getVisibility());
        giftButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("TAG_GIFTS_FRAGMENT", intent.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"));
    }

    @Test
    public void hudDialogsShowEnergyMoodAndExperienceAndOfferGifts() throws Exception {
        host = new HomeHost();
        home = host.start();
        EnergyUtils.addEnergy(-6);
        home.findViewById(R.id.energy_layout).performClick();
        View energy = dialog("TAG_ENERGY_FRAGMNET").getDialog().getWindow().getDecorView();
        // The countdown ticks on the main looper's clock.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        String timer = ((TextView) energy.findViewById(R.id.low_energy_timer)).getText().toString();
        assertTrue(timer, timer.matches("\\d+:\\d\\d") && !timer.equals("00:00"));
        assertTrue(HomeHost.texts(energy, new ArrayList<>()).contains(home.getString(R.string.gift_for_energy)));
        assertOpensGifts(energy.findViewById(R.id.btn_gift));

        RolloutGate.getInstance().setValue(-30);
        home.findViewById(R.id.mood_indicator).performClick();
        View mood = dialog("TAG_MOOD_FRAGMNET").getDialog().getWindow().getDecorView();
        assertTrue(HomeHost.texts(mood, new ArrayList<>()).contains(home.getString(R.string.mood_dialog_bad_label)));
        assertOpensGifts(mood.findViewById(R.id.btn_gift));

        home.findViewById(R.id.exp_layout).performClick();
        View exp = dialog("TAG_EXP_FRAGMNET").getDialog().getWindow().getDecorView();
        assertEquals("1", ((TextView) exp.findViewById(R.id.level_view)).getText().toString());
        String next = ((TextView) exp.findViewById(R.id.exp_text)).getText().toString();
        assertTrue(next, next.startsWith(home.getString(R.string.exp_dialog_next_level)) && next.endsWith(" 100 " + home.getString(R.string.exp_dialog_next_level_exp)));
    }

    /** The wallet's shown page of the offer kind. */
    private static View offer(WalletFragment wallet, int type) {
        for (int i = 0; i < wallet.pager.getChildCount(); i++) {
            View page = wallet.pager.getChildAt(i);
            if (((WalletItemTag) page.getTag()).type == type) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void walletShowsTheOffersAsksForTheAgreementFirstAndTellsALowBalanceByTheErrorName() throws Exception {
        host = new HomeHost();
        home = host.start();
        home.findViewById(R.id.btn_wallet).performClick();
        host.settle(home);
        WalletFragment wallet = (WalletFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_WALLET_FRAGMENT");
        // Two coin packs, the app to install, the social offer, the offer wall and the skill points.
        until(() -> wallet.pagerAdapter != null && wallet.pagerAdapter.getCount() > 0 && offer(wallet, 0) != null);
        assertEquals(6, wallet.pagerAdapter.getCount());
        assertTrue(HomeHost.texts(wallet.getView(), new ArrayList<>()).contains("100 монет"));
        // The first purchase asks for the user agreement.
        offer(wallet, 0).performClick();
        host.settle(home);
        View agreement = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(HomeHost.texts(agreement, new ArrayList<>()).contains("Пользовательское соглашение"));

        // The server's error name (not its message) picks the low-balance dialog.
        wallet.onRequestError("any", new AppException().setType("NOT_ENOUGH_MONEY"));
        host.settle(home);
        assertTrue(HomeHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(home.getString(R.string.error_message_low_balance)));
    }
}
