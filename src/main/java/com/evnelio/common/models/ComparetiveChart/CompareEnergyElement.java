package com.evnelio.common.models.ComparetiveChart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One comparison of the energy-compare answer (e.g. "year"): its x-axis labels and, per interval
 * (e.g. each year, or "estimated"), the energy of each x-axis label. Intervals keep the answer's
 * order.
 */
public class CompareEnergyElement implements Parcelable {

    private String title;
    private List<String> xAxis = new ArrayList<>();
    private Map<String, Map<String, Float>> intervalDataMap = new LinkedHashMap<>();

    public CompareEnergyElement() {
    }

    protected CompareEnergyElement(Parcel in) {
        title = in.readString();
        in.readStringList(xAxis);
        int intervals = in.readInt();
        for (int i = 0; i < intervals; i++) {
            String interval = in.readString();
            int size = in.readInt();
            Map<String, Float> values = new LinkedHashMap<>();
            for (int j = 0; j < size; j++) {
                values.put(in.readString(), in.readFloat());
            }
            intervalDataMap.put(interval, values);
        }
    }

    public static final Creator<CompareEnergyElement> CREATOR = new Creator<CompareEnergyElement>() {
        @Override
        public CompareEnergyElement createFromParcel(Parcel in) {
            return new CompareEnergyElement(in);
        }

        @Override
        public CompareEnergyElement[] newArray(int size) {
            return new CompareEnergyElement[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeStringList(xAxis);
        dest.writeInt(intervalDataMap.size());
        for (Map.Entry<String, Map<String, Float>> interval : intervalDataMap.entrySet()) {
            dest.writeString(interval.getKey());
            dest.writeInt(interval.getValue().size());
            for (Map.Entry<String, Float> value : interval.getValue().entrySet()) {
                dest.writeString(value.getKey());
                dest.writeFloat(value.getValue());
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getxAxis() {
        return xAxis;
    }

    public void setxAxies(List<String> xAxis) {
        this.xAxis = new ArrayList<>(xAxis);
    }

    public Map<String, Map<String, Float>> getIntervalDataMap() {
        return intervalDataMap;
    }

    /**
     * Stores one interval of the comparison: its values as parsed from JSON (numbers, or strings
     * holding numbers), keyed by x-axis label, as floats. Labels that are not on the x-axis are
     * kept (the chart drops surplus ones).
     */
    public void putAndFillIntervalDataMap(String title, List<String> xAxis, String interval, Map<?, ?> values) {
        Map<String, Float> filled = new LinkedHashMap<>();
        for (Map.Entry<?, ?> value : values.entrySet()) {
            Object number = value.getValue();
            filled.put(String.valueOf(value.getKey()), number instanceof Number
                    ? ((Number) number).floatValue() : Float.parseFloat(String.valueOf(number)));
        }
        intervalDataMap.put(interval, filled);
    }
}
