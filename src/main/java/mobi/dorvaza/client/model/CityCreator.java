package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator that builds each City from a Parcel and allocates City arrays.
 */
final class CityCreator implements Parcelable.Creator<City> {
    @Override
    public City createFromParcel(Parcel source) {
        // Delegates to createCity, so both entry points build a City the same way from the Parcel.
        return createCity(source);
    }

    public City createCity(Parcel source) {
        return new City(source);
    }

    @Override
    public City[] newArray(int size) {
        return newCityArray(size);
    }

    public City[] newCityArray(int size) {
        // Every element of the new array is null until it is filled.
        return new City[size];
    }
}
