package com.evnelio.common.models.response;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One zone of a zoned site map. The map's spinner lists the zones by name and loads the logical
 * layout of the chosen zone by its id; the layout screen gets
 * them as a Parcelable array argument.
 */
@Root(name = "zone", strict = false)
public class Zone implements Parcelable {

    @Element(name = "id", required = false)
    private Long id;

    @Element(name = "name", required = false)
    private String name;

    public Zone() {
    }

    protected Zone(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        name = in.readString();
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Zone> CREATOR = new Creator<Zone>() {
        @Override
        public Zone createFromParcel(Parcel in) {
            return new Zone(in);
        }

        @Override
        public Zone[] newArray(int size) {
            return new Zone[size];
        }
    };
}
