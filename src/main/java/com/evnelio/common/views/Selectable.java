/*
 * Contract for an item whose selected state is set from outside.
 */
package com.evnelio.common.views;

public interface Selectable {
    void setItemSelected(boolean itemSelected);
}
