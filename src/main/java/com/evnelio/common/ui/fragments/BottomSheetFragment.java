/*
 * Builds one help page for a bottom sheet from the BottomSheetPageData that newInstance stores
 * under "arg_data": an alert block, a title with an optional note, and a GIF. When the arguments
 * or the data are missing, the inflated layout is returned with its default visibility.
 */
package com.evnelio.common.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnelio.common.models.BottomSheetPageData;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import pl.droidsonroids.gif.GifImageView;

public class BottomSheetFragment extends Fragment {

	/**
	 * The data travels as a Parcelable inside the arguments bundle, so it is still there when the
	 * fragment is recreated.
	 */
	public static BottomSheetFragment newInstance(BottomSheetPageData data) {
		BottomSheetFragment instance = new BottomSheetFragment();
		Bundle args = new Bundle();
		args.putParcelable("arg_data", data);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(LayoutRes.fragment_bottom_sheet, container, false);
		TextView tvTitle = (TextView) layout.findViewById(ViewIds.tv_title);
		TextView tvAlert = (TextView) layout.findViewById(ViewIds.tv_alert);
		TextView tvNote = (TextView) layout.findViewById(ViewIds.tv_note);
		LinearLayout alertWrapper = (LinearLayout) layout.findViewById(ViewIds.alert_wrapper);
		LinearLayout titleWrapper = (LinearLayout) layout.findViewById(ViewIds.title_wrapper);
		GifImageView gifImageView = (GifImageView) layout.findViewById(ViewIds.im_gif_help);

		if (getArguments() != null) {
			BottomSheetPageData data = getArguments().getParcelable("arg_data");
			if (data != null) {
				String alert = data.getAlert();
				// A null or empty alert hides the whole alert wrapper rather than showing a blank
				// box.
				if (!TextUtils.isEmpty(alert)) {
					tvAlert.setText(alert);
					alertWrapper.setVisibility(View.VISIBLE);
				} else {
					alertWrapper.setVisibility(View.GONE);
				}
				String title = data.getTitle();
				if (!TextUtils.isEmpty(title)) {
					tvTitle.setText(title);
					tvTitle.setVisibility(View.VISIBLE);
					String note = data.getNote();
					// The note is set only under a non-empty title; with no title, the title
					// wrapper is hidden and the note is never filled.
					if (!TextUtils.isEmpty(note)) {
						tvNote.setText(note);
						tvNote.setVisibility(View.VISIBLE);
					}
				} else {
					titleWrapper.setVisibility(View.GONE);
				}
				// The GIF resource is set whatever the text fields hold.
				gifImageView.setImageResource(data.getSerialImageId());
			}
		}
		return layout;
	}
}
