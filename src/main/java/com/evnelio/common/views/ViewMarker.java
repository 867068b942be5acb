/*
 * Empty marker interface; BaseViewHolder implements it to tag view holders.
 */
package com.evnelio.common.views;

public interface ViewMarker {
}
