/*
 * Bottom sheet that shows one or more scanning help pages in a swipeable pager with tabs and a
 * close button. newInstance packs the sheet height, an optional close icon and the page list into
 * the fragment arguments. onCreateView builds one BottomSheetFragment page and one custom tab view
 * per entry, and onActivityCreated expands the sheet to the stored height. A ScanSheetListener set
 * by the caller is told onShow once the sheet is set up and onHide on every dismissal, including
 * when the sheet is dragged down.
 */
package com.evnelio.common.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.tabs.TabLayout;
import com.evnelio.common.models.BottomSheetPageData;
import com.evnelio.common.ui.period.FragmentListPagerAdapter;
import com.evnelio.common.ui.fragments.BottomSheetFragment;

import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.chart.TranslationManager;

import java.util.ArrayList;
import java.util.List;

public class ShowWhatToScanSheet extends BottomSheetDialogFragment {


    public interface ScanSheetListener {
        void onShow();

        void onHide();
    }

    /**
     * Held only as a field and not in the arguments, so a sheet recreated by the system has no
     * listener and reports neither event until setListener is called again.
     */
    private ScanSheetListener listener;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; the data
     * travels in the arguments set by newInstance.
     */
    public ShowWhatToScanSheet() {
    }


    public static ShowWhatToScanSheet newInstance(int peekHeight, ArrayList<BottomSheetPageData> pageDataList) {
        // -1 means no custom close icon, so the close image from the layout is kept.
        return newInstance(peekHeight, pageDataList, -1);
    }

    public static ShowWhatToScanSheet newInstance(int peekHeight, ArrayList<BottomSheetPageData> pageDataList, @DrawableRes int closeIconRes) {
        ShowWhatToScanSheet showWhatToScanSheet = new ShowWhatToScanSheet();
        Bundle args = new Bundle();
        // peekHeight becomes the sheet's full height in applyPeekHeight, not its collapsed peek,
        // which is set to 0 there.
        args.putInt("mac_height", peekHeight);
        args.putInt("close_image",closeIconRes);
        args.putParcelableArrayList("PAGE_DATA_LIST", pageDataList);
        showWhatToScanSheet.setArguments(args);
        return showWhatToScanSheet;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The dialog is looked up here, after onCreateView; if its design_bottom_sheet view is
            // not found, the height change is skipped.
            applyPeekHeight(args.getInt("mac_height"));
        }
        if (listener != null) {
            // onShow fires only after the height and expanded state have been applied.
            listener.onShow();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.bottom_sheet_serial_helper_layout, container, false);
        ViewPager pager = view.findViewById(ViewIds.pager_serial);
        TabLayout tabLayout = view.findViewById(ViewIds.tabs_serial_helper);
        ImageView ivClose = view.findViewById(ViewIds.im_close);
        TextView tvBottomTitle = view.findViewById(ViewIds.tv_bottom_title);
        tvBottomTitle.setText(TranslationManager.getInstance().translate("API_Show_Me_What_To_Scan_Bottom_Text__MAX_70"));
        Bundle data = getArguments();
        if (data != null) {
            final ArrayList<BottomSheetPageData> pageDataList = data.getParcelableArrayList("PAGE_DATA_LIST");
            if (pageDataList != null) {
                // Pages are child fragments of this sheet, so they are managed by its child
                // fragment manager.
                FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), 0);
                List<View> views = new ArrayList<>();
                for (int p = 0; p < pageDataList.size(); p++) {
                    pagerAdapter.addFragment(BottomSheetFragment.newInstance(pageDataList.get(p)));
                    // Tab views are inflated without a parent and stored by index, so each one can
                    // be attached to the tab at the same position.
                    views.add(getLayoutInflater().inflate(LayoutRes.show_what_to_scan_tab, null));
                }
                pager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(pager);
                // setupWithViewPager builds the tabs from the adapter, so custom views can only be
                // attached after it runs; one view per page keeps the indexes aligned.
                for (int t = 0; t < views.size(); t++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(t);
                    if (tab != null) {
                        tab.setCustomView(views.get(t));
                    }
                }
                int closeIcon = data.getInt("close_image");
                if (closeIcon!=-1) {
                    ivClose.setImageResource(closeIcon);
                }
                // With a single page there is nothing to switch between, so the tab strip and
                // bottom title are hidden; an empty list leaves both visible.
                if (pageDataList.size() == 1) {
                    tvBottomTitle.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                }
            }
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return view;
    }



    public void setListener(ScanSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs for every dismissal, whether from the close button, the collapse callback or the
        // system, so onHide is reported each time.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onHide();
        }
    }

    private void applyPeekHeight(final int peekHeight) {
        // Relies on getDialog() being the BottomSheetDialog that BottomSheetDialogFragment
        // creates.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    // dismiss once the sheet collapses
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        dialog.dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            // The sheet opens fully expanded; with peek height 0, collapsing hides it entirely,
            // and the callback above turns that into a dismissal.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            behavior.setPeekHeight(0);

            ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
            // Fixes the sheet to exactly the height from the arguments, used directly as the
            // layout height in pixels; requestLayout applies it.
            params.height = peekHeight;
            bottomSheet.requestLayout();
        }
    }
}
