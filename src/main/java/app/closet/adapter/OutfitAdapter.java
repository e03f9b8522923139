/*
 * Binds each outfit to a row with its thumbnail, which Glide loads from the pictures folder, and
 * its price followed by the device currency. Flags set at construction fix the row shape. With
 * selectable, a check box shows and taps toggle the outfit's id in selectedIds. With removable, a
 * remove button shows and its tap goes to the listener. The listener gets plain taps only when the
 * list is not selectable.
 */
package app.closet.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.billing.AppUtils;
import app.model.Outfit;

import com.bumptech.glide.Glide;
import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists outfits by their composite image and total price. A selectable list toggles the tapped
 * outfit in the selection instead of reporting the click; a removable list shows a remove button
 * on every row.
 */
public class OutfitAdapter extends RecyclerView.Adapter<OutfitAdapter.ViewHolder> {

    public interface OutfitClickListener {
        void onOutfitClicked(Outfit outfit);

        void onOutfitRemoveClicked(Outfit outfit);
    }

    private List<Outfit> outfits = new ArrayList<>();
    // Ids in the order they were picked. They stay picked when another list is shown.
    private ArrayList<Integer> selectedIds = new ArrayList<>();
    private Activity activity;
    private OutfitClickListener listener;
    private boolean selectable;
    private boolean removable;

    /**
     * The selectable and removable flags are fixed for the adapter's life; only the outfit list
     * and the picks change.
     */
    public OutfitAdapter(Activity activity, OutfitClickListener listener, boolean selectable, boolean removable) {
        this.activity = activity;
        this.listener = listener;
        this.selectable = selectable;
        this.removable = removable;
    }

    /**
     * Keeps the given list itself, not a copy, and redraws every row.
     */
    public void setOutfits(List<Outfit> outfits) {
        this.outfits = outfits;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so picks made after this call show up in it.
     */
    public ArrayList<Integer> getSelectedIds() {
        return selectedIds;
    }

    @Override
    public int getItemCount() {
        return outfits.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_outfit_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Outfit outfit = outfits.get(position);

        Glide.with(activity.getApplicationContext())
                .load(AppUtils.resolvePictureFile(activity.getApplicationContext(), outfit.getThumb()))
                .into(holder.imageView);
        // Formats two decimals in the default locale, then adds the symbol; e.g. 12.5 on an en_US
        // device gives "12.50 $".
        holder.priceText.setText(String.format("%.2f", outfit.getPrice()) + " " + AppUtils.getCurrency(activity.getApplicationContext()));

        holder.selectBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        // The checked state is set even when the box is hidden, so a recycled row never keeps
        // another outfit's check.
        holder.selectBox.setChecked(selectedIds.contains(outfit.getId()));
        holder.removeButton.setVisibility(removable ? View.VISIBLE : View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectable) {
                    // Boxed so that remove(Object) drops the id by value and returns false when it
                    // was not picked, which is the cue to add it. An int would call remove(int)
                    // and drop by index.
                    Integer id = outfit.getId();
                    if (!selectedIds.remove(id)) {
                        selectedIds.add(id);
                    }
                    // Only this row's box is updated, without notifying the adapter, since the
                    // pick shows only in this row.
                    holder.selectBox.setChecked(selectedIds.contains(id));
                } else {
                    listener.onOutfitClicked(outfit);
                }
            }
        });

        // Set on every row; when the list is not removable the button is only hidden.
        holder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onOutfitRemoveClicked(outfit);
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView priceText;
        CheckBox selectBox;
        ImageButton removeButton;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            priceText = (TextView) view.findViewById(R.id.priceTV);
            selectBox = (CheckBox) view.findViewById(R.id.selectCB);
            removeButton = (ImageButton) view.findViewById(R.id.removeBtn);
        }
    }
}
