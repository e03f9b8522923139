/*
 * Feeds a RecyclerView with the top-level Frame categories from ClosetStore, optionally preceded
 * at position 0 by an add cell, and tracks one selected row. selectedPosition is an adapter
 * position, so with the add cell it is one more than the list index, and binding and
 * getSelectedCategory subtract that offset. Tapping a row moves the selection and reports internal
 * false to the SelectionListener; saving in a CatClothDialog, opened from the add cell or the
 * selected row's edit button, reloads through loadCategories, reselects the saved id and reports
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
import app.model.Frame;
import app.ui.dialog.CatClothDialog;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so until setCategories or a reload runs the adapter shows only the add cell,
     * if any.
     */
    private List<Frame> categories = new ArrayList<>();
    Activity activity;
    SelectionListener listener;
    boolean hasAddButton;
    int selectedPosition;

    public CategoryAdapter(Activity activity, SelectionListener listener, boolean hasAddButton) {
        this.activity = activity;
        this.listener = listener;
        this.hasAddButton = hasAddButton;
        // Preselects the first category, which sits after the add cell when there is one.
        this.selectedPosition = hasAddButton ? 1 : 0;
    }

    /**
     * For example with the add cell and ids 5 and 9, catId 9 is at index 1 and selectedPosition
     * becomes 2; -1 selects the first category and an unknown id keeps the old selection.
     */
    private void reloadCategories(int catId) {
        categories = loadCategories();

        if (catId != -1) {
            for (int j = 0; j < categories.size(); j++) {
                if (categories.get(j).getId() == catId) {
                    selectedPosition = j + (hasAddButton ? 1 : 0);
                    break;
                }
            }
        } else {
            selectedPosition = hasAddButton ? 1 : 0;
        }

        notifyDataSetChanged();

        // internal true marks a selection made by this reload rather than by a tap.
        listener.onSelectionChanged(true);
    }

    /**
     * The rows this adapter lists: the top categories.
     */
    List<Frame> loadCategories() {
        return ClosetStore.getInstance().getRootFrames(activity.getApplicationContext());
    }

    /**
     * Parent id given to a category added from the add cell: 0 for a top category.
     */
    int getParentId() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return categories.size() + (hasAddButton ? 1 : 0);
    }

    public void setCategories(List<Frame> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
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
        final ViewHolder viewHolder = (ViewHolder) holder;

        // The add cell only gets a click handler on its edit button; the new category gets
        // getParentId() as parent, and the saved id is reselected by reloadCategories.
        if (position == 0 && hasAddButton) {
            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CatClothDialog dialog = new CatClothDialog(activity, getParentId(), new CatClothDialog.CatClothSaveListener() {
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

        // Position minus the add-cell offset gives the list index, e.g. position 1 maps to index 0
        // when the add cell exists.
        final Frame frame = categories.get(position - (hasAddButton ? 1 : 0));

        // The selected row gets one set of background and stroke RGB values and the others
        // another; only position == selectedPosition decides which.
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
        viewHolder.root.setBackgroundDrawable(gd);

        viewHolder.nameText.setText(frame.getName());

        if (position == selectedPosition) {
            if (hasAddButton) {
                viewHolder.editButton.setVisibility(View.VISIBLE);
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Edits the bound frame; categories.size() > 1 passes whether more than
                        // one category exists.
                        CatClothDialog dialog = new CatClothDialog(activity, frame, categories.size() > 1, new CatClothDialog.CatClothSaveListener() {
                            @Override
                            public void onSaved(int catId) {
                                reloadCategories(catId);
                            }
                        });
                        dialog.show();
                    }
                });
            }
            // The selected row is drawn at 110 percent; the else branch restores scale 1.0 because
            // recycled views keep the scale of their last binding.
            viewHolder.root.setScaleX(1.1f);
            viewHolder.root.setScaleY(1.1f);

        } else {
            viewHolder.editButton.setVisibility(View.GONE);
            viewHolder.root.setScaleX(1.0f);
            viewHolder.root.setScaleY(1.0f);
        }

        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the one captured at bind time; notifyDataSetChanged then rebinds
                // every row so the old and new selections both redraw.
                selectedPosition = position;
                listener.onSelectionChanged(false);
                notifyDataSetChanged();
            }
        });
    }

    public Frame getSelectedCategory() {
        if (categories.size() == 0) {
            return null;
        }

        // Subtracts the add-cell offset from the adapter position; returns null only when the list
        // is empty.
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
