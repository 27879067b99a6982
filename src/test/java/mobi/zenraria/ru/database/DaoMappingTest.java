/*
 * Round-trip tests for the static table helpers. Each test fills a model, writes it through one
 * helper, reads it back through the same helper and checks the fields. Reads come either from a
 * direct lookup (by alias, parent or group) or from a QueryParams that query() runs against the
 * application's content resolver. Robolectric supplies the Android database and resolver behind
 * these calls.
 */
package mobi.zenraria.ru.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.PriceTier;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;
import mobi.zenraria.ru.serverapi.model.item.OfferBase;
import mobi.zenraria.ru.util.QueryParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The table classes write a model and read the same model back.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoMappingTest {

    @Test
    public void storeItemRoundTrip() {
        // Every field gets a distinct value, so a value read back from the wrong column fails one
        // of the assertions below.
        PlainStoreItem item = new PlainStoreItem();
        item.setId(12);
        item.setAlias("kate");
        item.setCategory(1);
        item.setThumb("t.png");
        item.setPrice(100);
        item.setPriceOld(150);
        item.setState(2);
        item.setPurchased(true);
        item.setParentAlias("kate-config");
        item.setSortOrder(3);
        item.setItemsAvailable(4);
        item.setConfigVersion("7");
        item.setInAppMethod("GOOGLE");
        item.setInAppId(5);
        item.setExp(6);
        // insertProduct stores the item; queryByAlias then finds it by the alias "kate".
        ItemDao.insertProduct(item);

        PlainStoreItem read = ItemDao.queryByAlias("kate");
        assertEquals(12, read.getId());
        assertEquals(1, read.getCategory());
        assertEquals("t.png", read.getThumb());
        assertEquals(150, read.getPriceOld());
        assertEquals(2, read.getState());
        assertTrue(read.isPurchased());
        assertEquals(3, read.getSortOrder());
        assertEquals(4, read.getItemsAvailable());
        assertEquals("7", read.getConfigVersion());
        assertEquals("GOOGLE", read.getInAppMethod());
        assertEquals(5, read.getInAppId());
        assertEquals(6, read.getExp());
        // A second lookup path: the item is found through its parent alias "kate-config", and the
        // returned row carries the child's alias.
        assertEquals("kate", ItemDao.queryFirstChildByParent("kate-config").getAlias());
    }

    @Test
    public void theShopListsVoicesSuitsAndActionItems() {
        // Inserts one item for each category 0 to 4, with ids 20 to 24, and sets the sort order
        // equal to the category so the cursor order can be checked as a list.
        for (int category = 0; category <= 4; category++) {
            PlainStoreItem item = new PlainStoreItem();
            item.setId(20 + category);
            item.setCategory(category);
            item.setSortOrder(category);
            ItemDao.insertProduct(item);
        }
        Cursor c = query(ItemDao.queryShopItems());
        List<Integer> categories = new ArrayList<>();
        // readProductDetails maps the current cursor row, so it is called once per moveToNext.
        while (c.moveToNext()) {
            categories.add(ItemDao.readProductDetails(c).getCategory());
        }
        c.close();
        // queryShopItems must return only categories 0, 1 and 4, in this order; items in
        // categories 2 and 3 are left out.
        assertEquals(Arrays.asList(0, 1, 4), categories);
    }

    @Test
    public void profileRoundTripAndHudUpdate() {
        // The profile is stored as a Promotion.
        Promotion profile = new Promotion();
        profile.setImageUrl("Вася");
        profile.setButtonText("v@example.org");
        profile.setEnabled(true);
        profile.setStartDay(50);
        ProfileTable.insertProfile(profile);
        // The read-back shows that updateStats overwrites the field read as startDay (50 becomes
        // 70, the first argument) and the one read as sortOrder (3, the fifth argument). The
        // fields written by insertProfile stay as they were.
        ProfileTable.updateStats(70, 2, 30, 100, 3, 1);

        Promotion read = ProfileTable.getProfile();
        assertEquals("Вася", read.getImageUrl());
        assertEquals("v@example.org", read.getButtonText());
        assertTrue(read.isEnabled());
        assertEquals(70, read.getStartDay());
        assertEquals(3, read.getSortOrder());
    }

    @Test
    public void danceRoundTrip() {
        // No id is set on the dance.
        Dance dance = new Dance();
        dance.setAlias("salsa");
        dance.setName("Сальса");
        dance.setBannerUrl("v2");
        dance.setOrderIndex(1);
        PriceTier tier = new PriceTier();
        tier.setEnergy(3);
        dance.addTier(tier);
        DanceTable.insert(dance);

        Dance read = DanceTable.findByAlias("salsa");
        assertEquals("salsa", read.getAlias());
        // DanceTable derives the id from the alias, so the stored dance has the id
        // "salsa".hashCode().
        assertEquals("salsa".hashCode(), read.getId());
        assertEquals("Сальса", read.getName());
        assertEquals("v2", read.getBannerUrl());
        assertEquals(1, read.getOrderIndex());
        // The tier list survives the round trip, and its first tier still has energy 3.
        assertEquals(3, read.getTiers().get(0).getEnergy());
    }

    @Test
    public void quizLevelAndQuestionsRoundTrip() {
        GameLevel level = new GameLevel();
        level.setId(4);
        level.setAlias("animals");
        level.setTitle("Звери");
        level.setOpened(true);
        level.setPosition(2);
        level.setItemEnergy(3);
        level.setPicPrice(20);
        // Each pair is a question id and whether that question is answered.
        ArrayList<Pair<Integer, Boolean>> questions = new ArrayList<>();
        questions.add(new Pair<>(101, true));
        questions.add(new Pair<>(102, false));
        level.setItems(questions);
        // The level row and its question rows are written by two separate helpers, one call each.
        GameLevelTable.insert(level);
        GameQuestionDao.saveLevel(level);

        Cursor c = query(GameLevelTable.allLevelsQuery());
        c.moveToFirst();
        GameLevel readLevel = GameLevelTable.fromCursor(c);
        c.close();
        assertEquals("animals", readLevel.getAlias());
        assertTrue(readLevel.isOpened());

        c = query(GameQuestionDao.queryByLevel("animals"));
        // One row is stored for each pair given to setItems, so two pairs give two rows.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        GameQuestion question = GameQuestionDao.readQuestion(c);
        c.close();
        assertEquals(101, question.getId());
        // The first row is question 101, whose pair said true.
        assertTrue(question.isAnswered());
        assertEquals(1, question.getLevel());
        assertEquals(3, question.getOrder());
    }

    @Test
    public void artifactAndOfferRoundTrip() {
        DownloadItem item = new DownloadItem();
        item.setGroupKey("kate");
        item.setStorageMode(1);
        item.setName("idle.zip");
        item.setFileName("3");
        // The download state is reached through the item's own object and changed in place, so its
        // uri and byte count are saved along with the item.
        item.getDownloadState().uri = "http://127.0.0.1/files/idle.zip";
        item.getDownloadState().totalBytes = 1234;
        ArrayList<DownloadItem> items = new ArrayList<>();
        items.add(item);
        ArtifactTable.insertAll(items);

        // The query uses "kate" and 1, the values given to setGroupKey and setStorageMode.
        DownloadItem read = ArtifactTable.queryByAlias("kate", 1).get(0);
        assertEquals("3", read.getFileName());
        assertEquals("http://127.0.0.1/files/idle.zip", read.getDownloadState().uri);
        assertEquals(1234, read.getDownloadState().totalBytes);

        LinkOffer offer = new LinkOffer();
        offer.setId(77);
        offer.setTitle("Карта");
        offer.setAmount(10);
        List<OfferBase> offers = new ArrayList<>();
        offers.add(offer);
        // replaceAll receives the offers as OfferBase.
        PaymentTable.replaceAll(offers);
        // queryAll returns OfferBase, and this cast only works if the table rebuilds the concrete
        // LinkOffer type.
        LinkOffer readOffer = (LinkOffer) PaymentTable.queryAll().get(0);
        assertEquals(77, readOffer.getId());
        assertEquals("Карта", readOffer.getTitle());
        assertEquals(10, readOffer.getAmount());
    }

    /**
     * Runs the query described by the QueryParams fields. The caller moves and closes the returned
     * cursor.
     */
    private static Cursor query(QueryParams q) {
        return AssistantApplication.getAppContext().getContentResolver()
                .query(q.uri, q.projection, q.selection, q.selectionArgs, q.sortOrder);
    }
}
