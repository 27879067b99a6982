package mobi.dorvaza.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriFactoryTest {
    @Test
    public void phraseSurvivesTheTripThroughAnIntentUri() {
        String phrase = "рок & ролл? #1 / 100%";
        assertEquals(phrase, UriFactory.getQuery(UriFactory.createUri(phrase)));
    }
}
