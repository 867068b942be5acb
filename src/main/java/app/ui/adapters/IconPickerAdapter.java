/*
 * Lists every entry of a key-to-path icon map as a row with a translated name, a remote image and
 * a check mark on the selected key. Rows are bound by position against the map's key order. Images
 * are loaded with Picasso from the client base URL plus the map value. A tap moves the selection,
 * rebinds all rows and then calls onIconSelected, after which callers read getSelectedKey and
 * getSelectedLabel.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelio.common.utils.AndroidUiUtils;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.Map;

public class IconPickerAdapter extends RecyclerView.Adapter<IconPickerAdapter.IconViewHolder> {

	public static interface IconPickerListener{
		public void onIconSelected();
	}

	private IconPickerListener listener;
	/**
	 * Starts as the key given to the constructor, which may be empty or null, and is replaced on
	 * each tap; binding compares it with equals to decide which row shows the check mark.
	 */
	private String selectedKey;
	private Map<String, String> icons;
	/**
	 * Stays null when the constructor key is empty, until a row is tapped.
	 */
	private String selectedLabel;

	public IconPickerAdapter(Context context, String currentSelected, Map<String, String> iconsMap, IconPickerListener listener) {
		selectedKey = currentSelected;
		icons = iconsMap;
		this.listener = listener;

		if(!TextUtils.isEmpty(currentSelected)){
			selectedLabel = TranslationManager.getInstance().translate("API_" + currentSelected);
		}
	}

	@Override
	public int getItemCount() {
		return icons.size();
	}

	public String getSelectedLabel(){
		return selectedLabel;
	}


	@Override
	public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_scenario_icon, parent, false);
		return new IconViewHolder(v);	
	}

	@Override
	public void onBindViewHolder(IconViewHolder holder, int position) {

		// The position is mapped to the key at that index of the map's key iteration, rebuilt as
		// an array on every bind, so the map must keep the same order between binds.
		final String key = (String) icons.keySet().toArray()[position];
		holder.nameView.setText(TranslationManager.getInstance().translate("API_" + key));
		holder.checkView.setVisibility((key.equals(selectedKey)? ViewGroup.VISIBLE : ViewGroup.INVISIBLE));

		bindIcon(holder, key);

		holder.wrapper.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedKey = key;
				selectedLabel = TranslationManager.getInstance().translate("API_" + key);
				// Rebinds every row so the previous check mark is hidden and the new one shown
				// before the listener reads the selection.
				notifyDataSetChanged();
				if(listener != null){
					listener.onIconSelected();
				}
			}
		});

	}

	private void bindIcon(IconViewHolder holder, String key){

		// An empty key, a missing map or a key not in the map falls back to the local
		// smart_home_list drawable.
		if(TextUtils.isEmpty(key) || icons == null || !icons.containsKey(key)){
			holder.iconView.setImageResource(DrawableIds.smart_home_list);
			return;
		}

		HomeAutomationClient ac = HomeAutomationClient.getInstance();
		// The URL is the client base URL after replaceLastOccurrence with "/" and "", followed by
		// the map's value for the key.
		String basePath = AndroidUiUtils.replaceLastOccurrence(ac.baseUrl, "/", "");
		String iconUrl = basePath + icons.get(key);
		
		RequestCreator rc = ApiServices.getPicasso().load(iconUrl);
		// Picasso shows the placeholder while loading, then fit and centerInside scale the image
		// to lie inside the ImageView's measured bounds.
		rc.placeholder(DrawableIds.smart_home_list);
		rc.fit();
		rc.centerInside();
		rc.into(holder.iconView);
	}

	public String getSelectedKey(){
		return selectedKey;
	}
	
	class IconViewHolder extends RecyclerView.ViewHolder{

		private LinearLayout wrapper;
		private ImageView iconView;
		private TextView nameView;
		private ImageView checkView;

		IconViewHolder(View v) {
			super(v);
			wrapper = (LinearLayout) v.findViewById(ViewIds.item_scenario_icon_wrapper);
			iconView = (ImageView) v.findViewById(ViewIds.icon_image_view);
			nameView = (TextView) v.findViewById(ViewIds.icon_name_text_view);
			checkView = (ImageView) v.findViewById(ViewIds.check_image_view);
		}
	}

}
