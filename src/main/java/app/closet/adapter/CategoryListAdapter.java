/*
 * RecyclerView adapter over the top-level Anchor entries from ClosetStore: an optional add cell at
 * position 0, then one row per anchor, with selectedPosition counted in adapter positions. A tap
 * on a row selects it and notifies the SelectionListener with internal false. A ClothTypeDialog,
 * opened from the add cell or from the selected row's edit button, calls back with a saved id, and
 * reloadCategories then refetches the root anchors, selects that id and notifies the listener with
 * internal true.
 */
package app.closet.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.model.Anchor;
import app.ui.dialog.ClothTypeDialog;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter {
    private List<Anchor> categories = new ArrayList<>();
    private Activity activity;
    SelectionListener listener;
    private boolean hasAddButton;
    private int selectedPosition;

    public CategoryListAdapter(Activity activity, SelectionListener listener, boolean hasAddButton) {
        this.activity = activity;
        this.listener = listener;
        this.hasAddButton = hasAddButton;
        // With an add cell the first anchor is at position 1, so that is the initial selection.
        this.selectedPosition = hasAddButton ? 1 : 0;
    }

    /**
     * index is matched against each anchor's getId(), not used as a list index; e.g. with the add
     * cell and ids 3, 7, 8, index 8 sits at list index 2 and selects position 3. -1 selects the
     * first anchor, and an id not found keeps the previous selection.
     */
    private void reloadCategories(int index) {
        categories = ClosetStore.getInstance().getRootAnchors(activity.getApplicationContext());

        if (index != -1) {
            for (int j = 0; j < categories.size(); j++) {
                if (categories.get(j).getId() == index) {
                    selectedPosition = j + (hasAddButton ? 1 : 0);
                    break;
                }
            }
        } else {
            selectedPosition = hasAddButton ? 1 : 0;
        }

        notifyDataSetChanged();

        listener.onSelectionChanged(true);
    }

    @Override
    public int getItemCount() {
        return categories.size() + (hasAddButton ? 1 : 0);
    }

    public void setCategories(List<Anchor> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 inflates the add-cell layout and type 0 the row layout.
        return hasAddButton && position == 0 ? 1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType == 1 ? R.layout.recycler_main_item_add_cat_cloth : R.layout.recycler_main_item_cat_cloth, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // The add cell binds nothing but its edit button, which opens a ClothTypeDialog with 0 as
        // its second argument.
        if (position == 0 && hasAddButton) {
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClothTypeDialog dialog = new ClothTypeDialog(activity, 0, new ClothTypeDialog.ClothTypeSaveListener() {
                        @Override
                        public void onSaved(int catId) {
                            reloadCategories(catId);
                        }
                    });
                    dialog.show();
                }
            });
            return;
        }

        // Adapter position minus the add-cell offset; with the add cell, position 0 never reaches
        // here, so the index is never -1.
        final Anchor anchor = categories.get(position - (hasAddButton ? 1 : 0));

        // Selected and unselected rows differ only in these RGB triples for fill and stroke, plus
        // the scale set below.
        int bgRed = position == selectedPosition ? 117 : 152;
        int bgGreen = position == selectedPosition ? 209 : 222;
        int bgBlue = position == selectedPosition ? 225 : 234;

        int bgColor = Color.rgb(bgRed, bgGreen, bgBlue);

        int strokeRed = position == selectedPosition ? 88 : 136;
        int strokeGreen = position == selectedPosition ? 198 : 218;
        int strokeBlue = position == selectedPosition ? 217 : 232;

        int strokeColor = Color.rgb(strokeRed, strokeGreen, strokeBlue);

        int radius = (int) AppUtils.dpToPx(16f, activity.getApplicationContext());
        int strokeWidth = (int) AppUtils.dpToPx(1f, activity.getApplicationContext());

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bgColor);
        gd.setCornerRadius(radius);
        gd.setStroke(strokeWidth, strokeColor);
        // A fresh GradientDrawable per bind keeps each row's colors independent.
        viewHolder.root.setBackgroundDrawable(gd);

        viewHolder.nameText.setText(anchor.getName());

        if (position == selectedPosition) {
            if (hasAddButton) {
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog edits this anchor and is told whether more than one anchor
                        // exists.
                        ClothTypeDialog dialog = new ClothTypeDialog(activity, anchor, categories.size() > 1, new ClothTypeDialog.ClothTypeSaveListener() {
                            @Override
                            public void onSaved(int catId) {
                                reloadCategories(catId);
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // Without the add cell the edit button stays hidden even on the selected row.
                viewHolder.editButton.setVisibility(View.GONE);
            }
            viewHolder.root.setScaleX(1.1f);
            viewHolder.root.setScaleY(1.1f);

        } else {
            // Recycled holders keep earlier visibility and scale, so unselected rows must reset
            // both.
            viewHolder.editButton.setVisibility(View.GONE);
            viewHolder.root.setScaleX(1.0f);
            viewHolder.root.setScaleY(1.0f);
        }

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound, then rebinds all rows so the
                // highlight moves.
                selectedPosition = position;
                listener.onSelectionChanged(false);
                notifyDataSetChanged();
            }
        });
    }

    public Anchor getSelectedCategory() {
        if (categories.size() == 0) {
            return null;
        }

        // null only for an empty list; otherwise the selected adapter position is mapped back to a
        // list index.
        return categories.get(selectedPosition - (hasAddButton ? 1 : 0));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameText;
        public ImageButton editButton;

        public ViewHolder(View view) {
            super(view);
            this.root = view;
            this.nameText = (TextView) view.findViewById(R.id.nameTV);
            this.editButton = (ImageButton) view.findViewById(R.id.editBtn);
        }
    }

    public interface SelectionListener {
        void onSelectionChanged(boolean internal);
    }
}
