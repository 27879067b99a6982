/*
 * Rebuilds WeatherData.Conditions from a Parcel and allocates typed arrays for it;
 * WeatherData.Conditions.CREATOR points here.
 */
package mobi.dorvaza.builtin.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class ConditionsCreator implements Parcelable.Creator {
        @Override
        public WeatherData.Conditions createFromParcel(final Parcel source) {
            return createConditions(source);
        }

        /**
         * Reads fields through the Conditions parcel constructor, so the parcel must hold them in
         * the order writeToParcel wrote them.
         */
        public WeatherData.Conditions createConditions(final Parcel source) {
            return new WeatherData.Conditions(source);
        }

        @Override
        public WeatherData.Conditions[] newArray(final int size) {
            return createConditionsArray(size);
        }

        public WeatherData.Conditions[] createConditionsArray(final int size) { return new WeatherData.Conditions[size];
        }
    }
