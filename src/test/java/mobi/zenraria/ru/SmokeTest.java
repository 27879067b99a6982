package mobi.zenraria.ru;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals("Зенрария", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
