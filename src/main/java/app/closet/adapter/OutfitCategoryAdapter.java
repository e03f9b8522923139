/*
 * Shows the outfit subcategories of one parent as tappable cells, optionally led by an add cell,
 * and keeps one of them selected. A tap moves selectedPosition and tells the listener with scroll
 * false. A save or delete in ClothTypeDialog ends in reloadCategories, which reads the parent's
 * subcategories from ClosetStore again, reselects one and tells the listener with scroll true.
 * getSelectedCategory and getSelectedPosition expose the current choice.
 */
package app.closet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.billing.ClosetStore;
import app.model.Anchor;
import app.ui.dialog.ClothTypeDialog;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The outfit subcategories of one parent category. With hasAddButton, position 0 is the add cell
 * and subcategory i sits at i + 1; selectedPosition always holds an adapter position.
 */
public class OutfitCategoryAdapter extends RecyclerView.Adapter<OutfitCategoryAdapter.ViewHolder> {

    public interface OutfitCategoryChangeListener {
        void onOutfitCategoriesChanged(boolean scroll);
    }

    private List<Anchor> categories = new ArrayList<>();
    private Activity activity;
    private OutfitCategoryChangeListener listener;
    private boolean hasAddButton;
    private int parentId = 0;
    private int selectedPosition;

    public OutfitCategoryAdapter(Activity activity, OutfitCategoryChangeListener listener, boolean hasAddButton) {
        this.activity = activity;
        this.listener = listener;
        this.hasAddButton = hasAddButton;
        // Starts on the first subcategory's position before any list is set.
        this.selectedPosition = firstPosition();
    }

    /**
     * The offset between list index and adapter position: 1 with the add cell, else 0.
     */
    private int firstPosition() {
        return hasAddButton ? 1 : 0;
    }

    /**
     * The subcategories of parentId; the first of them starts selected.
     */
    public void setCategories(List<Anchor> categories, int parentId) {
        this.categories = categories;
        this.parentId = parentId;
        // Reset on every call, even for the same parent, so an earlier pick never carries over.
        selectedPosition = firstPosition();
        notifyDataSetChanged();
    }

    /**
     * Reads the parent's subcategories again after the dialog saved one (its id) or deleted one
     * (-1), and selects the saved one, or else the first.
     */
    private void reloadCategories(int catId) {
        categories = ClosetStore.getInstance().getAnchorsByParent(activity.getApplicationContext(), parentId);
        selectedPosition = firstPosition();
        // There is no break, so if an id appears twice the last match wins. -1 or an unknown id
        // matches nothing and leaves the first subcategory selected. E.g. with the add cell, a
        // saved id found at index 2 gives position 3.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == catId) {
                selectedPosition = i + firstPosition();
            }
        }
        notifyDataSetChanged();
        // Passes scroll true, unlike a tap, which passes false.
        listener.onOutfitCategoriesChanged(true);
    }

    public Anchor getSelectedCategory() {
        // An empty list returns null; with the add cell, selectedPosition is then 1 and would
        // point past the list. Otherwise, position 3 with the add cell maps to index 2.
        if (categories.size() == 0) {
            return null;
        }
        return categories.get(selectedPosition - firstPosition());
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return categories.size() + firstPosition();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the add cell and type 0 a subcategory; onCreateViewHolder picks the layout by
        // it.
        return hasAddButton && position == 0 ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 1 ? R.layout.recycler_main_item_add_cat_cloth : R.layout.recycler_main_item_cat_cloth, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // One listener per bind is shared by the add and edit buttons, so a save in either dialog
        // ends in reloadCategories.
        final ClothTypeDialog.ClothTypeSaveListener saveListener = new ClothTypeDialog.ClothTypeSaveListener() {
            @Override
            public void onSaved(int anchorId) {
                reloadCategories(anchorId);
            }
        };

        if (getItemViewType(position) == 1) {
            // The add cell adds a subcategory under the current parent.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ClothTypeDialog(activity, parentId, saveListener).show();
                }
            });
            return;
        }

        final Anchor anchor = categories.get(position - firstPosition());
        boolean selected = position == selectedPosition;

        holder.nameText.setText(anchor.getName());
        holder.root.setBackgroundResource(selected ? R.drawable.outfit_subcat_selected_bg : R.drawable.outfit_subcat_bg);
        // Scale and background are set both ways on each bind, so a recycled cell drops the
        // enlarged look.
        holder.root.setScaleX(selected ? 1.1f : 1.0f);
        holder.root.setScaleY(selected ? 1.1f : 1.0f);
        // Only the selected subcategory of an editable list can be renamed, moved or deleted.
        holder.editButton.setVisibility(selected && hasAddButton ? View.VISIBLE : View.GONE);
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the anchor along with whether more than one subcategory exists.
                new ClothTypeDialog(activity, anchor, categories.size() > 1, saveListener).show();
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedPosition changes before the listener is told, so getSelectedCategory
                // already returns the tapped subcategory; the rebind comes after.
                selectedPosition = position;
                listener.onOutfitCategoriesChanged(false);
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView nameText;
        ImageButton editButton;

        ViewHolder(View view) {
            super(view);
            root = view;
            nameText = (TextView) view.findViewById(R.id.nameTV);
            editButton = (ImageButton) view.findViewById(R.id.editBtn);
        }
    }
}
