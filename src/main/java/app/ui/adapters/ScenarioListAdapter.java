/*
 * Feeds a RecyclerView with one header row followed by one swipeable row per scenario, and reports
 * edit, delete, duplicate and play taps to a ScenarioActionListener. Position 0 is always the
 * header (view type 0), and position n shows scenarios.get(n - 1), but the adapter position, not
 * the list index, is what reaches the listener. Each row's SwipeLayout joins openSwipeLayouts when
 * its holder is built, and starting to open one closes the others. Delete and duplicate wait until
 * the row's swipe has closed before reporting, and scheduleSlideHint makes the first scenario row
 * open and close once as a hint.
 */
package app.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.evnelio.common.models.SolarField;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeautomation.models.Scenario;
import com.squareup.picasso.RequestCreator;

import app.api.ApiServices;
import app.chart.TranslationManager;
import app.resources.DrawableIds;
import app.resources.HomeAutomationClient;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScenarioListAdapter extends RecyclerView.Adapter<ScenarioListAdapter.BaseViewHolder> {

	public interface ScenarioActionListener{
		public void onScenarioEdit(Scenario scenario, int position);
		public void onScenarioDelete(Scenario scenario, int position);
		public void onScenarioDuplicate(Scenario scenario);
		public void onScenarioPlay(Scenario scenario);
	}

	private List<Scenario> scenarios;
	/**
	 * When true, the header is dimmed with no click handlers, the row gets no left-edge drag view,
	 * row taps are ignored and the play button is hidden.
	 */
	private boolean readOnly;
	final ScenarioActionListener listener;
	/**
	 * Every ScenarioViewHolder adds its layout here on construction and nothing removes it, so the
	 * set also holds layouts of recycled and off-screen rows.
	 */
	private Set<SwipeLayout> openSwipeLayouts = new HashSet<SwipeLayout>();

	public ScenarioListAdapter(Context context, List<Scenario> scenarios, SolarField field, boolean readOnly, ScenarioActionListener listener) {
		this.scenarios = scenarios;
		this.readOnly = readOnly;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		// One extra item for the header, so a null or empty list still yields a count of 1.
		return ((scenarios != null ? scenarios.size() : 0) + 1);
	}

	private ScenarioViewHolder createScenarioViewHolder(ViewGroup parent){
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_scenario, parent, false);
		return new ScenarioViewHolder(v);
	}
	
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;
		// View type 0 and any unknown type get a header; only type 1 gets a scenario row.
		if(viewType == 0){
			holder = createHeaderViewHolder(parent);
		}else if(viewType == 1){
			holder = createScenarioViewHolder(parent);	
		}else{
			holder = createHeaderViewHolder(parent);	
		}
		return holder;
	}
	
	/**
	 * The flag is consumed only by bindScenario for position 1 when not read-only; since the count
	 * is at least 1, notifyItemChanged(1) is always called to rebind the first scenario row.
	 */
	public void scheduleSlideHint(){
		pendingSlideHint = true;
		if(getItemCount() > 0){
			notifyItemChanged(1);
			return;
		}
	}

	private HeaderViewHolder createHeaderViewHolder(ViewGroup parent){
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.header_scenario_list, parent, false);
		return new HeaderViewHolder(v);
	}

	@Override
	public void onBindViewHolder(BaseViewHolder holder, int position) {

		if(getItemViewType(position) == 0){
			HeaderViewHolder header = (HeaderViewHolder) holder;
			bindHeader(header);
		}else if(getItemViewType(position) == 1){
			// Shifts past the header: adapter position 1 reads scenarios.get(0), position 3 reads
			// scenarios.get(2).
			final int pos = (position - 1);
			final Scenario scenario = scenarios.get(pos);
			ScenarioViewHolder scenarioVH = (ScenarioViewHolder) holder;
			// The adapter position, not pos, is passed on, so the listener for the first scenario
			// receives 1.
			bindScenario(scenarioVH, scenario, position);
		}

	}

	private void bindHeader(HeaderViewHolder header){
		if(readOnly){
			header.wrapper.setAlpha(0.5f);
			header.imageView.setOnClickListener(null);
			header.titleView.setOnClickListener(null);
		}else{
			// The add action is disabled once four scenarios exist, the same count that hides the
			// duplicate action on each row.
			header.wrapper.setAlpha(1f);
			// no more scenarios can be added once there are four
			if(scenarios != null && scenarios.size() >= 4){
				header.titleView.setText(TranslationManager.getInstance().translate("API_Scenarios_Max_Scenarios_Set__MAX_50"));
				header.imageView.setImageResource(DrawableIds.ic_scenario_plus_grey);
				header.imageView.setOnClickListener(null);
				header.titleView.setOnClickListener(null);
			}else{
				header.titleView.setText(TranslationManager.getInstance().translate("API_Scenarios_Add_Scenario__MAX_50"));
				header.imageView.setImageResource(DrawableIds.ic_scenario_plus_red);
				header.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null scenario with position -1 asks the listener to create a new
						// scenario rather than edit one.
						listener.onScenarioEdit(null, -1);
					}
				});
				header.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onScenarioEdit(null, -1);	
					}
				});
			}
		}
	}

	private void bindScenario(final ScenarioViewHolder holder, final Scenario scenario, final int position){
		holder.nameView.setText(scenario.getScenarioName());
		// Both lists are HTML strings; each view is hidden with GONE when its rendered text is
		// empty.
		holder.onListView.setText(Html.fromHtml(scenario.getOnListAsString()));
		holder.onListView.setVisibility((holder.onListView.getText().toString().isEmpty()? View.GONE : View.VISIBLE));
		holder.offListView.setText(Html.fromHtml(scenario.getOffListAsString()));
		holder.offListView.setVisibility((holder.offListView.getText().toString().isEmpty()? View.GONE : View.VISIBLE));
		loadIcon(holder, scenario);
		// The left edge gets the sliding_layout view as its drag target, or null when read-only,
		// so read-only rows lose the left swipe.
		holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Left, readOnly? null : holder.itemView.findViewById(ViewIds.sliding_layout));
		// Duplicating is offered only while fewer than four scenarios exist, or when the list is
		// null.
		holder.duplicateLayout.setVisibility((scenarios == null || scenarios.size() < 4)? View.VISIBLE : View.GONE);
		// Delete and duplicate each register a one-shot listener before calling close(). That
		// listener's onClose() runs the action and then unregisters itself with removeSwipeListener(this), so this
		// recycled layout does not repeat it later.
		holder.deleteLayout.setOnClickListener(new DeleteClickListener(this, holder, scenario, position));
		holder.duplicateLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SwipeLayout.SwipeListener duplicateDelete = new SwipeLayout.SwipeListener() {
					@Override
					public void onOpen(SwipeLayout layout) {
					}
					@Override
					public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
					}
					@Override
					public void onStartClose(SwipeLayout layout) {
					}
					@Override
					public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
					}
					@Override
					public void onStartOpen(SwipeLayout layout) {
					}
					@Override
					public void onClose(SwipeLayout layout) {
						listener.onScenarioDuplicate(scenario);
						holder.swipeLayout.removeSwipeListener(this);
					}
				};
				
				// Registered before close() is called. It reports the duplicate once from onClose() and then
				// removes itself.
				holder.swipeLayout.addSwipeListener(duplicateDelete);
				holder.swipeLayout.close();
				
			}
		});
		holder.editLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit is reported at once and the swipe closed afterwards, unlike delete and
				// duplicate, which report only from onClose.
				listener.onScenarioEdit(scenario, position);
				holder.swipeLayout.close();
			}
		});
		holder.staticWrapper.setOnClickListener((readOnly? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping a row whose swipe is Open calls close() instead of opening the editor.
				if(holder.swipeLayout.getOpenStatus().equals(SwipeLayout.Status.Open)){
					holder.swipeLayout.close();
				}else{
					listener.onScenarioEdit(scenario, position);	
				}
			}
		}));
		holder.playButton.setVisibility((readOnly? View.INVISIBLE : View.VISIBLE));
		holder.playButton.setOnClickListener((readOnly? null : new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onScenarioPlay(scenario);
			}
		}));

		// Position 1 is the first scenario row; clearing the flag here makes the hint run once per
		// scheduleSlideHint call, and in read-only mode the flag stays set for a later bind.
		if(!readOnly && pendingSlideHint && position == 1){
			pendingSlideHint = false;

			// Half a second after binding, open(true, Left) runs, and close() runs one second later. Both
			// are posted on the layout, so they run on the UI thread.
			holder.swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					holder.swipeLayout.open(true, SwipeLayout.DragEdge.Left);
				}
			}, 500);


			holder.swipeLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					holder.swipeLayout.close();
				}
			}, 1500);
		}
	}

	/**
	 * Set by scheduleSlideHint and cleared when the first scenario row is bound while not
	 * read-only.
	 */
	private boolean pendingSlideHint = false;

	/**
	 * Neither setter notifies the RecyclerView, so a notify call is needed before rows reflect the
	 * change.
	 */
	public void setScenarios(List<Scenario> scenarios){
		this.scenarios = scenarios;
	}

	public void setReadOnly(boolean readOnly){
		this.readOnly = readOnly;
	}

	/**
	 * Holds one scenario row; swipeLayout is package-visible because DeleteClickListener and
	 * DeleteSwipeListener register listeners on it.
	 */
	class ScenarioViewHolder extends BaseViewHolder{
		SwipeLayout swipeLayout;
		private View staticWrapper;
		private TextView nameView;
		private TextView onListView, offListView;
		private ImageView iconView;
		private ImageButton playButton;
		private LinearLayout deleteLayout;
		private LinearLayout duplicateLayout;
		private LinearLayout editLayout;
		
		
		ScenarioViewHolder(View v){
			super(v);
			staticWrapper = v.findViewById(ViewIds.item_scenario_static_wrapper);
			nameView = (TextView) v.findViewById(ViewIds.scenario_name_text_view);
			onListView = (TextView) v.findViewById(ViewIds.turn_on_list_text_view);
			offListView = (TextView) v.findViewById(ViewIds.turn_off_list_text_view);
			playButton = (ImageButton) v.findViewById(ViewIds.play_scenario_button);
			iconView = (ImageView) v.findViewById(ViewIds.scenario_icon);

			swipeLayout = (SwipeLayout) v.findViewById(ViewIds.swipe_reveal_layout);
			deleteLayout = (LinearLayout) v.findViewById(ViewIds.delete_layout);
			duplicateLayout = (LinearLayout) v.findViewById(ViewIds.duplicate_layout);
			editLayout = (LinearLayout) v.findViewById(ViewIds.edit_layout);
			TextView deleteTextView = (TextView) v.findViewById(ViewIds.delete_text_view);
			TextView duplicateTextView = (TextView) v.findViewById(ViewIds.duplicate_text_view);
			TextView editTextView = (TextView) v.findViewById(ViewIds.edit_text_view);

			deleteTextView.setText(TranslationManager.getInstance().translate("API_Scenarios_Action_Delete__MAX_15"));
			duplicateTextView.setText(TranslationManager.getInstance().translate("API_Scenarios_Action_Duplicate__MAX_15"));
			editTextView.setText(TranslationManager.getInstance().translate("API_Scenarios_Action_Edit__MAX_15"));

			// LayDown shows the action views beneath the row as it slides; the right edge gets a
			// null drag view here and bindScenario sets the left edge on each bind.
			swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, null);
			openSwipeLayouts.add(swipeLayout);

			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

				@Override
				public void onHandRelease(SwipeLayout swipeLayout, float arg1, float arg2) {}
				@Override
				public void onUpdate(SwipeLayout swipeLayout, int arg1, int arg2) {}
				@Override
				public void onStartOpen(SwipeLayout swipeLayout) {
					// Calls close() on every registered layout except this row's.
					getAdapter().closeOthers(ScenarioViewHolder.this.swipeLayout);
				}
				@Override
				public void onOpen(SwipeLayout arg0) {}
				@Override
				public void onStartClose(SwipeLayout arg0) {}
				@Override
				public void onClose(SwipeLayout swipeLayout) {}
			});
		}

		/**
		 * Lets the anonymous swipe listener reach the adapter's private closeOthers.
		 */
		final ScenarioListAdapter getAdapter(){
			return ScenarioListAdapter.this;
		}

	}

	/**
	 * Compares with equals, so only the given layout is skipped. All other registered layouts,
	 * visible or not, get close().
	 */
	private void closeOthers(SwipeLayout swipeLayout){
		Iterator<SwipeLayout> it = openSwipeLayouts.iterator();
		while(it.hasNext()){
			SwipeLayout sl = it.next();
			if(!sl.equals(swipeLayout)){
				sl.close();
			}
		}
	}

	/**
	 * Same loading rule as the icon picker, keyed by the scenario's icon name against the static
	 * Scenario.icons map, with smart_home_list as the fallback and placeholder.
	 */
	private void loadIcon(ScenarioViewHolder holder, Scenario scenario){
		
		String iconName = scenario.getIconName();
		if(TextUtils.isEmpty(iconName) || Scenario.icons == null || !Scenario.icons.containsKey(iconName)){
			holder.iconView.setImageResource(DrawableIds.smart_home_list);
			return;
		}

		HomeAutomationClient ac = HomeAutomationClient.getInstance();
		String basePath = AndroidUiUtils.replaceLastOccurrence(ac.baseUrl, "/", "");
		String iconUrl = basePath + Scenario.icons.get(iconName);
		
		RequestCreator rc = ApiServices.getPicasso().load(iconUrl);
		rc.placeholder(DrawableIds.smart_home_list);
		rc.fit();
		rc.centerInside();
		rc.into(holder.iconView);
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is a header; every later position is a scenario row, which
		// onBindViewHolder relies on when it subtracts one.
		int viewType;
		if(position == 0){
			viewType = 0;
		}else{
			viewType = 1;
		}
		return viewType;
	}

	/**
	 * Common type so header and scenario holders can share one adapter.
	 */
	abstract class BaseViewHolder extends RecyclerView.ViewHolder{
		BaseViewHolder(View v){
			super(v);
		}
	}
	
	/**
	 * The header row, rebound by bindHeader to show either the add action or the maximum-reached
	 * message.
	 */
	class HeaderViewHolder extends BaseViewHolder{
		private LinearLayout wrapper;
		private ImageView imageView;
		private TextView titleView;

		HeaderViewHolder(View v){
			super(v);
			wrapper = (LinearLayout) v.findViewById(ViewIds.header_wrapper);
			imageView = (ImageView) v.findViewById(ViewIds.header_image_view);
			titleView = (TextView) v.findViewById(ViewIds.header_text_view);
		}
	}

}
