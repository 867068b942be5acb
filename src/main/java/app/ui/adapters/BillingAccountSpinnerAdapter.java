/*
 * Supplies spinner rows for billing accounts with an extra first row meaning no account, so each
 * adapter position is one higher than the matching list index. The closed view and the dropdown
 * rows share one binding routine; the closed view applies the bold flag and the dropdown rows get
 * even padding.
 */
package app.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.chart.TranslationManager;
import app.resources.DimenRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.evnelio.common.models.BillingAccount;

import java.util.List;

public class BillingAccountSpinnerAdapter extends ArrayAdapter<BillingAccount> {

    private final boolean bold;
    LayoutInflater inflater;

    public BillingAccountSpinnerAdapter(Context context, int resource, int textViewResourceId, List<BillingAccount> objects, boolean bold) {
        super(context, resource, textViewResourceId, objects);
        this.bold = bold;
    }

    /**
     * Reuses convertView and its ViewHolder tag when one is given, otherwise inflates a new row
     * with no parent. For three accounts, position 0 shows the none text and position 2 shows the
     * account at index 1.
     */
    private View bindItemView(View convertView, int position) {
        BillingAccountSpinnerAdapter.ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new BillingAccountSpinnerAdapter.ViewHolder();
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutRes.item_spinner_billing_account, null, false);

            holder.nameView = (TextView) view.findViewById(ViewIds.billing_account_name_text_view);
            view.setTag(holder);
        } else {
            holder = (BillingAccountSpinnerAdapter.ViewHolder) convertView.getTag();
            view = convertView;
        }

        // the first row is the "none" entry, accounts follow shifted by one
        if (position == 0) {
            holder.nameView.setText(TranslationManager.getInstance().translate("API_SelreRo_History_None__MAX_10"));
        } else {
            BillingAccount account = getItem(position - 1);
            // A null account name falls back to a fixed text instead of leaving the row empty.
            holder.nameView.setText(account.getBillingAccountName() != null ? account.getBillingAccountName() : "Unknown Account");
        }

        return view;
    }

    @Override
    public int getCount() {
        // The extra one is the none row, so an empty account list still gives a count of 1.
        return super.getCount() + 1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = bindItemView(convertView, position);
        int padding = getContext().getResources().getDimensionPixelOffset(DimenRes.margin_x5);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = bindItemView(convertView, position);
        TextView text = (TextView) view.findViewById(ViewIds.billing_account_name_text_view);
        // The typeface is set on every bind because a recycled view may still carry the other
        // style.
        text.setTypeface(null, bold ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }

    private class ViewHolder {
        TextView nameView;
    }

}
