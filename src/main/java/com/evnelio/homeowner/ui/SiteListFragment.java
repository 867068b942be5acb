/*
 * Shows a paged list of solar fields from the token API, either as the full browse list or as
 * search results, depending on a boolean argument. The lifecycle methods bind the views, build the
 * adapter with its header and footer rows, and attach a load-more scroll listener. reloadSites
 * requests the first page of 50 and fetchSites requests the next page. Both cancel any call in
 * flight and share one response callback. That callback merges results into the adapter and the
 * DashboardState singleton, toggles the footer while more remain, updates the header count and
 * flips the ViewFlipper from progress to content.
 */
package com.evnelio.homeowner.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnelio.common.models.SolarField;
import com.evnelio.common.models.response.SiteListResponse;
import com.evnelio.common.utils.AndroidUiUtils;
import com.evnelio.homeowner.R;
import com.evnelio.homeowner.menu.BooleanResultListener;
import com.evnelio.homeowner.menu.TermsManager;
import com.evnelio.homeowner.powerflow.ScrollListenerGroup;
import com.evnelio.homeowner.ui.adapters.SolarFieldAdapter;
import com.evnelio.homeowner.utils.recycleview.DrawableDividerDecoration;
import com.evnelio.homeowner.utils.recycleview.EmptyViewRecyclerView;
import com.evnelio.homeowner.utils.recycleview.LoadMoreScrollListener;

import app.api.ApiServices;
import app.api.CallUtils;
import app.chart.DashboardState;
import app.chart.ToastHelper;
import app.chart.TranslationManager;
import app.chart.UserSessionManager;
import app.core.RegistrationState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The host context must implement SiteListCallbacks or onAttach throws; the limitation view
 * reports to this fragment through BooleanResultListener.
 */
public class SiteListFragment extends Fragment implements
        LoadMoreScrollListener.OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, BooleanResultListener {

	//region Members
	private static final String ARG_IS_SHOWING_SEARCH_RESULTS = "ARG_IS_SHOWING_SEARCH_RESULTS";
	/**
	 * Created in setupRecyclerView and set to null in onDetach, so code that can run after detach
	 * checks it before use.
	 */
	private SolarFieldAdapter adapter;
	/**
	 * Created with 5 in onActivityCreated; its previous total is reset to 0 whenever the list is
	 * reset, so paging starts over.
	 */
	private LoadMoreScrollListener footerHelper;
	private SwipeRefreshLayout swipeContainer;
	private EmptyViewRecyclerView siteRecyclerView;
	/**
	 * Holds the progress view and contentLayout; showPrevious returns to progress while loading,
	 * and showNext moves to content once a response or failure arrives.
	 */
	private ViewFlipper viewSwitcher;
	private FrameLayout contentLayout;
	private TextView errorView;
	private ProgressBar progressBar;
	private LimitationView limitationView;
	/**
	 * Stays true until a browse load returns exactly one site, which is then opened directly,
	 * once.
	 */
	private boolean firstLoad = true;
	/**
	 * Read from the arguments in onCreate; decides where the paging offset comes from and how
	 * tapped items are resolved.
	 */
	private boolean searchMode = false;
	/**
	 * Screen width from AndroidUiUtils, refreshed on configuration change and applied to the
	 * footer and adapter items.
	 */
	private int listWidth;
	private String searchQuery;
	private Typeface typeface;
	private TextView headerView;
	private View footerView;
	private RegistrationState sessionManager = RegistrationState.getInstance();
	/**
	 * Registered in bindViews; after a user refresh, limitations are refetched only for a verified
	 * or remembered session.
	 */
	private UserSessionManager.UserRefreshListener limitationListener = new UserSessionManager.UserRefreshListener() {
		@Override
		public void onRefreshed() {
			if (limitationView != null && (RegistrationState.getInstance().getVerified() || RegistrationState.getInstance().getRememberMe())) {
				limitationView.fetchLimitations();
			}
		}
	};
	/**
	 * The single request in flight; each new request cancels it first, and the callback ignores
	 * cancelled calls, so a stale page never lands in the list.
	 */
	private Call<SiteListResponse> siteCall;
	//endregion

	//region Private Methods
	private void showEmptyHeader() {
		// The header-count check keeps the header from being added twice across repeated
		// responses.
		if (adapter != null && adapter.getHeaderCount() == 0) {
			adapter.addHeaderView(headerView);
		}
	}

	/**
	 * Clears the offset, id map, load-more total, footer, fields and header, so the next request
	 * behaves like a fresh first page. Needs adapter and footerHelper, which exist only after
	 * onActivityCreated.
	 */
	private void resetSiteList() {
		DashboardState.getInstance().setOffset(0);
		DashboardState.getInstance().clearFieldsById();
		footerHelper.setPreviousTotal(0);
		if (adapter.getFooterCount() > 0) {
			adapter.removeFooterView(footerView);
		}
		adapter.clearFields();
		adapter.clearHeaderViews();
	}

	private void fetchSites() {

		// The footer shows only when rows already exist, so a first page never shows both the
		// progress view and the footer.
		if (adapter != null && adapter.getItemCount() > 0 && adapter.getFooterCount() == 0)
			adapter.addFooterView(footerView);

		// Search pages by the accumulated offset; browse starts after the sites already in the
		// list, not counting the header and footer rows.
		int start = searchMode ? DashboardState.getInstance().getOffset() : adapter.getItemCount() - adapter.getHeaderCount() - adapter.getFooterCount();

		if (siteCall != null)
			siteCall.cancel();

		// Fixed page size of 50, sorted by name ascending. Example in browse mode: 50 sites plus
		// header and footer give 52 items, and 52 - 1 - 1 = 50 is the start index.
		siteCall = ApiServices.getInstance().getTokenApi().searchFields(50, start, searchQuery, "name", "ASC");

		// responseCallback reads startIndex back from the request URL to tell a first page from a
		// later one.
		CallUtils.enqueue(siteCall, responseCallback);

		// Tells the host a load started; the callback reports false when it finishes.
		if (callbacks != null)
			callbacks.onLoadingChanged(true);

	}
	//endregion

	//region Set Footer
	private void createHeaderView() {
		// Without a context no header is built; the header methods then see headerView as null and
		// skip.
		if (getContext() == null) {
			return;
		}
		headerView = new TextView(siteRecyclerView.getContext());
		headerView.setTextColor(ContextCompat.getColor(getContext(),
				R.color.dark_black));
		headerView.setBackgroundColor(ContextCompat.getColor(getContext(),
				R.color.lightest_blue));
		// Start padding is 16dp and the other sides 6dp; the end padding reuses the top value.
		int paddingStart = (int) AndroidUiUtils.dpToPx(16.0F, getContext());
		int paddingTop = (int) AndroidUiUtils.dpToPx(6.0F, getContext());
		headerView.setPadding(paddingStart, paddingTop, paddingTop, paddingTop);
		headerView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) AndroidUiUtils.dpToPx(listWidth, getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
		headerView.setLayoutParams(params);
	}

	private void setFooterWidth(int width) {
		if (footerView != null) {
			footerView.setLayoutParams(new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}
	//endregion

	//region Lifecycle
	@Override /*Fragment */
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views were bound in onCreateView, so siteRecyclerView is set; the adapter is built
		// before the header and footer rows it will hold.
		super.onActivityCreated(savedInstanceState);
		// Set up the RecyclerView
		setupRecyclerView(siteRecyclerView);
		createHeaderView();

		if (getActivity() == null)
			return;

		// Inflated without a parent, so its layout params are set explicitly afterwards.
		footerView = getActivity().getLayoutInflater() .inflate(R.layout.list_footer, null);
		setFooterWidth(listWidth);
		footerHelper = new LoadMoreScrollListener(5);
		footerHelper.setOnLoadMoreListener(this);

		// The group lets other scroll listeners share the RecyclerView alongside footerHelper.
		ScrollListenerGroup scrollListenerGroup = new ScrollListenerGroup();
		scrollListenerGroup.attachTo(siteRecyclerView);
		scrollListenerGroup.addListener(footerHelper);

		setHasOptionsMenu(true);

		// Browse loads at once behind the progress view; search moves to the content view and
		// waits for applySearchQuery.
		if (!searchMode) {
			reloadSites(true);
		} else {
			viewSwitcher.showNext();
		}

	}

	@Override /* Fragment */
	public void onAttach(Context context) {
		super.onAttach(context);
		// Activities containing this fragment must implement its callbacks.
		if (!(context instanceof SiteListCallbacks)) {
			// Fails fast so callbacks always points to a real host after attach.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (SiteListCallbacks) context;
	}

	@Override /*Fragment */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		listWidth = AndroidUiUtils.getScreenWidth(getContext());
		setFooterWidth(listWidth);
		if (adapter != null) {
			adapter.setItemWidth(listWidth);
		}
	}

	@Override /* Fragment */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are kept across recreation, so searchMode is read from them every time.
		if (getArguments() != null) {
			searchMode = getArguments().getBoolean(ARG_IS_SHOWING_SEARCH_RESULTS, false);
		}

		// Runs while attached, so getActivity is expected to be non-null here.
		typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto_Regular.ttf");

		// Browse mode clears the count shown in the header before the first load.
		if (!searchMode) {
			DashboardState.getInstance().setTotalPages(0);
		}

		com.evnelio.homeowner.menu.TermsManager.reset();

	}

	@Override /* Fragment */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_site_list, container, false);
		bindViews(rootView);
		return rootView;
	}

	@Override /* Fragment */
	public void onDetach() {
		super.onDetach();
		// With adapter null, isListEmpty reports true and the click and response handlers skip
		// adapter work.
		adapter = null;
		// No-op callbacks replace the host, so late responses don't call into a detached activity.
		callbacks = emptyCallbacks;
	}

	private static SiteListCallbacks emptyCallbacks = new SiteListCallbacks() {
		@Override
		public void onSiteSelected(long siteId, SolarField solarField, boolean forceOpen) {
		}

		@Override
		public void onLoadingChanged(boolean loading) {
		}
	};

	@Override  /* Fragment */
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only when a position was set.
		if (activatedPosition != ListView.INVALID_POSITION) {
			// Setting the position of the activated item.
			outState.putInt(STATE_ACTIVATED_POSITION, activatedPosition);
		}
	}
	//endregion

	//region Public Methods
	public void clearSearch() {
		// Clears the query in both the fragment and DashboardState and empties the list; no
		// request is sent.
		searchQuery = null;
		DashboardState.getInstance().setSearchQuery(searchQuery);
		resetSiteList();
	}

	public boolean isListEmpty() {
		// Header and footer rows count toward getItemCount.
		return adapter == null || adapter.getItemCount() == 0;
	}

	public void refreshContent() {
		// Call only while attached: adapter is set to null in onDetach and isn't checked here.
		adapter.notifyDataSetChanged();
		updateHeaderText();

		if (limitationView != null)
			limitationView.refreshResendButton();
	}

	public void updateHeaderText() {
		if (headerView == null) {
			return;
		}
		if (!searchMode) {
			// Replaces the "%@" placeholder. Browse shows the value stored as total pages, which
			// the callback sets to the adapter item count; search shows the response total stored
			// as page size.
			headerView.setText(TranslationManager.getInstance().translate("API_List_Header").replace("%@", String.valueOf(DashboardState.getInstance().getTotalPages())));
		} else {
			headerView.setText(TranslationManager.getInstance().translate("API_List_Header").replace("%@", String.valueOf(DashboardState.getInstance().getPageSize())));
		}
	}

	/**
	 * Stores the mode in arguments so it survives recreation.
	 */
	public static SiteListFragment newInstance(boolean isSearchMode) {
		SiteListFragment siteListFragment = new SiteListFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_IS_SHOWING_SEARCH_RESULTS, isSearchMode);
		siteListFragment.setArguments(args);
		return siteListFragment;
	}

	public void reloadSites(boolean forceProgress) {
		// Swipe refresh passes false, keeping the content visible while the swipe spinner runs.
		if (forceProgress) {
			progressBar.setVisibility(View.VISIBLE);
			if (viewSwitcher.getCurrentView() == contentLayout) {
				viewSwitcher.showPrevious();
			}
		}

		errorView.setVisibility(View.GONE);

		// Search restarts paging at offset 0 with no known total; browse drops any query and
		// refreshes the user and locales alongside the list.
		if (searchMode) {
			DashboardState.getInstance().setOffset(0);
			DashboardState.getInstance().setPageSize(0);
		} else {
			searchQuery = null;
			UserSessionManager.getInstance().refreshUser();
			UserSessionManager.getInstance().ensureLocales(null);
		}
		/** Get SolarFields from API  **/
		if (siteCall != null)
			siteCall.cancel();
		// Always starts at index 0, so the callback clears the old fields before adding new ones.
		siteCall = ApiServices.getInstance().getTokenApi().searchFields(50, 0, searchQuery, "name", "ASC");

		CallUtils.enqueue(siteCall, responseCallback);

		if (callbacks != null)
			callbacks.onLoadingChanged(true);
	}

	//endregion

	//region Inner Classes & Interfaces
	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface SiteListCallbacks {
		/**
		 * Callback for when an item has been selected.
		 */

		void onSiteSelected(long siteId, SolarField solarField, boolean checkSession);

		/**
		 * True when a request starts; false after it completes or fails.
		 */
		void onLoadingChanged(boolean isLoading);

	}

	private void bindViews(View view) {
		viewSwitcher = (ViewFlipper) view.findViewById(R.id.progress_viewSwitcher);

		ImageView emptyImage = (ImageView) view.findViewById(R.id.empty_image);
		if (searchMode)
			emptyImage.setImageResource(R.drawable.ic_search_184dp);

		swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeContainer.setColorSchemeResources(R.color.accent);
		swipeContainer.setOnRefreshListener(this);

		siteRecyclerView = (EmptyViewRecyclerView) view.findViewById(R.id.site_list);
		// The empty view shows whenever the list has no items.
		siteRecyclerView.setEmptyView(view.findViewById(android.R.id.empty));

		errorView = (TextView) view.findViewById(R.id.site_list_err);
		errorView.setTypeface(typeface);

		progressBar = (ProgressBar) view.findViewById(R.id.site_list_progress);

		contentLayout = (FrameLayout) view.findViewById(R.id.site_list_content);
		limitationView = (LimitationView) view.findViewById(R.id.limitation_view);
		limitationView.setVisibilityListener(this);

		listWidth = AndroidUiUtils.getScreenWidth(getContext());

		UserSessionManager.getInstance().setListener(limitationListener);
	}

	private void setupRecyclerView(RecyclerView recyclerView) {
		adapter = new SolarFieldAdapter(SiteListFragment.this, itemClickListener);
		// Stable ids let the click handler identify rows by getItemId.
		adapter.setHasStableIds(true);

		if (getActivity() == null)
			return;

		recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.addItemDecoration(
				new DrawableDividerDecoration(getActivity(),
						1,
						ContextCompat.getDrawable(getContext(), R.drawable.grid_divider),
						(int) AndroidUiUtils.dpToPx(125.0F, getContext()),
						(int) AndroidUiUtils.dpToPx(16.0F, getContext())));

		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		// When notifyNoInternetDefault returns true, the spinner stops and no request is sent.
		if (AndroidUiUtils.notifyNoInternetDefault()) {
			if (swipeContainer != null) {
				swipeContainer.setRefreshing(false);
			}
			return;
		}
		reloadSites(false);
	}

	@Override
	public void onLoadMore(int page, int totalItemsCount) {
		// The page arguments are ignored; fetchSites derives the start index itself.
		fetchSites();
	}
	//endregion

	public void applySearchQuery(String query) {
		// A repeat of the same non-null query is skipped; a null query always proceeds.
		if (searchQuery != null && searchQuery.equals(query)) {
			return;
		}
		searchQuery = query;
		DashboardState.getInstance().setSearchQuery(searchQuery);
		resetSiteList();

		// Returns to the progress view while the new search loads.
		if (viewSwitcher.getCurrentView() == contentLayout) {
			viewSwitcher.showPrevious();
		}
		fetchSites();
	}

	private SiteListCallbacks callbacks = emptyCallbacks;
	private int activatedPosition = ListView.INVALID_POSITION;
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Search mode resolves the field through the id map, browse through the adapter
			// position, and after detach the field is null.
			RecyclerView.ViewHolder viewHolder = siteRecyclerView.getChildViewHolder(view);
			if (searchMode) {
				callbacks.onSiteSelected(viewHolder.getItemId(), DashboardState.getInstance().getFieldsById().get(Long.valueOf(viewHolder.getItemId())), false);
			} else if (adapter != null) {
				callbacks.onSiteSelected(viewHolder.getItemId(), adapter.getField(viewHolder.getAdapterPosition()), false);
			} else {
				callbacks.onSiteSelected(viewHolder.getItemId(), null, false);
			}
		}
	};

	private Callback<SiteListResponse> responseCallback = new Callback<SiteListResponse>() {

		@Override
		public void onFailure(Call<SiteListResponse> call, Throwable t) {
			t.printStackTrace();

			// Skips handling when the fragment is gone or a newer request cancelled this one.
			if (!AndroidUiUtils.isFragmentActive(SiteListFragment.this) || call.isCanceled()) {
				return;
			}

			footerHelper.setLoading(false);

			if (callbacks != null)
				callbacks.onLoadingChanged(false);

			// Moves to content so the user isn't left on the progress view.
			if (viewSwitcher.getCurrentView() != contentLayout) {
				viewSwitcher.showNext();
			}

			swipeContainer.setRefreshing(false);
			AndroidUiUtils.showUnknownError();
		}

		@Override
		public void onResponse(Call<SiteListResponse> call, Response<SiteListResponse> response) {

			if (!AndroidUiUtils.isFragmentActive(SiteListFragment.this) || call.isCanceled()) {
				return;
			}

			boolean startOnSiteDetails = false;
			if (response.isSuccessful()) {

				SiteListResponse siteResponse = response.body();

				// A missing body or field list ends handling here, before the loading-state
				// updates at the end.
				if (adapter == null || siteResponse == null || (siteResponse != null && siteResponse.getSolarFields() == null))
					return;


				// Index 0 marks a first page and triggers clearing of the old results.
				Integer fieldOffsetSet = Integer.valueOf(response.raw().request().url().queryParameter("startIndex"));


				if (fieldOffsetSet == 0) {
					if (searchMode) {
						resetSiteList();
					} else {
						DashboardState.getInstance().clearSolarFields();
						adapter.clearFields();

					}
				}

				if (searchMode) {
					// An empty first page stores 0; otherwise the response total becomes the page
					// size.
					final int resultsize = (DashboardState.getInstance().getOffset() == 0 && siteResponse.getSolarFields().size() == 0) ? 0 : siteResponse.getTotal();

					DashboardState.getInstance().setPageSize(resultsize);
					footerHelper.setPreviousTotal(resultsize);

					for (SolarField field : siteResponse.getSolarFields()) {
						DashboardState.getInstance().putField(field);
					}

					// The offset advances by the count received. For example, 50 and then 30 give
					// 80, and with a total of 80 the footer is removed.
					DashboardState.getInstance().setOffset(DashboardState.getInstance().getOffset() + siteResponse.getSolarFields().size());
					if (DashboardState.getInstance().getOffset() == DashboardState.getInstance().getPageSize())
						adapter.removeFooterView(footerView);

					adapter.addFields(siteResponse.getSolarFields());

					// The footer stays while the id map holds fewer fields than the total.
					if (DashboardState.getInstance().getFieldsById().size() < DashboardState.getInstance().getPageSize()
							&& adapter.getFooterCount() == 0)
						adapter.addFooterView(footerView);
					else if (adapter.getFooterCount() >= 0)
						adapter.removeFooterView(footerView);

				} else {
					// Outside search mode the response total is stored through setPageNumber.
					DashboardState.getInstance().setPageNumber (siteResponse.getTotal());
					footerHelper.setPreviousTotal(siteResponse.getTotal());

					// The footer is dropped when the response total equals the item count recorded
					// after the previous page.
					if (DashboardState.getInstance().getPageNumber() == DashboardState.getInstance().getTotalPages())
						adapter.removeFooterView(footerView);

					DashboardState.getInstance().addSolarFields(siteResponse.getSolarFields());
					adapter.addFields(siteResponse.getSolarFields());
					// The item count includes the header and footer rows and feeds the browse
					// header text.
					DashboardState.getInstance().setTotalPages(adapter.getItemCount());
				}

				// A zero total inside SiteListActivity replaces it with WelcomeActionActivity and
				// skips the remaining updates.
				if (siteResponse.getTotal() == 0
						&& getActivity() != null && getActivity() instanceof SiteListActivity) {
					Intent intent = new Intent(getContext(), WelcomeActionActivity.class);
					startActivity(intent);
					getActivity().finish();
					return;
				}

				updateHeaderText();
				showEmptyHeader();

				// Auto-open happens only on the first browse load, and only when there is exactly
				// one site.
				if (!searchMode && firstLoad) {
					if (siteResponse.getTotal() == 1 && siteResponse.getSolarFields() != null && siteResponse.getSolarFields().size() > 0) {
						firstLoad = false;
						startOnSiteDetails = true;
						openSite(siteResponse.getSolarFields().get(0));
					}
				}

				// Terms appear only when no site was auto-opened.
				if (!startOnSiteDetails) {
					TermsManager.getInstance().showTermsForFragment(SiteListFragment.this);
				}
			} else if (response.code() == 403) {
				AndroidUiUtils.showNoViewPermission();
			} else {
				ToastHelper.getInstance().showToast(getResources().getString(R.string.lbl_err_general_exception), 1);
			}
			if (callbacks != null)
				callbacks.onLoadingChanged(false);

			// Whatever the outcome, switch to content and stop every loading indicator.
			if (viewSwitcher.getCurrentView() != contentLayout) {
				viewSwitcher.showNext();
			}
			footerHelper.setLoading(false);
			swipeContainer.setRefreshing(false);

		}
	};

	public void openSite(SolarField solarField) {

		if (solarField == null || !AndroidUiUtils.isFragmentActive(SiteListFragment.this)) {
			return;
		}

		// Unverified sessions without remember-me open details directly: through the host when
		// launched with an appWidgetId extra, else through SiteListActivity. Other sessions update
		// the limitation view instead.
		if (!(sessionManager.getVerified() || sessionManager.getRememberMe())) {

			if (getActivity().getIntent().hasExtra("appWidgetId")) {
				callbacks.onSiteSelected(solarField.getSiteId(), solarField, true);
			} else {
				SiteListActivity.startSiteDetail(getActivity(), solarField, true, true);
			}
		} else {
			if (limitationView != null) {
				limitationView.updateVisibility();
			}
		}
	}

	@Override
	public void onResult(boolean result) {
		if (!AndroidUiUtils.isFragmentActive(SiteListFragment.this))
			return;
		if (getActivity() instanceof SiteListActivity) {
			// setElevation needs Lollipop; true flattens the toolbar to 0, false gives it 5.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				((SiteListActivity) getActivity()).getToolbar().setElevation(
						result ? 0 : 5);
			}
		}
	}

}
