/*
 * Shows news as a vertical list with one row per category label, each row holding up to four news
 * items from the matching group in BillingPrefs.productGroups. loadNews fetches on a background
 * thread when asked to or when the cached lists are empty, then on the UI thread hands
 * BillingPrefs.productList to the adapter, which takes the groups at the same moment. For users
 * without access, one BannerAdLoader is created per ad slot; the adapter places ads on even rows
 * and on the last row. Tapping a news card opens WebViewActivity, and a row's more button opens
 * NewsActivity for that row's position.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ads.BannerAdLoader;
import app.ads.InterstitialAdManager;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.BillingPrefs;
import app.model.Label;
import app.model.NewsItem;
import app.net.ClosetApi;

import com.bumptech.glide.Glide;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.NewsActivity;
import com.daldero.closet_outfit.activity.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends Fragment {
	ProgressBar progressBar;
	SwipeRefreshLayout swipeRefresh;
	NewsAdapter newsAdapter;
	TextView errorText;
	/**
	 * Banner loaders shared by all rows: even row p binds loader p / 2 and the last row binds the
	 * last loader, so the list needs one loader per even row plus one when the last row is odd.
	 */
	private List<BannerAdLoader> adItems = new ArrayList<>();

	/**
	 * Creates loaders only when BillingManager reports no access, so paying users get no loaders;
	 * the binding step checks the same access flag before reading this list.
	 */
	private void addAdItems(int labelCount) {
		if (!BillingManager.getInstance().hasAccess()) {
			// With no loaders, i runs from 0 and labelCount loaders are added; with loaders
			// already present, it restarts at size - 1, so with 3 loaders and labelCount 3 only i
			// = 2 runs and one loader is added.
			for (int i = adItems.size() > 0 ? adItems.size() - 1 : 0; i < labelCount; i++) {
				// from the second slot on, the ad type 2 is picked about half of the time
				BannerAdLoader adItem = new BannerAdLoader(getActivity(),
						i > 0 && AppUtils.randomInt(0, 10) > 5 ? 2 : 1);
				adItems.add(adItem);
			}
		}
	}

	/**
	 * A reload always fetches; otherwise the cached BillingPrefs lists are reused and only fetched
	 * when either is null or empty.
	 */
	private void loadNews(final boolean doReload) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (doReload || BillingPrefs.productList == null || BillingPrefs.productList.size() == 0
						|| BillingPrefs.productGroups == null || BillingPrefs.productGroups.size() == 0) {
					ClosetApi.fetchNews(AppUtils.getLanguageIndex(getContext().getApplicationContext()));
				}
				// getActivity returns null once the fragment is detached, and then no view is
				// touched, since the views may no longer exist.
				final Activity activity = getActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (BillingPrefs.productList != null && BillingPrefs.productList.size() > 0) {
								// Number of ad slots for n labels: the even positions, plus one if
								// the last position is odd. For n = 4, (3 / 2) + 1 = 2 and 3 % 2 =
								// 1, giving 3 slots for rows 0, 2 and 3; for n = 5, 2 + 1 + 0 = 3
								// slots for rows 0, 2 and 4.
								addAdItems((((BillingPrefs.productList.size() - 1) / 2) + 1) +
										(((BillingPrefs.productList.size() - 1) % 2 == 0) ? 0 : 1));
								errorText.setVisibility(View.GONE);
								// setItems reads BillingPrefs.productGroups itself, so the labels
								// and groups shown always come from the same read of BillingPrefs.
								newsAdapter.setItems(BillingPrefs.productList);
							} else {
								// the rows of an earlier fetch go, their groups are gone
								newsAdapter.setItems(BillingPrefs.productList);
								errorText.setVisibility(View.VISIBLE);
							}

							// Runs on both outcomes, so the first-load bar and the pull-to-refresh
							// spinner stop whether data arrived or not.
							progressBar.setVisibility(View.GONE);
							swipeRefresh.setRefreshing(false);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * These keys must match the ones read back in onCreate.
	 */
	public static NewsFragment newInstance(String param1, String param2) {
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every field used by the callback in loadNews is assigned below before loadNews starts
		// its thread, so that callback never meets an unset view or adapter.
		View view = inflater.inflate(R.layout.fragment_news, container, false);

		progressBar = (ProgressBar) view.findViewById(R.id.loadingBar);
		swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

		newsAdapter = new NewsAdapter(getContext());
		recyclerView.setAdapter(newsAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

		errorText = (TextView) view.findViewById(R.id.tvError);

		loadNews(false);

		// Pulling to refresh passes true and so always fetches again, even when cached lists
		// exist.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadNews(true);
			}
		});

		return view;
	}

	/**
	 * Starts WebViewActivity with the news id and link as the extras "id" and "link"; the card
	 * click handlers call it.
	 */
	void openWebView(int newsId, String link) {
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra("id", newsId);
		intent.putExtra("link", link);
		startActivity(intent);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String mParam1 = getArguments().getString("param1");
			String mParam2 = getArguments().getString("param2");
		}
	}

	/**
	 * items and groups are both indexed by position: groups is the BillingPrefs.productGroups
	 * that came with items, so a fetch replacing it does not change the rows shown until setItems.
	 */
	public class NewsAdapter extends RecyclerView.Adapter {

		/**
		 * Row labels; getItemCount is their size, and each position also indexes groups.
		 */
		private List<Label> items = new ArrayList<>();
		private List<List<NewsItem>> groups = new ArrayList<>();

		public NewsAdapter(Context context) {

		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		public void setItems(List<Label> newItems) {
			this.items = newItems;
			this.groups = BillingPrefs.productGroups;
			notifyDataSetChanged();
		}

		/**
		 * Picks the hot layout (type 1) when the row's first news has type 1; an empty group gives
		 * the normal layout. groups must have an entry for every position in items.
		 */
		@Override
		public int getItemViewType(int position) {
			List<NewsItem> newsItems = groups.get(position);
			if (newsItems.size() > 0 && newsItems.get(0).getType() == 1) {
				return 1;
			}
			return 0;
		}

		@Override
		public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// NewsViewHolder looks up the same ids in either layout.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					viewType == 1 ? R.layout.recycler_main_item_hot_news : R.layout.recycler_main_item_news,
					parent, false);
			return new NewsViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			NewsViewHolder vh = ((NewsViewHolder) holder);
			// Ads are placed only for users without access and not on the first launch; otherwise
			// the ad container is left as the layout or an earlier bind set it.
			if (!BillingManager.getInstance().hasAccess() &&
					!InterstitialAdManager.getInstance().isFirstLaunch()) {

				int count = getItemCount();
				// Even rows use loader position / 2, and the last row always uses the last loader.
				boolean isShowAdNow = (position % 2 == 0) || (position == (count - 1));
				ViewGroup container = vh.adContainer;
				if (isShowAdNow) {
					// With 4 rows and 3 loaders: row 0 takes loader 0, row 2 takes loader 1, and
					// row 3, the last, takes loader 2, while row 1 hides its container.
					BannerAdLoader adLoader = adItems.get((position == (count - 1)) ?
							NewsFragment.this.adItems.size() - 1 : position / 2);
					// A recycled holder may still hold the ad of another row, so the container is
					// emptied first.
					if (container.getChildCount() > 0) {
						container.removeAllViews();
					}
					// A view can have only one parent, so the loader's view is detached from the
					// container of a row it was bound to earlier before it is added here.
					if (adLoader.getDisplayView().getParent() != null) {
						((ViewGroup) adLoader.getDisplayView().getParent()).removeView(adLoader.getDisplayView());
					}
					container.addView(adLoader.getDisplayView());
					// The ad view is always attached, but the container is shown only when the
					// loader reports it as shown.
					if (adLoader.isShown()) {
						container.setVisibility(View.VISIBLE);
					} else {
						container.setVisibility(View.GONE);
					}
				} else {
					container.setVisibility(View.GONE);
				}
			}
			// A row shows at most four news. Entries past the fourth are not bound; slots past the
			// group's last news are emptied, as a recycled holder still shows another row's news.
			final Label item = items.get(position);
			final List<NewsItem> newsItems = groups.get(position);
			vh.categoryLabel.setText(item.getText());
			if (newsItems.size() > 0) {
				vh.title1.setText(newsItems.get(0).getTitle());
				vh.time1.setText(AppUtils.formatDateTime(newsItems.get(0).getTime()));
				// The displayed count is the sum of the view count and the extra view count.
				vh.views1.setText(String.valueOf(newsItems.get(0).getViewCount() + newsItems.get(0).getExtraViewCount()));
				// Glide is tied to the application context rather than this fragment.
				Glide.with(NewsFragment.this.getContext().getApplicationContext())
						.load(newsItems.get(0).getImageUrl()).into(vh.image1);
			}
			if (newsItems.size() > 1) {
				vh.title2.setText(newsItems.get(1).getTitle());
				vh.time2.setText(AppUtils.formatDateTime(newsItems.get(1).getTime()));
				vh.views2.setText(String.valueOf(newsItems.get(1).getViewCount() + newsItems.get(1).getExtraViewCount()));
				Glide.with(NewsFragment.this.getContext().getApplicationContext())
						.load(newsItems.get(1).getImageUrl()).into(vh.image2);
			} else {
				vh.title2.setText("");
				vh.time2.setText("");
				vh.views2.setText("");
				Glide.with(NewsFragment.this.getContext().getApplicationContext()).clear(vh.image2);
			}
			if (newsItems.size() > 2) {
				vh.title3.setText(newsItems.get(2).getTitle());
				vh.time3.setText(AppUtils.formatDateTime(newsItems.get(2).getTime()));
				vh.views3.setText(String.valueOf(newsItems.get(2).getViewCount() + newsItems.get(2).getExtraViewCount()));
				Glide.with(NewsFragment.this.getContext().getApplicationContext())
						.load(newsItems.get(2).getImageUrl()).into(vh.image3);
			} else {
				vh.title3.setText("");
				vh.time3.setText("");
				vh.views3.setText("");
				Glide.with(NewsFragment.this.getContext().getApplicationContext()).clear(vh.image3);
			}
			if (newsItems.size() > 3) {
				vh.title4.setText(newsItems.get(3).getTitle());
				vh.time4.setText(AppUtils.formatDateTime(newsItems.get(3).getTime()));
				vh.views4.setText(String.valueOf(newsItems.get(3).getViewCount() + newsItems.get(3).getExtraViewCount()));
				Glide.with(NewsFragment.this.getContext().getApplicationContext())
						.load(newsItems.get(3).getImageUrl()).into(vh.image4);
			} else {
				vh.title4.setText("");
				vh.time4.setText("");
				vh.views4.setText("");
				Glide.with(NewsFragment.this.getContext().getApplicationContext()).clear(vh.image4);
			}
			// Handlers are set again on each bind and capture this bind's newsItems, so a recycled
			// holder opens the news of the row it now shows; the size check makes an emptied card
			// do nothing.
			vh.card1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newsItems.size() > 0) {
						openWebView(newsItems.get(0).getId(), newsItems.get(0).getLink());
					}
				}
			});
			vh.card2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newsItems.size() > 1) {
						openWebView(newsItems.get(1).getId(), newsItems.get(1).getLink());
					}
				}
			});
			vh.card3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newsItems.size() > 2) {
						openWebView(newsItems.get(2).getId(), newsItems.get(2).getLink());
					}
				}
			});

			vh.card4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (newsItems.size() > 3) {
						openWebView(newsItems.get(3).getId(), newsItems.get(3).getLink());
					}
				}
			});
			// position and the label text are captured at bind time and sent as "news_pos" and
			// "title".
			vh.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NewsFragment.this.getActivity(), NewsActivity.class);
					intent.putExtra("news_pos", position);
					intent.putExtra("title", item.getText());
					NewsFragment.this.startActivity(intent);
				}
			});
		}

	}

	/**
	 * Holds the views of one row; slot 1 maps to the ids without a suffix, and slots 2 to 4 map to
	 * the ids ending in 1 to 3.
	 */
	class NewsViewHolder extends RecyclerView.ViewHolder {
		public TextView categoryLabel;
		public TextView moreButton;
		public TextView title1;
		public TextView title2;
		public TextView title3;
		public TextView title4;
		public TextView time1;
		public TextView time2;
		public TextView time3;
		public TextView time4;
		public TextView views1;
		public TextView views2;
		public TextView views3;
		public TextView views4;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public ImageView image4;
		public CardView card1;
		public CardView card2;
		public CardView card3;
		public CardView card4;
		public LinearLayout adContainer;

		public NewsViewHolder(View itemView) {
			super(itemView);
			moreButton = (TextView) itemView.findViewById(R.id.btnMore);
			categoryLabel = (TextView) itemView.findViewById(R.id.catLBTV);
			image1 = (ImageView) itemView.findViewById(R.id.preview);
			title1 = (TextView) itemView.findViewById(R.id.title);
			time1 = (TextView) itemView.findViewById(R.id.time);
			views1 = (TextView) itemView.findViewById(R.id.view);
			image2 = (ImageView) itemView.findViewById(R.id.preview1);
			title2 = (TextView) itemView.findViewById(R.id.title1);
			time2 = (TextView) itemView.findViewById(R.id.time1);
			views2 = (TextView) itemView.findViewById(R.id.view1);
			image3 = (ImageView) itemView.findViewById(R.id.preview2);
			title3 = (TextView) itemView.findViewById(R.id.title2);
			time3 = (TextView) itemView.findViewById(R.id.time2);
			views3 = (TextView) itemView.findViewById(R.id.view2);
			image4 = (ImageView) itemView.findViewById(R.id.preview3);
			title4 = (TextView) itemView.findViewById(R.id.title3);
			time4 = (TextView) itemView.findViewById(R.id.time3);
			views4 = (TextView) itemView.findViewById(R.id.view3);
			card1 = (CardView) itemView.findViewById(R.id.newsBlock);
			card2 = (CardView) itemView.findViewById(R.id.newsBlock1);
			card3 = (CardView) itemView.findViewById(R.id.newsBlock2);
			card4 = (CardView) itemView.findViewById(R.id.newsBlock3);
			adContainer = (LinearLayout) itemView.findViewById(R.id.adLayout);
		}

	}
}
