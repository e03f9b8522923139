/*
 * Shows one cached group of news items, chosen by the "news_pos" extra. The list has a large first
 * row, then rows of two items, with banner ads mixed in for users without access. onCreate wires
 * the toolbar and RecyclerView, reads the extras, closes when no group index was given, and
 * otherwise calls loadNews. loadNews works out how many ad rows the list needs and fills adItems
 * with that many BannerAdLoader objects. It then passes the group to NewsAdapter, whose
 * onBindViewHolder picks loaders from adItems by row. Tapping an item opens WebViewActivity with
 * that item's id and link.
 */
package com.daldero.closet_outfit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.BannerAdLoader;
import app.ads.InterstitialAdManager;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.BillingPrefs;
import app.model.NewsItem;

import com.daldero.closet_outfit.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class NewsActivity extends AppCompatActivity {
    /**
     * One holder type serves both layouts. The hot row binds only the first* fields, while paired
     * rows also use the second* fields and adLayout.
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        public ImageView firstPreview;
        public TextView firstTitle;
        public TextView firstTime;
        public TextView firstViews;
        public CardView firstBlock;


        public ImageView secondPreview;
        public TextView secondTitle;
        public TextView secondTime;
        public TextView secondViews;
        public CardView secondBlock;

        public LinearLayout adLayout;

        public NewsViewHolder(View itemView) {
            super(itemView);
            firstPreview = itemView.findViewById(R.id.preview1);
            firstTitle = itemView.findViewById(R.id.title1);
            firstTime = itemView.findViewById(R.id.time1);
            firstViews = itemView.findViewById(R.id.view1);
            firstBlock = itemView.findViewById(R.id.newsBlock1);

            secondPreview = itemView.findViewById(R.id.preview2);
            secondTitle = itemView.findViewById(R.id.title2);
            secondTime = itemView.findViewById(R.id.time2);
            secondViews = itemView.findViewById(R.id.view2);
            secondBlock = itemView.findViewById(R.id.newsBlock2);

            adLayout = (LinearLayout) itemView.findViewById(R.id.adLayout);
        }
    }

    NewsAdapter adapter;

    private TextView tvTitle;
    private List<BannerAdLoader> adItems;
    /**
     * -1 means no group was passed in, and onCreate finishes in that case.
     */
    private int newsPos = -1;

    /**
     * Position 0 shows hotItem. Any later position p shows items[2(p-1)] and, when it exists,
     * items[2(p-1)+1].
     */
    public class NewsAdapter extends RecyclerView.Adapter {

        private List<NewsItem> items = new ArrayList<>();

        private NewsItem hotItem = null;

        public NewsAdapter(Context context) {
        }

        @Override
        public int getItemCount() {
            // Paired rows are the remaining items divided by two and rounded up, plus one row for
            // the hot item. Example: 7 remaining items give 3 + 1 + 1 = 5 rows.
            return items.size() / 2 + (items.size() % 2 == 0 ? 0 : 1) + (hotItem != null ? 1 : 0);
        }

        public void setItems(List<NewsItem> items) {
            // The first element is removed from a copy, so the caller's list (the cached group)
            // keeps it for the next visit.
            hotItem = items.size() > 0 ? items.get(0) : null;
            items = new ArrayList<>(items);
            items.remove(0);

            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning 1 only for position 0 makes onCreateViewHolder inflate the hot layout for
            // the first row and the paired layout for all others.
            return position == 0 ? 1 : 0;
        }

        @Override
        public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 1 ? R.layout.recycler_item_hot_news : R.layout.recycler_item_news, parent, false);
            return new NewsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;

            // row 0 is the hot item, every later row shows two items
            int row = position - 1;
            int index = row * 2;

            // At position 0 the computed index is -2, but it is never used because hotItem is
            // taken instead.
            final NewsItem item = position == 0 ? hotItem : items.get(index);

            newsHolder.firstTitle.setText(item.getTitle());
            newsHolder.firstTime.setText(AppUtils.formatDateTime(item.getTime()));
            newsHolder.firstViews.setText(String.valueOf(item.getViewCount() + item.getExtraViewCount()));
            Glide.with(getApplicationContext()).load(item.getImageUrl()).into(newsHolder.firstPreview);

            newsHolder.firstBlock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("link", item.getLink());
                    startActivity(intent);
                }
            });

            // The second slot is made VISIBLE explicitly because a recycled holder may have been
            // hidden before. An odd item count leaves the last row's second slot INVISIBLE, which
            // keeps its space in the layout.
            if (position > 0) {
                if (index + 1 < items.size()) {
                    final NewsItem item2 = items.get(index + 1);
                    newsHolder.secondTitle.setText(item2.getTitle());
                    newsHolder.secondTime.setText(AppUtils.formatDateTime(item2.getTime()));
                    newsHolder.secondViews.setText(String.valueOf(item2.getViewCount() + item2.getExtraViewCount()));
                    Glide.with(getApplicationContext()).load(item2.getImageUrl()).into(newsHolder.secondPreview);

                    newsHolder.secondBlock.setVisibility(View.VISIBLE);
                    newsHolder.secondBlock.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(NewsActivity.this, WebViewActivity.class);
                            intent.putExtra("id", item2.getId());
                            intent.putExtra("link", item2.getLink());
                            startActivity(intent);
                        }
                    });
                } else {
                    newsHolder.secondBlock.setVisibility(View.INVISIBLE);
                }


                // Users with access, or the first launch, skip ad handling entirely, so adLayout
                // stays as it was inflated or last bound.
                if (!BillingManager.getInstance().hasAccess() && !InterstitialAdManager.getInstance().isFirstLaunch()) {
                    int itemCount = getItemCount();

                    // an ad follows every third row and the last row
                    boolean hasAd = row % 3 == 0 || position == itemCount - 1;

                    ViewGroup layout = newsHolder.adLayout;
                    if (hasAd) {
                        // The last row always takes the last loader, and other ad rows take row /
                        // 3. Example: 7 remaining items give rows 0 to 3 and 2 loaders. Row 0 uses
                        // loader 0, and row 3, the last, uses loader 1.
                        int adIndex = position == itemCount - 1 ? adItems.size() - 1 : row / 3;

                        BannerAdLoader adView = adItems.get(adIndex);
                        if (layout.getChildCount() > 0) {
                            layout.removeAllViews();
                        }

                        // A view can have only one parent, so the loader's view is detached from
                        // whatever row held it before being added here.
                        if (adView.getDisplayView().getParent() != null) {
                            ((ViewGroup) adView.getDisplayView().getParent()).removeView(adView.getDisplayView());
                        }

                        layout.addView(adView.getDisplayView());

                        // The layout becomes visible only when the loader reports its ad as shown.
                        // Otherwise execution falls through to GONE, which leaves the view
                        // attached but hidden.
                        if (adView.isShown()) {
                            layout.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    layout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Creates ad loaders up to count and also shows the interstitial. Users with access get
     * neither.
     */
    private void ensureAdItems(int count) {
        if (BillingManager.getInstance().hasAccess()) {
            return;
        }
        InterstitialAdManager.getInstance().showAdIfDue(this);
        // On the first call the loop starts at 0 and creates exactly count loaders. Once loaders
        // exist it restarts at size - 1, so it appends count - size + 1 of them. Example: 2
        // existing and count 2 add one more.
        int start = adItems.size() > 0 ? adItems.size() - 1 : 0;
        for (int i = start; i < count; i++) {
            int type = 1;
            // The first loader is always type 1. Later ones become type 2 when randomInt returns
            // more than 5.
            if (i > 0 && AppUtils.randomInt(0, 10) > 5) {
                type = 2;
            }
            BannerAdLoader adItem = new BannerAdLoader(this, type);

            adItems.add(adItem);
        }
    }

    public void loadNews() {
        // productGroups is indexed by newsPos. An empty group creates no ads and leaves the
        // adapter empty, which also keeps setItems from removing from an empty list.
        List<NewsItem> list = BillingPrefs.productGroups.get(newsPos);
        if (list.size() > 0) {
            // lastRow is the last paired row index and adRows is the number of ad rows. For example, 8 items
            // leave 7 after the hot item, giving 4 rows, so lastRow = 3. Then adRows = 1 + 1 + 0 = 2 ads, on
            // row 0 and on the last row.
            int lastRow = (list.size() - 1) / 2 + ((list.size() - 1) % 2 == 0 ? 0 : 1) - 1;
            int adRows = lastRow / 3 + 1 + (lastRow % 3 == 0 ? 0 : 1);
            // Loaders are created before setItems, because the binds triggered by
            // notifyDataSetChanged read adItems by index.
            ensureAdItems(adRows);
            adapter.setItems(list);
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar tb = findViewById(R.id.toolbar);

        // adItems has to exist before loadNews runs, because ensureAdItems appends to it.
        adItems = new ArrayList<>();
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new NewsAdapter(getApplicationContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        if (getIntent() != null) {
            newsPos = getIntent().getIntExtra("news_pos", -1);

            tvTitle.setText(getIntent().getStringExtra("title"));
        }
        // Without a group index there is nothing to show, so the activity closes before any
        // loading.
        if (newsPos < 0) {
            finish();
            return;
        }

        loadNews();
    }
}
