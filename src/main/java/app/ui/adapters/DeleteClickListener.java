package app.ui.adapters;

import android.view.View;

import com.evnelio.homeautomation.models.Scenario;

class DeleteClickListener implements View.OnClickListener {
	final ScenarioListAdapter adapter;
	final ScenarioListAdapter.ScenarioViewHolder holder;
	final Scenario scenario;
	final int position;

	DeleteClickListener(ScenarioListAdapter adapter, ScenarioListAdapter.ScenarioViewHolder holder, Scenario scenario, int position){
		this.adapter = adapter;
		this.holder = holder;
		this.scenario = scenario;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		// A new listener is registered before close() is called, so the delete is reported from its
		// onClose() rather than from the tap itself.
		holder.swipeLayout.addSwipeListener(new DeleteSwipeListener(this));
		holder.swipeLayout.close();
	}
}
