/*
 * Screen that shows a captcha image and returns the typed answer. onCreate reads the image address
 * and sid from the starting intent and loads the image. onCaptchaEntered sends the text and the
 * same sid back as an OK result and closes the screen. onDestroy cancels image loads that are
 * still pending.
 */
package mobi.zenraria.ru.serverapi.vk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.imageloader.ImageViewLoader;

public class CaptchaActivity extends Activity {

    private ImageView   captchaImageView;
    private EditText    captchaEditText;
    private String      captchaSid;
    private ImageViewLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_captcha);

        captchaImageView = (ImageView) findViewById(R.id.captcha_image);
        captchaEditText = (EditText) findViewById(R.id.captcha_text);

        String captchaImg = getIntent().getStringExtra("mobi.zenraria.ru.captcha.IMG");
        captchaSid = getIntent().getStringExtra("mobi.zenraria.ru.captcha.SID");

        imageLoader = new ImageViewLoader();
        imageLoader.display(captchaImg, captchaImageView, R.drawable.ic_vk);
    }

    public void onCaptchaEntered(View view) {
        Intent data = new Intent();
        // The sid is echoed back unchanged, so the caller can pair the answer with the captcha it
        // requested.
        data.putExtra("mobi.zenraria.ru.captcha.KEY", captchaEditText.getText().toString());
        data.putExtra("mobi.zenraria.ru.captcha.SID", captchaSid);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the image loads started in onCreate before the activity is torn down.
        imageLoader.cancelAll();
        super.onDestroy();
    }
}
