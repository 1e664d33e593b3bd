package ru3ch.ncforza;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.News;
import ru3ch.ncforza.data.NewsStore;
import ru3ch.ncforza.data.UserData;
import ru3ch.ncforza.callbacks.Query;
import ru3ch.ncforza.callbacks.SearchCallback;
import ru3ch.ncforza.utils.NewsAdapter;
import ru3ch.ncforza.utils.NewsDiffCallback;

/**
 * News list that shows 20 items at first and grows by 20 for each load more click.
 */
public class NewsFragment extends Fragment
        implements View.OnClickListener, Query, NewsAdapter.OnNewsClickListener {
	
	public interface NewsCallback extends SearchCallback {
		void setLoading(boolean loading);
		void openUrl(String url);
	}

	/**
	 * Resolved once when the class loads, so AppUtils must already have a context at that point.
	 */
	public static final String TITLE = AppUtils.getString(R.string.title_news);

	private final String countKey = "news_count";

	private NewsAdapter adapter;
	private ArrayList<News> items;
	private int shownCount;
	private int savedCount;

	private NewsCallback callback = null;

	private RecyclerView recyclerView;
	private Button loadMoreButton;
	private TextViewPlus emptyView;

	public NewsFragment() {
	}

	/**
	 * The first load creates the adapter; later loads diff the old and new lists off the main
	 * thread and apply the result on it.
	 */
	private void load(boolean reloadList, String filter) {
		//fetch news from store applying current filter from preferences
		final ArrayList<News> news = fetchItems(reloadList, filter);

		//if recyclerView adapter does not exist yet then we are going to initialise it
		if (recyclerView.getAdapter() == null) {
			//news must be loaded for adapter to be initialised
			if (!NewsStore.isLoaded())
				return;
			//create news adapter for recyclerView of this fragment
			adapter = new NewsAdapter(AppUtils.getContext());
			adapter.setOnNewsClickListener(this);
			adapter.setItems(news);
			//set up adapter and show items
			recyclerView.setAdapter(adapter);
			//we are finished with news loading
			notifyLoadFinished();
		} else {
			//keep reference to old items
			final ArrayList<News> oldItems = adapter.getItems();
			// The Handler is created here on the calling thread so the diff result is posted back
			// to that thread.
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				@Override
				public void run() {
					//calculate difference in background thread
					final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new NewsDiffCallback(oldItems, news));
					//apply the result on the UI thread
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A load that landed while this diff ran makes it stale; then all rows are redrawn
							boolean stale = adapter.getItems() != oldItems;
							//set new items to adapter
							adapter.setItems(news);
							//dispatch changes to adapter on main thread
							if (stale)
								adapter.notifyDataSetChanged();
							else
								diffResult.dispatchUpdatesTo(adapter);
							//we are finished with news loading
							notifyLoadFinished();
						}
					});
				}
			}).start();
		}
		//show empty view if no news to show
		emptyView.setVisibility((news.size() == 0) ? View.VISIBLE : View.GONE);
	}

	private void reloadIfAttached() {
		//reload news only when attached
		if (getActivity() != null)
			load(false, null);
	}

	private void notifyLoadFinished() {
		//allow hosting activity to hide loading indicator
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.setLoading(false);
			}
		});
	}

	/**
	 * With reloadList false, the cached items are kept and only the visible slice changes.
	 */
	private ArrayList<News> fetchItems(boolean reloadList, String filter) {
		//reload list when forced or when nothing is loaded yet
		if (reloadList || items == null || items.size() == 0) {
			//reset to initial count
			items = NewsStore.filterNews(UserData.getFilters(), filter);
			// A restored count is used once and then cleared, so the next reload starts again from
			// 20.
			shownCount = (savedCount == 0) ? 20 : savedCount;
			//clear saved values
			savedCount = 0;
		}
		//create sub-list from original items limiting it to shown count
		ArrayList<News> fetched = new ArrayList<>(items.subList(0,
				(shownCount < items.size()) ? shownCount : items.size()));
		//if all items loaded then hide loadMore button as useless
		loadMoreButton.setVisibility(fetched.size() >= items.size() ? View.GONE : View.VISIBLE);
		return fetched;
	}

	private void bindViews(View view, Bundle savedInstanceState) {
		//bind recycler and other views to corresponding fields
		recyclerView = (RecyclerView) view.findViewById(R.id.news_rv_news);
		recyclerView.setLayoutManager(
				new StaggeredGridLayoutManager(AppUtils.getColumnCount(),
						StaggeredGridLayoutManager.VERTICAL));
		ViewCompat.setNestedScrollingEnabled(recyclerView, false);
		emptyView = (TextViewPlus) view.findViewById(R.id.news_txt_no_items);
		//load button should allow us to load more news
		loadMoreButton = (Button) view.findViewById(R.id.news_btn_load_more);
		loadMoreButton.setOnClickListener(this);
		//restore from local state
		if (savedInstanceState != null && savedInstanceState.containsKey("NewsFragment")) {
			Bundle bundle = savedInstanceState.getBundle("NewsFragment");
			if (bundle != null && bundle.containsKey(countKey))
				savedCount = bundle.getInt(countKey);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	              ViewGroup container,
	              Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_news, container, false);
		bindViews(rootView, savedInstanceState);
		//notify hosting activity which screen is shown
		callback.onFragmentShown(this, true, TITLE);
		return rootView;
	}

	public void handleCommand(int command, Object data) {
		switch (command) {
			case 201:
				//reload news with the given filter
				load(true, String.valueOf(data));
				break;
		}

	}

	public void setCallback(NewsCallback callback) {
		//we need host to communicate changes back to
		this.callback = callback;
	}

	@Override
	public void reset() {
		//we do not perform any query reset here
	}

	@Override
	public void onItemClick(View view, int position) {
		//when user clicks some news we open its URL if available
		News news = adapter.getItem(position);
		// The image is opened only when the news url is not empty, even if an image url exists.
		if (!news.getUrl().isEmpty() && callback != null)
			callback.openUrl(news.getUrl());
	}

	@Override
	public void onImageClick(View view, int position) {
		//when user clicks news image we open its image URL if news URL is available
		News news = adapter.getItem(position);
		if (!news.getUrl().isEmpty() && callback != null)
			callback.openUrl(news.getImageUrl());
	}

	@Override
	public String getFragmentTag() {
		//tag name of this fragment
		return "NewsFragment";
	}

	@Override
	public void onResume() {
		super.onResume();
		//reload news if attached
		reloadIfAttached();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		//we save current news count manually
		super.onSaveInstanceState(outState);
		//save only if news count differs from the initial one
		if (shownCount != 20) {
			Bundle bundle = new Bundle();
			bundle.putInt(countKey, shownCount);
			outState.putBundle("NewsFragment", bundle);
		}
	}

	@Override
	public void onClick(View view) {
		//load more button adds 20 more news to the list
		switch (view.getId()) {
			case R.id.news_btn_load_more:
				//hide button immediately in case when calculations are slow
				loadMoreButton.setVisibility(View.INVISIBLE);
				if (callback != null)
					callback.showInterstitialAd(false);
				//increment our items count to show
				shownCount += 20;
				//perform further news load
				load(false, null);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
