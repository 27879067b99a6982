package mobi.dorvaza.builtin.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.core.CoreHost;
import mobi.dorvaza.welcome.RateAgent;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

@RunWith(RobolectricTestRunner.class)
public class AboutAgentTest {

    @Test
    public void aboutBubbleShowsTheVersionAndItsRateTapReachesRateAgent() {
        CoreHost host = new CoreHost(AboutAgent.class, RateAgent.class);
        RemoteViews about = host.say("Кто тебя создал").getPayload();
        TextView version = (TextView) about.apply(host.app, null).findViewById(R.id.app_version);
        assertEquals("Версия " + AssistantApplication.getVersionName(), version.getText().toString());

        host.click(about, R.id.app_rate);
        RemoteViews rate = host.responses.get(host.responses.size() - 1).second.getPayload();
        host.click(rate, R.id.btn_rate);
        assertTrue(host.app.getSharedPreferences("rate_preferences", 0).getBoolean("dontBother", false));
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals("http://play.google.com/store/apps/details?id=" + host.app.getPackageName(),
                store.getDataString());
    }
}
