package app.ui.adapters;

import com.daimajia.swipe.SwipeLayout;

/**
 * One-shot listener for deleting a scenario. d() reports the scenario and the position captured at
 * bind time, then unregisters this listener.
 */
class DeleteSwipeListener implements SwipeLayout.SwipeListener{
	final DeleteClickListener clickListener;

	DeleteSwipeListener(DeleteClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public void b(SwipeLayout layout) {
	}
	@Override
	public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
	}
	@Override
	public void c(SwipeLayout layout) {
	}
	@Override
	public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
	}
	@Override
	public void a(SwipeLayout layout) {
	}
	@Override
	public void d(SwipeLayout layout) {
		clickListener.adapter.listener.onScenarioDelete(clickListener.scenario, clickListener.position);
		clickListener.holder.swipeLayout.b(this);
	}
}
