/*
 * Rebuilds WeatherData from a Parcel and allocates typed arrays; WeatherData.CREATOR uses it, and
 * the parcel constructor expects the field order of writeToParcel.
 */
package mobi.dorvaza.builtin.weather;

import android.os.Parcel;
import android.os.Parcelable;

class WeatherDataCreator implements Parcelable.Creator {
        @Override
        public WeatherData createFromParcel(final Parcel source) {
            return createWeatherData(source);
        }

        public WeatherData createWeatherData(final Parcel source) {
            return new WeatherData(source);
        }

        @Override
        public WeatherData[] newArray(final int size) {
            return createWeatherDataArray(size);
        }

        /**
         * Returns an array of nulls for the framework to fill.
         */
        public WeatherData[] createWeatherDataArray(final int size) {
            return new WeatherData[size];
        }
    }
