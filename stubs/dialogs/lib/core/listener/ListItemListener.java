// Stand-in for android-styled-dialogs (avast; renamed here as dialogs.lib.core, not served): only what this app calls.
package dialogs.lib.core.listener;

/**
 * Told which item of a {@link dialogs.lib.core.fragment.list.ChoiceDialog} was picked. The
 * activity (or parent fragment) that shows the dialog implements it.
 */
public interface ListItemListener {

    /**
     * @param value       the text of the chosen item
     * @param number      its index in the items given to the dialog
     * @param requestCode the dialog's request code
     */
    void onListItemSelected(CharSequence value, int number, int requestCode);
}
