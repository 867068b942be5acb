/*
 * Binds a list of LoadDeviceTrigger schedules to swipeable rows showing a time range, the
 * scheduled days and an enable toggle, and reports toggles, edits and deletes to a
 * ScheduleActionListener. Start and end times are treated as minutes, split into hours and minutes
 * and shown in 12- or 24-hour form according to the device setting, while day names come from
 * dayName in the app's locale. Each holder registers its SwipeLayout in openSwipeLayouts, so
 * opening one row closes the others and closeAll closes them all. A delete is reported only after
 * the row's swipe has closed.
 */
package app.ui.adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.evnelio.common.models.LoadDeviceTrigger;

import app.core.AppSession;
import app.chart.TranslationManager;
import app.chart.SettingsPrefs;
import app.resources.LayoutRes;
import app.resources.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ScheduleViewHolder> {

	public interface ScheduleActionListener{
		public void onScheduleToggled(LoadDeviceTrigger schedule, int position);
		public void onScheduleDeleted(LoadDeviceTrigger schedule, int position);
		public void onScheduleEdited(LoadDeviceTrigger schedule, int position);
	}
	
	/**
	 * May be null, in which case the count is 0; binding reads it by position on every bind and in
	 * each click handler.
	 */
	private List<LoadDeviceTrigger> triggers;
	/**
	 * Filled by each ScheduleViewHolder on construction and never pruned, so it covers recycled
	 * rows too.
	 */
	private Set<SwipeLayout> openSwipeLayouts = new HashSet<SwipeLayout>();
	private final ScheduleActionListener listener;

	public ScheduleListAdapter(List<LoadDeviceTrigger> triggers, ScheduleActionListener listener){

		this.triggers = triggers;
		this.listener = listener;
	}


	@Override
	public int getItemCount() {
		return (triggers != null? triggers.size() : 0);
	}

	@Override
	public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.list_schedule_row, parent, false);
		return new ScheduleViewHolder(v);
	}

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
	 * Overwritten on every bind and by each dayName call with the app's locale from SettingsPrefs.
	 */
	private Locale locale;

	@Override
	public void onBindViewHolder(final ScheduleViewHolder scheduleHolder, final int position) {
		
		int starHours = 0;
		int starMin = 0;
		final LoadDeviceTrigger trigger = triggers.get(position);

		// Values under 60 are minutes only; otherwise hours come from division, and the remainder
		// by hours*60 equals the leftover minutes, e.g. 130 gives 2 hours and 130 % 120 = 10
		// minutes.
		if (trigger.getStartTime() < 60) {
			starMin = trigger.getStartTime();
		} else {
			starHours = trigger.getStartTime() / 60;
			starMin = trigger.getStartTime() % (starHours * 60);
		}

		String starMinStr = ""+ starMin;

		// Pads single-digit minutes, so 5 becomes "05".
		if (starMin < 10) {
			starMinStr = "0" + starMin;
		} 

		int endHour = 0;
		int endMin = 0;

		if (trigger.getEndTime() <60) {
			endMin = trigger.getEndTime();
		} else {
			endHour = trigger.getEndTime() / 60;
			// Same split as the start time, e.g. an end of 90 gives hour 1 and 90 % 60 = 30
			// minutes.
			endMin = trigger.getEndTime() % (endHour * 60);
		}


		// The app's locale, which dayName also uses; read here, as the first row is bound before
		// dayName has run.
		locale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext());
		Calendar cal = Calendar.getInstance(locale);
		// Calendar reports 2 (MONDAY) as the first day for locales whose week starts on Monday.
		int firstDayOfWeek = cal.getFirstDayOfWeek();
		String days ="";
		if (trigger.getScheduledDays() != null) {
			// Exactly seven entries are shown as the translated every-day text instead of a list
			// of names.
			if (trigger.getScheduledDays().size()==7) {
				days = TranslationManager.getInstance().translate("API_Schedules_Every_Day__MAX_60");
			}else{
				//schedule sunday according to first day of week
				if (firstDayOfWeek == 2 && trigger.getScheduledDays().contains("SUNDAY")) {
					// Removing and re-adding moves SUNDAY to the end of a list-backed collection,
					// so it follows Saturday on Monday-first weeks; this changes the trigger's own
					// collection.
					trigger.getScheduledDays().remove("SUNDAY");
					trigger.getScheduledDays().add("SUNDAY");
				}
				for (String day:trigger.getScheduledDays()) {
					days= days+dayName(day)+", ";
				}
				// Strips the trailing ", ", e.g. "Mon, Tue, " becomes "Mon, Tue"; Math.max keeps
				// an empty result at "" instead of a negative index.
				days = days.substring(0, Math.max(days.length() - 2, 0));
			}

		}

		String endMinStr = ""+ endMin;


		if (endMin < 10) {
			endMinStr = "0"+ endMin;
		} 

		String starAMPM = "";
		String endAMPM = "";

		// In 12-hour mode hour 0 becomes 12 AM, 12 stays 12 PM and 13 to 23 drop by 12 with PM; in
		// 24-hour mode both suffixes stay empty.
		if(!DateFormat.is24HourFormat(AppSession.getInstance().getContext())){
			if(starHours >= 12) {
				if(starHours > 12) starHours = starHours-12;
				starAMPM = "PM";
			}else{
				if(starHours == 0) starHours = 12;
				starAMPM = "AM";
			}
			if(endHour >= 12) {
				if(endHour > 12) endHour = endHour-12;
				endAMPM = "PM";
			}else{
				if(endHour == 0) endHour = 12;
				endAMPM = "AM";
			}
		}

		// For a start of 1265 and an end of 90 in 12-hour mode this gives "9:05 PM - 1:30 AM".
		String times = starHours+":"+starMinStr + " " + starAMPM + " - "+endHour+":"+endMinStr + " " + endAMPM;

		scheduleHolder.timesView.setText(times);
		scheduleHolder.daysView.setText(days);
		scheduleHolder.nextDayView.setText(TranslationManager.getInstance().translate("API_Schedules_Next_Day__MAX_60"));
		// Shown when the range crosses midnight, e.g. start 1265 is later than end 90.
		scheduleHolder.nextDayView.setVisibility((trigger.getStartTime() > trigger.getEndTime())? View.VISIBLE : View.GONE);
		// Clearing the listener first stops setChecked on a recycled row from firing the listener
		// left by an earlier bind.
		scheduleHolder.toggleView.setOnCheckedChangeListener(null);
		scheduleHolder.toggleView.setChecked(trigger.getEnable());
		scheduleHolder.toggleView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Uses the position captured at bind time, so the trigger reported is whatever
				// sits at that index when the toggle changes.
				listener.onScheduleToggled(triggers.get(position), position);
			}
		});
		scheduleHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onScheduleEdited(triggers.get(position), position);
			}
		});

		scheduleHolder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onScheduleEdited(triggers.get(position), position);
			}
		});

		// Repeats the show mode the holder already set on construction.
		scheduleHolder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

		scheduleHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One-shot listener: onClose() reports the delete and then removes itself with removeSwipeListener(this).
				final SwipeLayout.SwipeListener swipeDelete = new SwipeLayout.SwipeListener() {

					@Override
					public void onStartOpen(SwipeLayout layout) {
					}

					@Override
					public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
					}

					@Override
					public void onUpdate(SwipeLayout layout, int arg1, int topOffset) {
					}

					@Override
					public void onOpen(SwipeLayout layout) {
					}

					@Override
					public void onStartClose(SwipeLayout layout) {
					}

					@Override
					public void onClose(SwipeLayout layout) {
						// Reports the trigger at the bind-time position together with the holder's
						// adapter position as it is when the close finishes.
						listener.onScheduleDeleted(triggers.get(position), scheduleHolder.getAdapterPosition());
						scheduleHolder.swipeLayout.removeSwipeListener(this);
					}
				};

				scheduleHolder.swipeLayout.addSwipeListener(swipeDelete);
				scheduleHolder.swipeLayout.close();
			}
		});

	}


	/**
	 * Public fields are filled once per inflated row; the left edge reveals bottomWrapper and the
	 * right edge gets a null drag view.
	 */
	public class ScheduleViewHolder extends RecyclerView.ViewHolder{
		public TextView timesView, daysView, nextDayView, deleteView;
		public SwipeLayout swipeLayout;
		public LinearLayout bottomWrapper, container;
		public ToggleButton toggleView;

		public ScheduleViewHolder(View v){
			super(v);
			container = (LinearLayout) v.findViewById(ViewIds.schedule_container);
			timesView = (TextView) v.findViewById(ViewIds.schedule_times);
			daysView = (TextView) v.findViewById(ViewIds.schedule_days);
			nextDayView = (TextView) v.findViewById(ViewIds.schedule_next_day);
			swipeLayout = (SwipeLayout) v.findViewById(ViewIds.swipe);
			bottomWrapper = (LinearLayout) v.findViewById(ViewIds.bottom_wrapper);
			deleteView = (TextView) v.findViewById(ViewIds.delete);
			LinearLayout parent = (LinearLayout) v.findViewById(ViewIds.car_container);
			toggleView = (ToggleButton) v.findViewById(ViewIds.toggle_button_schedule);

			swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			swipeLayout.addDrag(SwipeLayout.DragEdge.Left, bottomWrapper);
			swipeLayout.addDrag(SwipeLayout.DragEdge.Right, null);
			// Registration happens once per holder, not per bind, so each layout appears in the
			// set only once.
			openSwipeLayouts.add(swipeLayout);

			swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

				@Override
				public void onHandRelease(SwipeLayout swipeLayout, float arg1, float arg2) {}
				@Override
				public void onUpdate(SwipeLayout swipeLayout, int arg1, int arg2) {}
				@Override
				public void onStartOpen(SwipeLayout swipeLayout) {
					// Calls close() on every other registered layout.
					getAdapter().closeOthers(ScheduleViewHolder.this.swipeLayout);
				}
				@Override
				public void onOpen(SwipeLayout arg0) {}
				@Override
				public void onStartClose(SwipeLayout arg0) {}
				@Override
				public void onClose(SwipeLayout swipeLayout) {}
			});
		}

		final ScheduleListAdapter getAdapter(){
			return ScheduleListAdapter.this;
		}
	}

	/**
	 * Turns a day constant such as "MONDAY" into the short weekday name for the app's locale by
	 * moving today's Calendar to that day of the week and formatting it with "EEE".
	 */
	private String dayName(String day){
		// Uses the default-locale Calendar; only the day of week is changed, and the formatter
		// supplies the locale for the name.
		Calendar currentAfterChanged = Calendar.getInstance();

		locale = SettingsPrefs.getInstance().getLocaleObject(AppSession.getInstance().getContext()); 
		SimpleDateFormat shortDate = new SimpleDateFormat("EEE", locale);

		// Calendar numbers days from SUNDAY = 1 to SATURDAY = 7; any other string matches no case
		// and today's weekday name is returned.
		switch (day){
		case "MONDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 2);
			break;
		case "TUESDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 3);
			break;
		case "WEDNESDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 4);
			break;
		case "THURSDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 5);
			break;
		case "FRIDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 6);
			break;
		case "SATURDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 7);
			break;
		case "SUNDAY":
			currentAfterChanged.set(Calendar.DAY_OF_WEEK, 1);
			break;
		}

		return shortDate.format(currentAfterChanged.getTime());
	}

	/**
	 * Calls close() on every registered layout, including those of rows that are off screen.
	 */
	public void closeAll(){
		// Iterates the whole set, so rows bound earlier but now off screen are closed as well.
		for(SwipeLayout sl : openSwipeLayouts){
			sl.close();
		}
	}
}
