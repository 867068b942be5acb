/*
 * Contract for an item that can report whether it is checked.
 */
package com.evnelio.common.views;

public interface Checkable {
    boolean isChecked();
}
