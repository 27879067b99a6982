package mobi.zenraria.ru.ui.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.Session;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.CommandService;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.serverapi.model.StoreItem;
import mobi.zenraria.ru.serverapi.vk.CaptchaActivity;
import mobi.zenraria.ru.task.BooleanTextRequest;
import mobi.zenraria.ru.ui.ErrorDialogActivity;
import mobi.zenraria.ru.ui.GiftPacksListActivity;
import mobi.zenraria.ru.ui.HomeActivity;
import mobi.zenraria.ru.ui.HomeHost;
import mobi.zenraria.ru.ui.TwitterAuthActivity;
import mobi.zenraria.ru.ui.VKAuthActivity;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.util.Prefs;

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
        // Null when a test failed before it made its host.
        if (host != null) {
            host.close();
        }
    }

    /**
     * The coins indicator's text as shown, so amounts are compared as strings. Large amounts carry
     * a group separator (HudFragmentTest sees "1,500"); every amount compared here is below 1000.
     */
    private String coins() {
        return ((TextView) home.findViewById(R.id.coins_indicator)).getText().toString();
    }

    /**
     * True only when one of the texts collected under the view equals the text exactly. It checks
     * membership in the list, not a substring.
     */
    private boolean shows(int view, String text) {
        return HomeHost.texts(home.findViewById(view), new ArrayList<>()).contains(text);
    }

    /** The shown page of the list. */
    private static ShopItemFragment page(BaseListFragment list) {
        // The current page, taken from the adapter at the pager's position. The cast holds for the
        // shop and gift lists used here.
        return (ShopItemFragment) ((DancePagerAdapter) list.pagerAdapter).getFragmentAt(list.pager.getCurrentItem());
    }

    /** Opens the shop from Home's button, once its four items are there, at the item's page. */
    private ShopFragment openShopAt(String alias) throws Exception {
        home.findViewById(R.id.btn_shop).performClick();
        // The shop is looked up by its tag only after the click has settled.
        host.settle(home);
        ShopFragment shop = (ShopFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_SHOP_FRAGMENT");
        // Waits until all four items are in the adapter, so selectItem can find the alias.
        host.until(home, () -> shop.pagerAdapter != null && shop.pagerAdapter.getCount() == 4);
        shop.selectItem(alias);
        host.settle(home);
        return shop;
    }

    @Test
    public void shopBuysASuitForCoinsAndDressesIt() throws Exception {
        host = new HomeHost();
        // The gold suit, which also has a Play product, costs all the coins the new user starts with.
        host.server.catalog.getAsJsonObject("newUser").addProperty("coins", 500);
        home = host.start();
        // Waits for the HUD to show the start balance before the shop opens.
        host.until(home, () -> "500".equals(coins()));
        ShopFragment shop = openShopAt("kate_gold");
        ShopItemFragment page = page(shop);
        // The buy button's text carries the price, 500.
        assertTrue(shows(R.id.main_fragment, "Купить за 500"));
        page.getView().findViewById(R.id.btn_left).performClick();
        // purchaseRequest goes null when the request ends. The balance and the button change
        // separately, so each is waited for.
        host.until(home, () -> page.purchaseRequest == null);
        host.until(home, () -> "0".equals(coins()));
        // Once the suit is bought, the left button turns into dress-up.
        host.until(home, () -> shows(R.id.main_fragment, home.getString(R.string.shop_item_dress_up)));
        // The list's refresh rebinds the same page as bought, and its "new" badge goes.
        assertSame(page, page(shop));
        // isShown is also false when a parent is hidden.
        assertFalse(page.getView().findViewById(R.id.badge_new).isShown());

        // Dressing the suit downloads its animations; once they are there it selects it.
        page(shop).getView().findViewById(R.id.btn_left).performClick();
        // The first click starts the fetch. The wait below ends when checkArtifacts reports status
        // 0 for the suit.
        host.download();
        host.until(home, () -> ArtifactChecker.checkArtifacts("kate_gold", 1, 0).getStatus() == 0);
        // The profile value read by getRetryCount before the second click. It is expected to be 2
        // higher once the redress is through.
        int exp = ProfileTable.getProfile().getRetryCount();
        // The second click, with the files there, selects the suit.
        page(shop).getView().findViewById(R.id.btn_left).performClick();
        host.until(home, () -> "kate_gold".equals(SessionManager.getInstance().getUserId()));
        // Home closes the shop, and the redress's experience reaches the server.
        host.until(home, () -> !shop.isAdded() && ProfileTable.getProfile().getRetryCount() == exp + 2);
    }

    @Test
    public void shopShowsTheServersErrorForTooFewCoinsAndAMoneyItemEndsUnpaid() throws Exception {
        // The voice item's page shows this price. It stays set until tearDown clears it.
        IInAppBillingService.Stub.setPrice("voice.nuance", "99 р.");
        host = new HomeHost();
        home = host.start();
        // 100 coins, against the gold suit's 500.
        host.until(home, () -> "100".equals(coins()));
        // 100 coins are too few for the gold suit's 500.
        ShopFragment shop = openShopAt("kate_gold");
        ShopItemFragment gold = page(shop);
        gold.getView().findViewById(R.id.btn_left).performClick();
        host.until(home, () -> gold.purchaseRequest == null);
        // The refusal opens the error screen as an activity, with the AppException as an extra.
        Intent error = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        AppException tooFewCoins = (AppException) error.getSerializableExtra("extra.error");
        // The name alone, with no text, as the screens that branch on it need.
        assertEquals("NOT_ENOUGH_MONEY", tooFewCoins.getErrorName());
        // The text is absent and only the name is set.
        assertFalse(tooFewCoins.hasErrorText());
        // A refused purchase leaves the balance unchanged.
        assertEquals("100", coins());

        // The billing stand-in answers unpaid: after the agreement, the page says the purchase failed.
        shop.selectItem("voice_nuance");
        host.settle(home);
        ShopItemFragment voice = page(shop);
        // The page shows the price set before the host started.
        host.until(home, () -> shows(R.id.main_fragment, "99 р."));
        // A money item buys with btn_action, where the coins items use btn_left.
        voice.getView().findViewById(R.id.btn_action).performClick();
        // Settling shows the agreement dialog, and its positive button accepts.
        host.settle(home);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // getFragments may be null before the first child is added, so it is checked before
        // isEmpty.
        host.until(home, () -> voice.getChildFragmentManager().getFragments() != null && !voice.getChildFragmentManager().getFragments().isEmpty());
        // The failure dialog is the page's first child fragment.
        ErrorDialog failed = (ErrorDialog) voice.getChildFragmentManager().getFragments().get(0);
        assertTrue(HomeHost.texts(failed.getDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(home.getString(R.string.error_message_part_action_not_performed)));
    }

    /** Opens the gifts from Home's button, once its two gifts are there. */
    private GiftsFragment openGifts() throws Exception {
        home.findViewById(R.id.btn_gifts).performClick();
        host.settle(home);
        GiftsFragment gifts = (GiftsFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_GIFTS_FRAGMENT");
        // Two gifts, the rose and the cake.
        host.until(home, () -> gifts.pagerAdapter != null && gifts.pagerAdapter.getCount() == 2);
        return gifts;
    }

    /** Opens the page's list of packs from its packs button and hands the first pack back to Home. */
    private void chooseFirstPack(ShopItemFragment page) throws Exception {
        page.getView().findViewById(R.id.btn_right).performClick();
        // The pack list is started for a result. It is built here from that same intent and driven
        // by hand.
        ShadowActivity.IntentForResult packs = shadowOf(home).getNextStartedActivityForResult();
        GiftPacksListActivity list = Robolectric.buildActivity(GiftPacksListActivity.class, packs.intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.list);
        host.until(home, () -> rows.getChildCount() > 0);
        // Exactly these two texts, so there is one pack: five roses for 40 coins.
        assertEquals(Arrays.asList("Доступно: 5", "Купить за 40"), HomeHost.texts(rows, new ArrayList<>()));
        rows.getChildAt(0).findViewById(R.id.btn_action).performClick();
        // Choosing a row finishes the list with its result.
        assertTrue(list.isFinishing());
        // Hands the list's result to Home as the system would when the list closes.
        shadowOf(home).receiveResult(packs.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    @Test
    public void giftsBuyARosePackFromItsListAndGiveARoseThatHomePlaysAndThanksFor() throws Exception {
        host = new HomeHost();
        home = host.start();
        GiftsFragment gifts = openGifts();
        gifts.selectAlias("rose");
        host.settle(home);
        assertTrue(shows(R.id.main_fragment, "Красная роза"));
        // The pack chosen in the rose's list of packs comes back to the rose's page, which buys it:
        // the coins go down and the page shows the one rose and five more.
        ShopItemFragment rose = page(gifts);
        chooseFirstPack(rose);
        // 100 start coins less the 40-coin pack leaves 60.
        host.until(home, () -> "60".equals(coins()));
        // 6 is the one rose plus the pack's five. The buttons show again once the purchase is
        // done.
        host.until(home, () -> "6".equals(((TextView) rose.getView().findViewById(R.id.text_available)).getText().toString())
                && rose.getView().findViewById(R.id.shop_buttons).isShown());
        // Giving it downloads its animation first; once it is there the server takes the gift.
        rose.getView().findViewById(R.id.btn_left).performClick();
        host.download();
        // The second click gives the rose only after its files report status 0.
        host.until(home, () -> ArtifactChecker.checkArtifacts("kate_rose", 3).getStatus() == 0);
        rose.getView().findViewById(R.id.btn_left).performClick();
        // The server takes the gift and Home, handed it back, closes the gifts, plays it and says thanks.
        host.until(home, () -> !gifts.isVisible());
        // Home shows one of six thanks, and any of them passes.
        int[] thanks = {R.string.gift_thanks_text1, R.string.gift_thanks_text2, R.string.gift_thanks_text3,
                R.string.gift_thanks_text4, R.string.gift_thanks_text5, R.string.gift_thanks_text6};
        host.until(home, () -> Arrays.stream(thanks).anyMatch(text -> shows(android.R.id.content, home.getString(text))));
    }

    @Test
    public void giftsOpenAtTheGiftInStockWithTheMostEnergyAndAPackBeyondTheCoinsShowsTheServersError() throws Exception {
        host = new HomeHost();
        home = host.start();
        // All 100 coins are there before the packs are bought.
        host.until(home, () -> "100".equals(coins()));
        // Two rose packs leave 20 coins, too few for a third one.
        CommandService.startCommand(new BooleanTextRequest("rose_pack", false), null);
        CommandService.startCommand(new BooleanTextRequest("rose_pack", false), null);
        host.until(home, () -> "20".equals(coins()));
        GiftsFragment gifts = openGifts();
        // The cake gives more energy, but none is left: the gifts open at the rose, and the cake's
        // give button does nothing.
        ShopItemFragment rose = page(gifts);
        // The rose opens first even though the cake is a page of its own, at position 1.
        assertEquals("rose", ((StoreItem) rose.getItem()).getAlias());
        assertTrue(rose.getView().findViewById(R.id.btn_left).hasOnClickListeners());
        // The cake's page is taken from the adapter by position, not from the pager's current
        // item.
        ShopItemFragment cake = (ShopItemFragment) ((DancePagerAdapter) gifts.pagerAdapter).getFragmentAt(1);
        assertEquals("cake", ((StoreItem) cake.getItem()).getAlias());
        // Without a listener, the cake cannot be given.
        assertFalse(cake.getView().findViewById(R.id.btn_left).hasOnClickListeners());

        // The server refuses the pack by its error name; the page leaves its purchase in progress.
        chooseFirstPack(rose);
        // interactiveRequestId goes null once the refused request ends.
        host.until(home, () -> rose.interactiveRequestId == null);
        // The buy buttons stay shown after the refusal.
        assertTrue(rose.getView().findViewById(R.id.shop_buttons).isShown());
        Intent error = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("NOT_ENOUGH_MONEY", ((AppException) error.getSerializableExtra("extra.error")).getErrorName());
        // The refusal charges nothing, so the balance stays at 20.
        assertEquals("20", coins());
    }

    /** The HUD's dialog under the tag, once it shows. */
    private android.support.v4.app.DialogFragment dialog(String tag) throws InterruptedException {
        // The HUD's dialogs are its child fragments, found by tag once shown.
        HudFragment hud = (HudFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_HUD_FRAGMENT");
        host.until(home, () -> hud.getChildFragmentManager().findFragmentByTag(tag) != null);
        return (android.support.v4.app.DialogFragment) hud.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** The gifts screen that a dialog's gift button asks the home screen for. */
    private void assertOpensGifts(View giftButton) {
        assertEquals(View.VISIBLE, giftButton.getVisibility());
        // The gift button does not open the gifts in place. It starts Home with the gifts fragment
        // tag in an extra.
        giftButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("TAG_GIFTS_FRAGMENT", intent.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"));
    }

    @Test
    public void hudDialogsShowEnergyMoodAndExperienceAndOfferGifts() throws Exception {
        host = new HomeHost();
        home = host.start();
        // Six units below the start, so the energy dialog has a refill countdown.
        EnergyUtils.addEnergy(-6);
        home.findViewById(R.id.energy_layout).performClick();
        View energy = dialog("TAG_ENERGY_FRAGMNET").getDialog().getWindow().getDecorView();
        // The countdown ticks on the main looper's clock.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        String timer = ((TextView) energy.findViewById(R.id.low_energy_timer)).getText().toString();
        // At least one minute digit and two second digits, and not 00:00.
        assertTrue(timer, timer.matches("\\d+:\\d\\d") && !timer.equals("00:00"));
        assertTrue(HomeHost.texts(energy, new ArrayList<>()).contains(home.getString(R.string.gift_for_energy)));
        assertOpensGifts(energy.findViewById(R.id.btn_gift));

        // At -30 the mood dialog shows its bad label.
        RolloutGate.getInstance().setValue(-30);
        home.findViewById(R.id.mood_indicator).performClick();
        View mood = dialog("TAG_MOOD_FRAGMNET").getDialog().getWindow().getDecorView();
        assertTrue(HomeHost.texts(mood, new ArrayList<>()).contains(home.getString(R.string.mood_dialog_bad_label)));
        assertOpensGifts(mood.findViewById(R.id.btn_gift));

        home.findViewById(R.id.exp_layout).performClick();
        View exp = dialog("TAG_EXP_FRAGMNET").getDialog().getWindow().getDecorView();
        // A new user is at level 1. The next level is at 100 experience and awards 5 skill points.
        assertEquals("1", ((TextView) exp.findViewById(R.id.level_view)).getText().toString());
        String next = ((TextView) exp.findViewById(R.id.exp_text)).getText().toString();
        assertTrue(next, next.startsWith(home.getString(R.string.exp_dialog_next_level)) && next.endsWith(" 100 " + home.getString(R.string.exp_dialog_next_level_exp)));
        String sp = ((TextView) exp.findViewById(R.id.sp_award)).getText().toString();
        assertTrue(sp, sp.startsWith(home.getString(R.string.exp_dialog_award)) && sp.endsWith(" 5"));
    }

    /** The wallet's page of the offer kind, the pager turned to it. */
    private View offer(WalletFragment wallet, int type) {
        for (int position = 0; position < wallet.pagerAdapter.getCount(); position++) {
            // Turns page by page because the pager keeps views only near its current item, so a
            // far page has no view until it is reached.
            wallet.pager.setCurrentItem(position, false);
            host.settle(home);
            for (int i = 0; i < wallet.pager.getChildCount(); i++) {
                View page = wallet.pager.getChildAt(i);
                // Each page view carries a WalletItemTag whose type is the offer kind asked for.
                if (((WalletItemTag) page.getTag()).type == type) {
                    return page;
                }
            }
        }
        // Null when no page has the kind.
        return null;
    }

    /** Opens the wallet from Home's button, once its offers are there. */
    private WalletFragment openWallet() throws InterruptedException {
        home.findViewById(R.id.btn_wallet).performClick();
        host.settle(home);
        WalletFragment wallet = (WalletFragment) home.getSupportFragmentManager().findFragmentByTag("TAG_WALLET_FRAGMENT");
        // Waiting for a kind-0 page also turns the pager to it.
        host.until(home, () -> wallet.pagerAdapter != null && wallet.pagerAdapter.getCount() > 0 && offer(wallet, 0) != null);
        return wallet;
    }

    @Test
    public void walletShowsTheOffersAPackEndsUnpaidTheOfferWallOpensAndTheVkPromoAndAnInstallCreditCoins() throws Exception {
        host = new HomeHost();
        home = host.start();
        host.until(home, () -> "100".equals(coins()));
        WalletFragment wallet = openWallet();
        // Two coin packs, the app to install, six social offers, the offer wall and the skill points.
        assertEquals(11, wallet.pagerAdapter.getCount());
        assertTrue(HomeHost.texts(wallet.getView(), new ArrayList<>()).contains("100 монет"));
        // The first purchase asks for the user agreement; the billing stand-in then answers unpaid.
        offer(wallet, 0).performClick();
        host.settle(home);
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(HomeHost.texts(agreement.getWindow().getDecorView(), new ArrayList<>()).contains("Пользовательское соглашение"));
        // Its link is the EULA of the config.
        TextView message = agreement.findViewById(R.id.message);
        // The first link span in the agreement's message.
        assertEquals(AppConfig.getInstance().getAgreementUrl(), ((Spanned) message.getText()).getSpans(0, message.length(), URLSpan.class)[0].getURL());
        assertTrue(AppConfig.getInstance().getAgreementUrl().endsWith("/files/eula.txt"));
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The unpaid answer ends in the request-error toast.
        host.until(home, () -> home.getString(R.string.error_title_request_error).equals(ShadowToast.getTextOfLatestToast()));
        // The unpaid pack credits nothing.
        assertEquals("100", coins());

        // The offer wall opens for the server's user id (the first user of this server).
        offer(wallet, 8).performClick();
        Intent wall = host.started(home);
        assertEquals("100000", wall.getStringExtra(com.tapjoy.e.EXTRA_USER_ID));

        // The VK group asks for the VK sign-in first, then for a captcha; solved, it gives its coins.
        offer(wallet, 7).performClick();
        Intent signIn = host.started(home);
        assertEquals(VKAuthActivity.class.getName(), signIn.getComponent().getClassName());
        Prefs.setLastConfigUrl("vk-token"); // as the VK sign-in stores it
        // RESULT_OK lets the promo go on to the captcha.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Intent captcha = host.started(home);
        CaptchaActivity solver = Robolectric.buildActivity(CaptchaActivity.class, captcha).setup().get();
        ((EditText) solver.findViewById(R.id.captcha_text)).setText("zen7");
        solver.onCaptchaEntered(null);
        shadowOf(home).receiveResult(captcha, Activity.RESULT_OK, shadowOf(solver).getResultIntent());
        // 100 + 15 for the group = 115.
        host.until(home, () -> "115".equals(coins()));

        // The app of the install offer is installed: its reward comes.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:ru.example.game")));
        // 115 + 25 for the install = 140.
        host.until(home, () -> "140".equals(coins()));
    }

    private String skillPoints() {
        return ((TextView) home.findViewById(R.id.sp_indicator)).getText().toString();
    }

    @Test
    public void walletOffersActByTheirKind() throws Exception {
        host = new HomeHost();
        home = host.start();
        host.until(home, () -> "100".equals(coins()));
        WalletFragment wallet = openWallet();
        // Skill points are bought for coins; too few coins get the low-balance dialog, by the server's error name.
        int sp = Integer.parseInt(skillPoints());
        offer(wallet, 9).performClick();
        // 30 coins buy 10 skill points: 100 - 30 = 70.
        host.until(home, () -> "70".equals(coins()));
        assertEquals(String.valueOf(sp + 10), skillPoints());
        // The rose pack (40) and the cake (30) spend the remaining 70 down to 0.
        CommandService.startCommand(new BooleanTextRequest("rose_pack", false), null);
        CommandService.startCommand(new BooleanTextRequest("cake", false), null);
        host.until(home, () -> "0".equals(coins()));
        offer(wallet, 9).performClick();
        host.until(home, () -> HomeHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>())
                .contains(home.getString(R.string.error_message_low_balance)));
        // Dismissed, so later lookups of the latest dialog don't find this one.
        ShadowDialog.getLatestDialog().dismiss();

        // An app offer opens the app's market page.
        offer(wallet, 1).performClick();
        assertEquals(Uri.parse("market://details?id=ru.example.game"), host.started(home).getData());

        // A VK post goes up with its picture, then its coins come.
        Prefs.setLastConfigUrl("vk-token"); // as the VK sign-in stores it
        offer(wallet, 3).performClick();
        // 0 + 10 for the VK post.
        host.until(home, () -> "10".equals(coins()));

        // The tweet asks for the Twitter sign-in first and is posted after it; the sign-in offer then needs none.
        offer(wallet, 4).performClick();
        Intent signIn = host.started(home);
        assertEquals(TwitterAuthActivity.class.getName(), signIn.getComponent().getClassName());
        Prefs.setLastConfigVersion("access-token"); // as the Twitter sign-in stores them
        Prefs.setLastConfigHash("access-secret");
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // 10 + 20 for the tweet = 30.
        host.until(home, () -> "30".equals(coins()));
        offer(wallet, 5).performClick();
        // 30 + 5 for the sign-in offer = 35, with no second sign-in asked.
        host.until(home, () -> "35".equals(coins()));

        // The like opens Facebook's page; back in the wallet, its coins come.
        offer(wallet, 6).performClick();
        assertEquals(Uri.parse(home.getString(R.string.fb_like_url_2)), host.started(home).getData());
        // Pause and resume bring the wallet back, which credits the like.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);
        // Its own reply (the server's open events, sent on resume too, may show an older balance a moment later).
        host.until(home, () -> String.format(home.getString(R.string.wallet_incoming_balance_message), 3, 38)
                .equals(ShadowToast.getTextOfLatestToast()));

        // The Facebook post opens a session, asks for the publish permission, posts, and its coins come.
        offer(wallet, 2).performClick();
        // 7 coins, and a balance of 38 + 7 = 45.
        host.until(home, () -> String.format(home.getString(R.string.wallet_incoming_balance_message), 7, 45)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The session holds every publish permission the wallet asks for.
        assertTrue(Session.getActiveSession().getPermissions().containsAll(WalletFragment.PUBLISH_PERMISSIONS));
    }
}
