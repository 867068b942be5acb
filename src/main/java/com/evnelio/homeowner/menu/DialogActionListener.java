package com.evnelio.homeowner.menu;

/**
 * Receives the button the user chose in a dialog from showActionDialog.
 */
public interface DialogActionListener {
    void onContinue();
    void onCancel();
}
