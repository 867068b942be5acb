// Stand-in for android-styled-dialogs (avast; renamed here as dialogs.lib.core, not served): only what this app calls.
package dialogs.lib.core.fragment.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dialogs.lib.core.listener.ListItemListener;

import java.util.Arrays;

/**
 * Builds and shows a list dialog: a title, the items, a negative button that just closes it.
 * Picking an item closes the dialog and calls {@link ListItemListener#onListItemSelected} on the
 * parent fragment or the activity, whichever implements it.
 */
public class ChoiceDialog {

    public static final int DEFAULT_REQUEST_CODE = 0;

    private static final String TAG = "ChoiceDialog";
    private static final String ARG_TITLE = "title";
    private static final String ARG_ITEMS = "items";
    private static final String ARG_NEGATIVE_TEXT = "negative_text";
    private static final String ARG_CANCELED_ON_TOUCH_OUTSIDE = "canceled_on_touch_outside";
    private static final String ARG_SEARCHABLE = "searchable";
    private static final String ARG_REQUEST_CODE = "request_code";

    private final Context context;
    private final FragmentManager fragmentManager;
    private String title;
    private String[] items = new String[0];
    private String negativeText;
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private boolean searchable;

    public ChoiceDialog(Activity activity, FragmentManager fragmentManager) {
        this.context = activity;
        this.fragmentManager = fragmentManager;
    }

    public ChoiceDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ChoiceDialog setItems(String[] items) {
        this.items = items != null ? items.clone() : new String[0];
        return this;
    }

    /** Text of the negative button; without it the dialog has no button. */
    public ChoiceDialog setCancelText(String text) {
        this.negativeText = text;
        return this;
    }

    /** Same button as {@link #setCancelText}. */
    public ChoiceDialog setNegativeText(String text) {
        return setCancelText(text);
    }

    /** Whether back (and a touch outside, see below) may close the dialog. */
    public ChoiceDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ChoiceDialog setCanceledOnTouchOutside(boolean cancel) {
        this.canceledOnTouchOutside = cancel;
        return this;
    }

    /** Adds a text field above the list that filters the items. */
    public ChoiceDialog setSearchable(boolean searchable) {
        this.searchable = searchable;
        return this;
    }

    public ChoiceDialogFragment show() {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_ITEMS, items);
        args.putString(ARG_NEGATIVE_TEXT, negativeText);
        args.putBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE, cancelable && canceledOnTouchOutside);
        args.putBoolean(ARG_SEARCHABLE, searchable);
        args.putInt(ARG_REQUEST_CODE, DEFAULT_REQUEST_CODE);
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        fragment.show(fragmentManager, TAG);
        return fragment;
    }

    /** The fragment that holds the dialog, so it survives rotation. */
    public static class ChoiceDialogFragment extends DialogFragment {

        public ChoiceDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = requireArguments();
            final String[] items = args.getStringArray(ARG_ITEMS);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(args.getString(ARG_TITLE));
            String negativeText = args.getString(ARG_NEGATIVE_TEXT);
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            if (args.getBoolean(ARG_SEARCHABLE)) {
                builder.setView(createSearchableList(items));
            } else {
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deliver(items[which], which);
                    }
                });
            }
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELED_ON_TOUCH_OUTSIDE));
            return dialog;
        }

        private View createSearchableList(final String[] items) {
            Context context = requireContext();
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
                    android.R.layout.simple_list_item_1, items);
            EditText search = new EditText(context);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The shown position is within the filtered items; report the original index.
                    String value = adapter.getItem(position);
                    deliver(value, Arrays.asList(items).indexOf(value));
                }
            });
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(search);
            layout.addView(list);
            return layout;
        }

        private void deliver(String value, int index) {
            ListItemListener listener = findListener();
            int requestCode = requireArguments().getInt(ARG_REQUEST_CODE);
            dismiss();
            if (listener != null) {
                listener.onListItemSelected(value, index, requestCode);
            }
        }

        /**
         * Only the parent fragment, else the activity, receives the pick, so at most one listener
         * is told. The library's dialogs look at the target fragment instead of the parent, and
         * notify both the target fragment and the activity when each implements the listener.
         */
        private ListItemListener findListener() {
            Fragment parent = getParentFragment();
            if (parent instanceof ListItemListener) {
                return (ListItemListener) parent;
            }
            if (getActivity() instanceof ListItemListener) {
                return (ListItemListener) getActivity();
            }
            return null;
        }
    }
}
