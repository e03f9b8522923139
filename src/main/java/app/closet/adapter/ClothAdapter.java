/*
 * Binds each cloth of the current list to a row showing its name and its image, which Glide loads
 * from the pictures folder. The picks live in selectedIds, apart from the list, so setClothes
 * swaps the rows without touching them. In selection mode a tap edits that list and rebinds every
 * row so the check marks follow it; otherwise the tap goes to the listener.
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
import app.model.OutfitInfo;

import com.bumptech.glide.Glide;
import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Clothes of one subcategory, each with its image and name. A tap reports the cloth to the
 * listener, or, in selection mode, picks or unpicks it. Picks are kept by cloth id, so they
 * survive switching to another subcategory.
 */
public class ClothAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so getItemCount returns 0 before setClothes is first called.
     */
    private List<OutfitInfo> clothes = new ArrayList<>();
    private Activity activity;
    private OnClothClickListener listener;
    private boolean selectionMode;
    /**
     * Owned here and handed out as this same list by getSelectedIds, so callers see later picks,
     * and any change they make shows on the next bind.
     */
    private ArrayList<Integer> selectedIds = new ArrayList<>();

    public ClothAdapter(Activity activity, OnClothClickListener listener, boolean selectionMode) {
        this.activity = activity;
        this.listener = listener;
        this.selectionMode = selectionMode;
    }

    /**
     * Keeps the given list itself, not a copy; ids of clothes no longer listed stay in
     * selectedIds.
     */
    public void setClothes(List<OutfitInfo> clothes) {
        this.clothes = clothes;
        notifyDataSetChanged();
    }

    /**
     * Ids of the picked clothes in the order they were picked.
     */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return clothes.size();
    }

    @Override
    public ClothViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_cloth, parent, false);
        return new ClothViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClothViewHolder viewHolder = (ClothViewHolder) holder;
        final OutfitInfo cloth = clothes.get(position);

        viewHolder.nameText.setText(cloth.getName());
        // Only the file name of the stored image counts, so a full path saved earlier still
        // resolves into this install's pictures folder.
        Glide.with(activity).load(AppUtils.resolveFilePath(activity.getApplicationContext(), cloth.getImage())).into(viewHolder.imageView);

        // Set on every bind because rows are recycled; a reused view would otherwise keep the
        // previous cloth's check.
        viewHolder.checkView.setVisibility(selectionMode && selectedIds.contains(cloth.getId()) ? View.VISIBLE : View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    // Integer.valueOf makes remove() match by value, not by index.
                    if (selectedIds.contains(cloth.getId()))
                        selectedIds.remove(Integer.valueOf(cloth.getId()));
                    else
                        selectedIds.add(cloth.getId());
                    // Rebinds every row rather than only the tapped one; this also redraws the
                    // tapped row's check.
                    notifyDataSetChanged();
                } else {
                    listener.onClothClicked(cloth);
                }
            }
        });
    }

    class ClothViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageView checkView;
        public TextView nameText;

        public ClothViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            checkView = (ImageView) view.findViewById(R.id.checkIV);
            nameText = (TextView) view.findViewById(R.id.nameTV);
        }
    }

    public interface OnClothClickListener {
        void onClothClicked(OutfitInfo cloth);
    }
}
