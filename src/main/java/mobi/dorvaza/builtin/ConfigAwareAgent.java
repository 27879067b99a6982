/*
 * Reapplies the app locale via LocaleConfigurator after the parent's own handling, both at
 * creation and after every configuration change, for AssistantAgent subclasses.
 */
package mobi.dorvaza.builtin;

import android.content.res.Configuration;

import mobi.dorvaza.format.LocaleConfigurator;
import mobi.dorvaza.client.AssistantAgent;

@Deprecated
public abstract class ConfigAwareAgent extends AssistantAgent {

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
