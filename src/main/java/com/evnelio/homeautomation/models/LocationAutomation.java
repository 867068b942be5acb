/*
 * Holds one place as plain doubles so it can pass between screens as a Parcelable, and builds a
 * LatLng when asked for one. Equality uses the name, the centre and the radius but ignores the
 * address.
 */
package com.evnelio.homeautomation.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place that triggers a scenario when the phone enters or leaves it: a name, the address the
 * user picked, the centre and the radius in metres.
 */
public class LocationAutomation implements Parcelable {

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private double radius;

    /**
     * latLng must not be null. Only its two coordinates are kept.
     */
    public LocationAutomation(String name, String address, LatLng latLng, double radius) {
        this.name = name;
        this.address = address;
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
        this.radius = radius;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: name, address, latitude, longitude,
     * radius. Changing either order without the other misreads the parcel.
     */
    protected LocationAutomation(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        radius = in.readDouble();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Builds a new LatLng on each call from the stored doubles.
     */
    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getRadius() {
        return radius;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocationAutomation)) {
            return false;
        }
        LocationAutomation other = (LocationAutomation) o;
        // The doubles are compared with ==, so the centre and the radius must match exactly. Two
        // places that differ only in address are equal.
        return latitude == other.latitude && longitude == other.longitude && radius == other.radius
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        // The three doubles are summed before hashing, so objects that are equal hash alike. For
        // example, a null name with centre 1.0, 2.0 and radius 100 gives 0 * 31 +
        // Double.valueOf(103.0).hashCode().
        return (name != null ? name.hashCode() : 0) * 31 + Double.valueOf(latitude + longitude + radius).hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeDouble(radius);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocationAutomation> CREATOR = new Creator<LocationAutomation>() {
        @Override
        public LocationAutomation createFromParcel(Parcel in) {
            return new LocationAutomation(in);
        }

        @Override
        public LocationAutomation[] newArray(int size) {
            return new LocationAutomation[size];
        }
    };
}
