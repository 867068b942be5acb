/*
 * Shows a dialog-style screen about updated terms, built from translated text. The first paragraph
 * ends with a tappable learn-more phrase, which opens the translated terms link when that link is
 * a valid URL. The OK button records that it was used and closes the screen. onDestroy then logs a
 * close event labelled by how the dialog closed and accepts the latest terms through TermsManager,
 * so the terms are accepted whenever the activity is destroyed.
 */
package com.evnelio.homeowner.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.evnelio.homeowner.HomeOwnerApplication;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.TermsManager;

import app.chart.AnalyticsTracker;
import app.chart.TranslationManager;

public class TermsUpdatedDialogActivity extends Activity
{
    private TextView titleView;
    private TextView okButton;
    private TextView text1View;
    private TextView text2View;

    /**
     * Set only by the OK button; onDestroy reads it to label the close event.
     */
    private boolean okClicked = false;

    private void initViews() {
        // The layout is set here, before any view is looked up.
        setContentView(R.layout.terms_updated_dialog_activity);

        titleView = (TextView)findViewById(R.id.dialog_title);
        titleView.setText(TranslationManager.getInstance().translate("API_Terms_Updated_Dialog_Title"));

        okButton = (TextView)findViewById(R.id.ok_close_dialog);
        okButton.setText(TranslationManager.getInstance().translate("API_Dialog_OK"));

        text1View = (TextView)findViewById(R.id.dialog_text1);
        // text1View must be assigned before setupLearnMoreLink, which writes into it.
        setupLearnMoreLink();

        text2View = (TextView)findViewById(R.id.dialog_text2);
        text2View.setText(TranslationManager.getInstance().translate("API_Terms_Updated_Dialog_Text2"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okClicked = true;
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the display event before the views are built.
        AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder("Terms And Conditions", "Dialog Displayed").build());
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Runs however the screen ends, by OK or otherwise, so each close logs an event and
        // accepts the terms.
        super.onDestroy();
        Tracker tracker = AnalyticsTracker.getInstance().getTracker();
        HitBuilders.EventBuilder closeEvent = new HitBuilders.EventBuilder("Terms And Conditions", "Dialog Closed");
        closeEvent.setLabel(okClicked ? "From Button" : "From Other");
        tracker.send(closeEvent.build());
        TermsManager.getInstance().acceptLatestTerms();
    }

    private void setupLearnMoreLink() {
        String part1 = TranslationManager.getInstance().translate("API_Terms_Updated_Dialog_Text1");
        String linkText = TranslationManager.getInstance().translate("API_Terms_Updated_Dialog_Learn_More");

        // Joins the two parts with one space. With "Terms changed." and "Learn more", the text is
        // "Terms changed. Learn more", the link starts at 15 and the spans cover 15 to 25.
        String fullText = String.format("%s %s", part1, linkText);
        // indexOf finds the first occurrence, so if the link text also appears inside part1, the
        // spans land there.
        int linkTextIndex = fullText.indexOf(linkText);

        Spannable spannable = Spannable.Factory.getInstance().newSpannable(fullText);
        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick(View textView)
            {
                String link = TranslationManager.getInstance().translate("API_Terms_And_Conditions_Link");
                // An invalid link makes the tap do nothing and logs no event.
                if (URLUtil.isValidUrl(link)) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                    AnalyticsTracker.getInstance().getTracker().send(new HitBuilders.EventBuilder("Terms And Conditions", "Opened Link").build());
                }
            }
        };

        // Colors the link range with the terms link color, resolved through the application
        // instance.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(HomeOwnerApplication.getInstance(), R.color.terms_and_conditions_link));

        // Exclusive-exclusive spans do not grow when text is inserted at their ends.
        spannable.setSpan(clickableSpan, linkTextIndex, linkTextIndex + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(colorSpan, linkTextIndex, linkTextIndex + linkText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text1View.setText(spannable);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the span does
        // not respond to taps.
        text1View.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
