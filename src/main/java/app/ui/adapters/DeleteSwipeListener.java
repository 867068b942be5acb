package app.ui.adapters;

import com.daimajia.swipe.SwipeLayout;

/**
 * One-shot listener for deleting a scenario. onClose() reports the scenario and the position captured at
 * bind time, then unregisters this listener.
 */
class DeleteSwipeListener implements SwipeLayout.SwipeListener{
	final DeleteClickListener clickListener;

	DeleteSwipeListener(DeleteClickListener clickListener){
		this.clickListener = clickListener;
	}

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
		clickListener.adapter.listener.onScenarioDelete(clickListener.scenario, clickListener.position);
		clickListener.holder.swipeLayout.removeSwipeListener(this);
	}
}
