/*
 * Shows billing providers as rows that display the provider name, with a check mark and highlight
 * on the provider equal to selectedProvider. Tapping a row selects that provider at once, unless
 * its lowercased name is "xximo". In that case a terms dialog opens instead, and the selection
 * happens only when the user agrees: TermsAcceptClickListener sets a dismiss listener, and
 * TermsDismissListener then calls selectProvider. selectProvider stores the provider, informs the
 * listener and redraws every row.
 */
package app.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.models.BillingProvider;

import java.util.HashSet;
import java.util.List;

import app.chart.TranslationManager;
import app.resources.ColorResources;
import app.resources.LayoutRes;
import app.resources.ViewIds;

public class BillingProviderAdapter extends RecyclerView.Adapter<BillingProviderAdapter.ProviderViewHolder> {
    private List<BillingProvider> providers;
    private BillingProvider selectedProvider;
    private OnProviderSelectedListener listener;
    private Context context;

    public interface OnProviderSelectedListener {
        void onProviderSelected(BillingProvider provider);
    }

    public class ProviderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout wrapper;
        private TextView nameText;
        private ImageView checkImage;

        ProviderViewHolder(View view) {
            super(view);
            wrapper = (LinearLayout) view.findViewById(ViewIds.item_wrapper);
            checkImage = (ImageView) view.findViewById(ViewIds.item_check_image_view);
            nameText = (TextView) view.findViewById(ViewIds.item_name_text_view);
        }
    }

    public BillingProviderAdapter(Context context, List<BillingProvider> providers, BillingProvider selectedProvider, OnProviderSelectedListener listener) {
        new HashSet();
        this.context = context;
        this.providers = providers;
        this.listener = listener;
        this.selectedProvider = selectedProvider;
    }

    /**
     * Package-private so that TermsDismissListener can call it after the terms dialog closes. The
     * listener is informed before the rows are redrawn.
     */
    final void selectProvider(BillingProvider provider) {
        selectedProvider = provider;
        listener.onProviderSelected(provider);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty and gives zero rows.
        return providers != null ? providers.size() : 0;
    }

    private void showTermsDialog(final BillingProvider provider) {
        final Dialog dialog = new Dialog(context);
        // Cancelable, so the back key dismisses the dialog. Because only the agree button installs
        // a dismiss listener, dismissing this way selects nothing.
        dialog.setCancelable(true);
        dialog.requestWindowFeature(1);
        dialog.setContentView(LayoutRes.dialog_xximo_terms);
        
        TextView body = (TextView) dialog.findViewById(ViewIds.dialog_body);
        Button cancelButton = (Button) dialog.findViewById(ViewIds.dialog_cancel_button);
        Button okButton = (Button) dialog.findViewById(ViewIds.dialog_ok_button);
        
        // The translated body is parsed as HTML, and LinkMovementMethod makes any links in it
        // tappable.
        body.setText(Html.fromHtml(TranslationManager.getInstance().translate("API_SelreRo_Billing_Settings_Providers_XXIMO_Terms_Body__MAX_125")));
        body.setMovementMethod(LinkMovementMethod.getInstance());
        cancelButton.setText(TranslationManager.getInstance().translate("API_Cancel"));
        okButton.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Account_I_Agree__MAX_10"));
        
        // Agreeing is handled by TermsAcceptClickListener, which selects the provider only once
        // the dialog has been dismissed.
        okButton.setOnClickListener(new TermsAcceptClickListener(this, dialog, provider));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. No dismiss listener has been set at this point,
                // so the selection stays unchanged.
                dialog.dismiss();
            }
        });
        
        dialog.show();
    }

    @Override
    public void onBindViewHolder(ProviderViewHolder holder, int position) {
        final BillingProvider provider = providers.get(position);
        holder.nameText.setText(provider.getName());
        // Comparison uses equals, so an equal provider instance from a refreshed list still shows
        // as selected.
        holder.checkImage.setVisibility(provider.equals(selectedProvider) ? View.VISIBLE : View.INVISIBLE);
        holder.wrapper.setBackgroundColor(context.getResources().getColor(
            provider.equals(selectedProvider) ? ColorResources.blue_light_selected_car : ColorResources.White));

        holder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProviderClicked(provider);
            }
        });
    }

    @Override
    public ProviderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_billing_provider, parent, false);
        return new ProviderViewHolder(view);
    }

    private void onProviderClicked(BillingProvider provider) {
        // The name is lowercased with the default locale, so "XXIMO" and "Xximo" both open the
        // terms dialog.
        if (provider.getName().toLowerCase().equals("xximo")) {
            showTermsDialog(provider);
        } else {
            selectProvider(provider);
        }
    }

    /**
     * Replaces the list without redrawing the rows and leaves selectedProvider as it was.
     */
    public void setProviders(List<BillingProvider> providers) {
        this.providers = providers;
    }

    public BillingProvider getSelectedProvider() {
        return selectedProvider;
    }
}
