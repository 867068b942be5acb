/*
 * Contract for an item that reports an integer view type for display.
 */
package com.evnelio.common.views;

public interface ViewTyped {
    int getViewType();
}
