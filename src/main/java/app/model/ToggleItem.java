/*
 * Holds a label and an enabled flag set only through the constructors; enabled stays true unless a
 * constructor taking a flag sets it.
 */
package app.model;

public class ToggleItem {

    private String label;

    private boolean enabled = true;

    public ToggleItem(String label, boolean enabled){
        this.label = label;
        this.enabled = enabled;
    }

    public ToggleItem(String label) {
        this.label = label;
    }


    public ToggleItem(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

}
