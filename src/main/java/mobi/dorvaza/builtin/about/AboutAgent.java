/*
 * Answers the about command with a RemoteViews bubble showing the version and three tap targets:
 * the user agreement page opened by a view intent, the usage screen, and a rate request routed to
 * RateAgent. Other commands are ignored and get no reply.
 */
package mobi.dorvaza.builtin.about;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.welcome.RateAgent;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;

public class AboutAgent extends AgentService {

  private static final Uri userAgreementUri = Uri.parse("http://static.vendor.example/download/ru/eula/useragreement.html");
  public static final Uri storeUri = Uri.parse("http://play.google.com/store/apps/details");

  @Override
  protected void onCommand(Request request) {
    switch (request.getCommand()) {
      case R.id.cmd_about_creators:
        buildAboutView(request);
        break;
    }
  }

  private void buildAboutView(Request request) {
    Response response = request.getResponse();

    RemoteViews about = new RemoteViews(getPackageName(), R.layout.bubble_about);
    about.setTextViewText(R.id.app_version, String.format(AssistantApplication.getAppContext().getString(R.string.app_version), AssistantApplication.getVersionName()));

    Uri uri;
    // Any failure while getting or parsing the configured agreement address falls back to the
    // built-in one.
    try {
      uri = Uri.parse(AppConfig.getInstance().getAgreementUrl());
    } catch (Exception e) {
      uri = userAgreementUri;
    }
    
    // NEW_TASK is needed because the activity is started from a service context. Both
    // PendingIntents use request code 0 but differ in action, data and target, so neither replaces
    // the other.
    PendingIntent pi = PendingIntent.getActivity(
        this, 0, new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
    about.setOnClickPendingIntent(R.id.app_agreement, pi);

    pi = PendingIntent.getActivity(
        this, 0, new Intent(this, UsagesActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
    about.setOnClickPendingIntent(R.id.app_uses, pi);

    // Tapping rate issues cmd_rate to RateAgent, carrying this response's URI.
    PendingRequest pr = new PendingRequest(response.getUri(),
        new ComponentName(this, RateAgent.class), new ResId(this, R.id.cmd_rate), null);

    pi = pr.toPendingIntent(this);
    about.setOnClickPendingIntent(R.id.app_rate, pi);

    response.setPayload(about);
    request.reply(response);
  }
}
