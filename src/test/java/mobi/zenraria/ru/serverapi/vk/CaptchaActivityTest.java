/*
 * Starts CaptchaActivity with a captcha sid and an image URL, types a code and taps the submit
 * button, then checks that the activity finishes with RESULT_OK and a result intent carrying the
 * typed key and the same sid.
 */
package mobi.zenraria.ru.serverapi.vk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import mobi.zenraria.game.android.ru.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The VK captcha screen hands the typed code back with the captcha sid.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptchaActivityTest {

    @Test
    public void returnsTheTypedKeyWithTheSid() {
        Intent intent = new Intent()
                .putExtra("mobi.zenraria.ru.captcha.SID", "sid7")
                .putExtra("mobi.zenraria.ru.captcha.IMG", "http://127.0.0.1:9/captcha.png");
        ActivityController<CaptchaActivity> controller = Robolectric.buildActivity(CaptchaActivity.class, intent).setup();
        CaptchaActivity activity = controller.get();

        ((EditText) activity.findViewById(R.id.captcha_text)).setText("zen7");
        // The button is taken as the third child of the text field's parent layout, so the test
        // depends on that layout's child order.
        LinearLayout root = (LinearLayout) ((EditText) activity.findViewById(R.id.captcha_text)).getParent();
        ((Button) root.getChildAt(2)).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("zen7", result.getStringExtra("mobi.zenraria.ru.captcha.KEY"));
        assertEquals("sid7", result.getStringExtra("mobi.zenraria.ru.captcha.SID"));
        controller.destroy();
    }
}
