/*
 * Dialog offering two actions on a downloaded file. Save copies sourceFile to savedFile and, if
 * the copy succeeds, arranges a snackbar that appears once the dialog closes and can open the
 * saved copy. Share sends sourceFile through a system chooser. Both actions dismiss the dialog.
 * fileType picks the MIME type used by both actions, and each action builds its own URI for the
 * file it hands to other apps.
 */
package app.downloads.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.evnelio.common.ui.SnackBarBuilder;

import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.ViewIds;
import app.resources.LayoutRes;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileDownloadedDialog extends Dialog {
    private final View anchorView;
    private final File sourceFile;
    private final File savedFile;
    /**
     * 0 selects text/csv and 1 selects application/pdf; any other value leaves the share and view
     * intents without a MIME type.
     */
    private final int fileType;
    private final String fileName;
    private android.widget.TextView saveButton;
    private android.widget.TextView titleView;
    private android.widget.TextView shareButton;

    /**
     * The arguments are stored before setUp runs because the click listeners it installs read
     * these fields; toFile becomes savedFile, the copy destination.
     */
    public FileDownloadedDialog(Context context, View anchorView, File sourceFile, File toFile, String fileName, int fileType) {
        super(context);
        this.anchorView = anchorView;
        this.sourceFile = sourceFile;
        this.fileType = fileType;
        this.fileName = fileName;
        this.savedFile = toFile;
        setUp();
    }

    private void setUp() {
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes.dialog_downloaded_file_actions);
        // The dialog spans the full width and only as much height as its layout needs.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleView = findViewById(ViewIds.dialog_title);
        saveButton = findViewById(ViewIds.dialog_save_button);
        shareButton = findViewById(ViewIds.dialog_share_button);
        saveButton.setText(TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_Save_Button__MAX_20"));
        shareButton.setText(TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_Share_Button__MAX_20"));
        titleView.setText(fileName);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The copy runs before showSnackBar, so the snackbar is arranged only on
                    // success; on IOException the trace is printed and the dialog still closes,
                    // with no snackbar.
                    copyFile(sourceFile, savedFile);
                    showSnackBar();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Dismissing fires the listener registered in showSnackBar, which is what finally
                // displays the snackbar.
                dismiss();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                            getContext(),
                            getContext().getApplicationContext().getPackageName() + ".provider", sourceFile);
                } else {
                    uri = Uri.fromFile(sourceFile);
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setAction(Intent.ACTION_SEND);
                // For example, fileType 1 sets application/pdf, and the receiving app sees the
                // file through EXTRA_STREAM.
                if (fileType == 0) {
                    shareIntent.setType("text/csv");
                } else if (fileType == 1) {
                    shareIntent.setType("application/pdf");
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                Intent chooserIntent = Intent.createChooser(shareIntent, TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_Share_File_Title__MAX_40"));
                try {
                    getContext().startActivity(chooserIntent);
                } catch (ActivityNotFoundException e) {
                    // no app can handle the chooser; nothing to do
                }
                dismiss();
            }
        });
    }

    /**
     * The snackbar is configured here but not shown; showing is deferred to the dismiss listener
     * so it is not displayed while the dialog is still open.
     */
    private void showSnackBar() {
        final SnackBarBuilder snackBar = SnackBarBuilder.create(getContext());
        snackBar.setLayout(LayoutRes.snackbar_file_downloaded);
        snackBar.setBackgroundColor(ColorResources.darkest_gray);
        snackBar.setDuration(SnackBarBuilder.Duration.LONG);
        snackBar.setParentView(anchorView);
        // the snackbar appears once this dialog has been dismissed
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                snackBar.show();
            }
        });
        // These lookups rely on the custom layout set above, so setLayout must run before getView
        // is queried.
        TextView primaryTextView = snackBar.getView().findViewById(ViewIds.primary_text);
        TextView secondaryTextView = snackBar.getView().findViewById(ViewIds.secondary_text);
        primaryTextView.setText(TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_File_Added__MAX_40"));
        secondaryTextView.setText(TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_Open_Dialog__MAX_10"));
        // The secondary text acts as an open action for the saved copy, not the source file.
        secondaryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(
                            getContext(),
                            getContext().getApplicationContext().getPackageName() + ".provider", savedFile);
                } else {
                    uri = Uri.fromFile(savedFile);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (fileType == 0) {
                    intent.setDataAndType(uri, "text/csv");
                } else if (fileType == 1) {
                    intent.setDataAndType(uri, "application/pdf");
                }
                // NO_HISTORY keeps the viewer out of the back stack after the user leaves it, and
                // the URI grants let the chosen app access the content URI.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent intentChooser = Intent.createChooser(intent, TranslationManager.getInstance().translate("API_File_Downloaded_Dialog_Open_File_Title__MAX_40"));
                try {
                    getContext().startActivity(intentChooser);
                } catch (ActivityNotFoundException e) {
                    // no app can handle the chooser; nothing to do
                }
            }
        });
    }

    /**
     * Copies by handing the whole source length, starting at position 0, to
     * FileChannel.transferTo; the FileOutputStream creates or truncates dst. The nested finally
     * blocks close the output before the input, and the input is still closed if opening the
     * output fails.
     */
    public void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        try {
            FileOutputStream outStream = new FileOutputStream(dst);
            try {
                FileChannel inChannel = inStream.getChannel();
                FileChannel outChannel = outStream.getChannel();
                inChannel.transferTo(0, inChannel.size(), outChannel);
            } finally {
                outStream.close();
            }
        } finally {
            inStream.close();
        }
    }
}
