/*
 * A dialog that only stores the period it was created with and returns it from getPeriod; each
 * Period label equals its constant's name and is what toString returns.
 */
package com.evnelio.common.views;

import android.app.Dialog;
import android.content.Context;

public class PeriodPickerDialog extends Dialog {

    public enum Period {
        DAY("DAY"), MONTH("MONTH"), YEAR("YEAR");

        private final String label;

        Period(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    private Period period;

    public PeriodPickerDialog(Context context, Period period) {
        super(context);
        this.period = period;
    }

    public Period getPeriod() {
        return this.period;
    }
}
