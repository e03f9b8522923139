/*
 * Shows one RecyclerView row per OutfitInfo with its image, name, brand, price and category path.
 * Every row uses the same layout; each bind looks up the item's subcategory, that subcategory's
 * parent frame and its brand in ClosetStore, then fills the views cached by a ClothViewHolder.
 * setItems replaces the whole list and redraws every row.
 */
package app.closet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.AppUtils;
import app.billing.BillingPrefs;
import app.billing.ClosetStore;
import app.model.Category;
import app.model.Frame;
import app.model.OutfitInfo;

import com.bumptech.glide.Glide;
import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for displaying selected clothes to use in adding to outfit
 */
public class OutfitClothAdapter extends RecyclerView.Adapter {

    /**
     * Empty until setItems is called, so the list starts with no rows.
     */
    private List<OutfitInfo> items = new ArrayList<>();
    private Activity activity;
    public OutfitClothAdapter (Activity activity, ClothSelectionListener listener){
        super();
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<OutfitInfo> items) {
        // Keeps the caller's list object itself, so later edits to it appear on the next redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type for every row.
        return 0;
    }

    @Override
    public OutfitClothAdapter.ClothViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with the parent for layout params but not attached; RecyclerView attaches it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_outfit_cloth_item, parent, false);
        return new OutfitClothAdapter.ClothViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ClothViewHolder vHolder = (ClothViewHolder) holder;
        OutfitInfo cloth = items.get(position);
        // The subcategory frame must be fetched first, because the parent frame is looked up by the
        // value of the subcategory's getParentId().
        Frame subcategory = ClosetStore.getInstance().getFrame(activity.getApplicationContext(), cloth.getCategoryId());
        Frame parent = ClosetStore.getInstance().getFrame(activity.getApplicationContext(), subcategory.getParentId());
        Category cat = ClosetStore.getInstance().getCategory(activity.getApplicationContext(), cloth.getBrandId());
        // A brand id with no category falls back to BillingPrefs.brandConfig for the brand name.
        if (cat == null){
            cat = BillingPrefs.brandConfig;
        }
        vHolder.nameText.setText(cloth.getName());
        vHolder.brandText.setText(cat.getName());
        // Two decimals in the default locale: 12.5 becomes "12.50", then a space and the currency
        // from AppUtils.
        vHolder.priceText.setText(String.format("%.2f", cloth.getPrice()) + " " + AppUtils.getCurrency(activity.getApplicationContext()));
        // Shown as "parent > subcategory" from the two frames' paths.
        vHolder.categoryText.setText(parent.getName() + " > " + subcategory.getName());
        // Glide loads the file resolved from cloth.getImage() into the row's image view
        // asynchronously.
        Glide.with(activity.getApplicationContext()).load(AppUtils.resolvePictureFile(activity.getApplicationContext(), cloth.getImage())).into(vHolder.imageView);
    }

    /**
     * Finds the five row views once per inflated layout so that each bind reuses them.
     */
    class ClothViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView nameText, categoryText, priceText, brandText;

        public ClothViewHolder(View v) {
            super(v);
            imageView = (ImageView) v.findViewById(R.id.imageView);
            nameText = (TextView) v.findViewById(R.id.nameTV);
            categoryText = (TextView) v.findViewById(R.id.catTV);
            priceText = (TextView) v.findViewById(R.id.priceTV);
            brandText = (TextView) v.findViewById(R.id.brandTV);
        }
    }

    public interface ClothSelectionListener{
    }
}
