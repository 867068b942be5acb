/*
 * Shows a header row at position 0 with an add-account action, followed by one swipeable row per
 * BillingAccount, so an account's adapter position is its list index plus one. An account row
 * shows the account name, the provider name with the card id, and a check mark and highlight when
 * the account equals selectedAccount. Tapping the check or the details of a closed row selects the
 * account: the adapter stores it, redraws every row and informs the listener. Swiping reveals edit
 * and delete actions. Delete goes through SwipeOpenClickListener, which reports it only after the
 * row has closed. Every account row's SwipeLayout is kept in openSwipeLayouts, so opening one row
 * closes the others.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.evnelio.common.models.BillingAccount;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.chart.TypefaceLoader;
import app.resources.ColorResources;
import app.resources.DrawableIds;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.store.BillingManager;

public class BillingAccountAdapter extends RecyclerView.Adapter<BillingAccountAdapter.BaseViewHolder> {
    /**
     * Common base type so that onCreateViewHolder and onBindViewHolder can handle both the header
     * and the account row kinds.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends BaseViewHolder {
        private ImageView headerImage;
        private TextView headerText;

        HeaderViewHolder(View view) {
            super(view);
            LinearLayout wrapper = (LinearLayout) view.findViewById(ViewIds.header_wrapper);
            headerImage = (ImageView) view.findViewById(ViewIds.header_image_view);
            headerText = (TextView) view.findViewById(ViewIds.header_text_view);
        }
    }

    /**
     * swipeLayout is package-private because SwipeOpenClickListener and SwipeCloseListener, in the
     * same package, reach the layout through the holder.
     */
    class AccountViewHolder extends BaseViewHolder {
        private ImageView checkImage;
        private TextView nameText;
        private TextView numberText;
        private TextView settingsArrow;
        private LinearLayout detailsWrapper;
        SwipeLayout swipeLayout;
        private LinearLayout deleteLayout;
        private LinearLayout editLayout;
        private LinearLayout staticWrapper;

        AccountViewHolder(View view) {
            super(view);
            swipeLayout = (SwipeLayout) view.findViewById(ViewIds.swipe_reveal_layout);
            LinearLayout slidingLayout = (LinearLayout) view.findViewById(ViewIds.sliding_layout);
            deleteLayout = (LinearLayout) view.findViewById(ViewIds.delete_layout);
            editLayout = (LinearLayout) view.findViewById(ViewIds.edit_layout);
            staticWrapper = (LinearLayout) view.findViewById(ViewIds.item_billing_account_static_wrapper);
            checkImage = (ImageView) view.findViewById(ViewIds.check_image_view);
            detailsWrapper = (LinearLayout) view.findViewById(ViewIds.billing_account_details_wrapper);
            nameText = (TextView) view.findViewById(ViewIds.billing_account_name_text_view);
            settingsArrow = (TextView) view.findViewById(ViewIds.billing_settings_arrow);
            numberText = (TextView) view.findViewById(ViewIds.billing_account_number_text_view);
            TextView deleteText = (TextView) view.findViewById(ViewIds.delete_text_view);
            TextView editText = (TextView) view.findViewById(ViewIds.edit_text_view);
            deleteText.setText(TranslationManager.getInstance().translate("API_Scenarios_Action_Delete__MAX_15"));
            editText.setText(TranslationManager.getInstance().translate("API_Scenarios_Action_Edit__MAX_15"));
            settingsArrow.setTypeface(TypefaceLoader.loadTypeface(AppSession.getInstance().getContext(), "fonts/fontawesome-webfont.ttf"));
            // Set once per holder. The right edge is registered here with no view, and each bind
            // later registers the left edge with the row's sliding layout.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, null);
            // Each account holder adds its layout once, when it is created. Nothing in this
            // adapter removes it, so the set holds every account row layout created, open or
            // closed, and closeOtherSwipes relies on that.
            openSwipeLayouts.add(swipeLayout);
            swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onHandRelease(SwipeLayout layout, float dx, float dy) {}

                @Override
                public void onUpdate(SwipeLayout layout, int dx, int dy) {}

                @Override
                public void onStartOpen(SwipeLayout layout) {
                    // When this row reports the onStartOpen callback, every other registered layout gets
                    // close().
                    closeOtherSwipes(swipeLayout);
                }

                @Override
                public void onOpen(SwipeLayout layout) {}

                @Override
                public void onStartClose(SwipeLayout layout) {}

                @Override
                public void onClose(SwipeLayout layout) {}
            });
        }
    }

    /**
     * View type values returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ACCOUNT = 1;
    private List<BillingAccount> accounts;
    /**
     * Package-private so that SwipeCloseListener can report deletes through it.
     */
    OnAccountChangeListener listener;
    private BillingAccount selectedAccount;
    private Context context;
    /**
     * A HashSet, so membership and the comparison in closeOtherSwipes use SwipeLayout's equals and
     * hashCode.
     */
    private Set<SwipeLayout> openSwipeLayouts;

    public interface OnAccountChangeListener {
        void onAccountSelected(BillingAccount account);
        void onAccountEdit(BillingAccount account, int position);
        void onAccountDelete(BillingAccount account, int position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_ACCOUNT falls through to a header holder.
        switch (viewType) {
            case TYPE_ACCOUNT:
                return createAccountViewHolder(parent);
            case TYPE_HEADER:
                return createHeaderViewHolder(parent);
            default:
                return createHeaderViewHolder(parent);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header, even when the accounts list is null or empty.
        if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_ACCOUNT;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header row: 3 accounts give 4 rows, and a null list gives 1 row
        // holding only the header.
        return accounts != null ? 1 + accounts.size() : 1;
    }

    private AccountViewHolder createAccountViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_billing_account, parent, false);
        return new AccountViewHolder(view);
    }

    private HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.header_billing_accounts_list, parent, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            bindHeader((HeaderViewHolder) holder);
        } else if (getItemViewType(position) == TYPE_ACCOUNT) {
            // The header takes position 0, so adapter position 1 maps to account index 0.
            final int accountPosition = position - 1;
            final BillingAccount account = accounts.get(accountPosition);
            // The adapter position, not the account index, is passed on, so the edit and delete
            // callbacks receive positions that include the header offset.
            bindAccount((AccountViewHolder) holder, account, position);
        }
    }

    private void bindHeader(HeaderViewHolder holder) {
        holder.headerText.setText(TranslationManager.getInstance().translate("API_SelreRo_Billing_Accounts_Add_Account_Text__MAX_20"));
        holder.headerImage.setImageResource(DrawableIds.ic_scenario_plus_red);
        
        holder.headerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null account with position -1 tells the listener to add a new account rather
                // than edit an existing one.
                listener.onAccountEdit(null, -1);
            }
        });
        
        holder.headerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountEdit(null, -1);
            }
        });
    }

    private void bindAccount(final AccountViewHolder holder, final BillingAccount account, final int position) {
        holder.nameText.setText(account.getBillingAccountName());
        
        String providerName = "";
        // When no provider is found for the UUID, providerName stays empty and the text starts
        // with a space, as in " 1234" instead of "Name 1234".
        if (BillingManager.getInstance().getBillingProvider(account.getBillingProviderUUID()) != null) {
            providerName = BillingManager.getInstance().getBillingProvider(account.getBillingProviderUUID()).getName();
        }
        holder.numberText.setText(providerName + " " + account.getCardId());
        
        // Comparison uses equals, so a different instance that is equal to the selected account is
        // also shown as selected.
        holder.checkImage.setVisibility(account.equals(selectedAccount) ? View.VISIBLE : View.INVISIBLE);
        holder.staticWrapper.setBackgroundColor(context.getResources().getColor(
            account.equals(selectedAccount) ? ColorResources.blue_light_selected_car : ColorResources.White));

        holder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection happens only when the swipe status is Close. A row that is open or
                // partly dragged ignores the tap.
                if (holder.swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Close)) {
                    selectAccount(account);
                }
            }
        });

        holder.detailsWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Close)) {
                    selectAccount(account);
                }
            }
        });

        // Runs on every bind and pairs the left drag edge with this row's sliding layout.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, holder.itemView.findViewById(ViewIds.sliding_layout));

        // Delete is deferred: the click listener closes the row, and onAccountDelete fires from
        // the close callback with the account and adapter position captured at this bind.
        holder.deleteLayout.setOnClickListener(new SwipeOpenClickListener(this, holder, account, position));

        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, and then close() is called on the row's layout.
                listener.onAccountEdit(account, position);
                holder.swipeLayout.close();
            }
        });

        holder.settingsArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings arrow asks for an edit directly, without checking or changing the
                // swipe state.
                listener.onAccountEdit(account, position);
            }
        });

        holder.staticWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the static part of an open row only closes it and never selects the
                // account.
                if (holder.swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)) {
                    holder.swipeLayout.close();
                }
            }
        });
    }

    /**
     * The order is to store the selection, redraw all rows so the old check mark clears, and then
     * inform the listener.
     */
    private void selectAccount(BillingAccount account) {
        selectedAccount = account;
        notifyDataSetChanged();
        listener.onAccountSelected(account);
    }

    /**
     * Does not refresh the view itself. When the new list contains an account equal to the current
     * selection, the selection is replaced by that instance, so it refers to the new list's
     * object. Otherwise the old reference is kept.
     */
    public void setAccounts(List<BillingAccount> accounts) {
        this.accounts = accounts;
        if (accounts != null) {
            for (BillingAccount account : accounts) {
                if (account.equals(selectedAccount)) {
                    selectedAccount = account;
                    break;
                }
            }
        }
    }

    /**
     * Closes every registered layout that is not equal to the given one, including layouts that
     * are already closed.
     */
    private void closeOtherSwipes(SwipeLayout currentSwipeLayout) {
        for (SwipeLayout layout : openSwipeLayouts) {
            if (!layout.equals(currentSwipeLayout)) {
                layout.close();
            }
        }
    }

    public BillingAccount getSelectedAccount() {
        return selectedAccount;
    }

    /**
     * Only stores the account. Rows are not redrawn and the listener is not called.
     */
    public void setSelectedAccount(BillingAccount account) {
        selectedAccount = account;
    }

    public BillingAccountAdapter(Context context, List<BillingAccount> accounts, BillingAccount selectedAccount, OnAccountChangeListener listener) {
        // The set must exist before any account holder is created, because each holder's
        // constructor adds its layout to it.
        openSwipeLayouts = new HashSet<>();
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
        this.selectedAccount = selectedAccount;
    }
}
