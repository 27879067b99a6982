package mobi.dorvaza.base.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import java.util.Locale;

/**
 * Context extension with support of alternative configuration,
 * which provides different set of localized resources.
 */
public final class LocalizedContext extends ContextWrapper {
    /**
     * Built once in the constructor and returned instead of the base context's resources.
     */
    private Resources overrideResources;

    private LocalizedContext(Context baseContext, Configuration override, Display alternative) {
        super(baseContext);

        final Resources baseResources   = baseContext.getResources();
        final AssetManager assetManager = baseResources.getAssets();
        final DisplayMetrics displayMetrics  = baseResources.getDisplayMetrics();
        final Configuration baseConfiguration = baseResources.getConfiguration();
        final DisplayMetrics metrics = new DisplayMetrics();
        // Works on a copy, so the base context's metrics are not modified.
        metrics.setTo(displayMetrics);

        if (alternative != null) {
            // The alternative display's metrics replace the copied ones.
            alternative.getMetrics(metrics);
        }
        final Configuration configuration = new Configuration();
        // Starts from a full copy of the base configuration. The override only changes the fields
        // it sets.
        configuration.setTo(baseConfiguration);

        if (override != null) {
            configuration.updateFrom(override);
        }
        // Shares the base asset manager, so the same resource files are resolved under the new
        // configuration.
        overrideResources = new Resources(assetManager, metrics, configuration);
    }

    @Override
    public Resources getResources() {
        return overrideResources;
    }

    /**
     * Wraps original context with container context which provides a copy
     * of its resources configuration and display metrics.
     *
     * @param base original context to wrap
     * @return context wrapper with its own resources based on the original configuration
     */
    public static Context wrap(Context base) {
        return new LocalizedContext(base, null, null);
    }

    /**
     * Wraps original context with container context which provides custom
     * {@link Configuration} with forced locale for resource finder,
     * and shared for originally wrapped {@code baseContext} display
     * configuration.
     *
     * @param baseContext original context to wrap
     * @param locale new resources locale scope enforced by default
     * @return context wrapper which overrides default locale but share
     *         other properties with containing context
     */
    public static Context wrapWithLocale(Context baseContext, Locale locale) {
        // A null locale still wraps, so the caller always gets its own resources instance.
        if (locale == null) {
            return wrap(baseContext);
        }
        // An otherwise empty configuration, so only the locale differs from the base when it is
        // merged.
        Configuration configuration = new Configuration();

        configuration.locale = locale;
        return wrapWithConfiguration(baseContext, configuration);
    }

    /**
     * Wraps original context with container context which provides custom
     * {@link Configuration} with any type of enforced overrides and share
     * other configuration with containing context.
     *
     * @param baseContext original context to wrap
     * @param configuration used custom resources configuration
     * @return context wrapper which overrides the original configuration
     *          with the given settings
     */
    public static Context wrapWithConfiguration(Context baseContext, Configuration configuration) {
        return new LocalizedContext(baseContext, configuration, null);
    }
}
