/*
 * Same locale reapplication for list agents: after RemoteListAgent's own onCreate and
 * onConfigurationChanged run, LocaleConfigurator.applyLocale is called again so the change does
 * not leave the locale unapplied.
 */
package mobi.dorvaza.builtin;

import android.content.res.Configuration;

import mobi.dorvaza.format.LocaleConfigurator;
import mobi.dorvaza.client.content.RemoteListAgent;

@Deprecated
public abstract class ConfigAwareRemoteListAgent extends RemoteListAgent {

  @Override
  public void onCreate() {
    super.onCreate();
    LocaleConfigurator.applyLocale(this);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    LocaleConfigurator.applyLocale(this);
  }
}
