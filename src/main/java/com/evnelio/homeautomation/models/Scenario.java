package com.evnelio.homeautomation.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.chart.TranslationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A smart-home scenario: a named set of device on/off actions run together, shown with an icon.
 * A scenario not yet saved has no id.
 */
public class Scenario implements Parcelable {

    /**
     * Scenario icon paths by icon name, as loaded from the server's icon list (relative to the
     * home-automation base URL). Shared by all scenarios; null until loaded.
     */
    public static Map<String, String> icons;

    @Expose
    @SerializedName("id")
    private String scenarioId;

    @Expose
    @SerializedName("name")
    private String scenarioName;

    @Expose
    @SerializedName("iconName")
    private String iconName;

    @Expose
    @SerializedName("operations")
    private ArrayList<ScenarioOperation> scenarioOperations;

    public Scenario() {
    }

    protected Scenario(Parcel in) {
        scenarioId = in.readString();
        scenarioName = in.readString();
        iconName = in.readString();
        scenarioOperations = in.createTypedArrayList(ScenarioOperation.CREATOR);
    }

    public static final Creator<Scenario> CREATOR = new Creator<Scenario>() {
        @Override
        public Scenario createFromParcel(Parcel in) {
            return new Scenario(in);
        }

        @Override
        public Scenario[] newArray(int size) {
            return new Scenario[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scenarioId);
        dest.writeString(scenarioName);
        dest.writeString(iconName);
        dest.writeTypedList(scenarioOperations);
    }

    /**
     * An independent copy (its own action list), e.g. to save as a new scenario.
     */
    public Scenario copy() {
        Scenario copy = new Scenario();
        copy.scenarioId = scenarioId;
        copy.scenarioName = scenarioName;
        copy.iconName = iconName;
        copy.scenarioOperations = scenarioOperations != null ? new ArrayList<>(scenarioOperations) : null;
        return copy;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(String scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getScenarioName() {
        return scenarioName;
    }

    public void setScenarioName(String scenarioName) {
        this.scenarioName = scenarioName;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public List<ScenarioOperation> getScenarioOperations() {
        return scenarioOperations;
    }

    public void setScenarioOperations(ArrayList<ScenarioOperation> scenarioOperations) {
        this.scenarioOperations = scenarioOperations;
    }

    /**
     * HTML line naming the devices the scenario switches on, e.g. "<b>On:</b> Boiler, Pool pump";
     * empty when there are none.
     */
    public String getOnListAsString() {
        return listAsString(ScenarioOperation.ON, "API_On");
    }

    /**
     * HTML line naming the devices the scenario switches off; empty when there are none.
     */
    public String getOffListAsString() {
        return listAsString(ScenarioOperation.OFF, "API_Off");
    }

    private String listAsString(String operation, String labelKey) {
        List<String> names = new ArrayList<>();
        if (scenarioOperations != null) {
            for (ScenarioOperation scenarioOperation : scenarioOperations) {
                if (scenarioOperation != null && operation.equalsIgnoreCase(scenarioOperation.getOperation())
                        && !TextUtils.isEmpty(scenarioOperation.getDeviceName())) {
                    names.add(TextUtils.htmlEncode(scenarioOperation.getDeviceName()));
                }
            }
        }
        if (names.isEmpty()) {
            return "";
        }
        return "<b>" + TextUtils.htmlEncode(TranslationManager.getInstance().translate(labelKey)) + ":</b> "
                + TextUtils.join(", ", names);
    }
}
