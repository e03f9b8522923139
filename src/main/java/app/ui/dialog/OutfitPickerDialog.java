/*
 * Lets the user pick a root Anchor and one of its child Anchors from two horizontal lists, then
 * passes both to an OutfitPickListener and closes. onCreate creates both adapters, wires the close
 * and next buttons, and calls loadOutfits last. loadOutfits fills the top list from ClosetStore's
 * root anchors, and the lower list with the children of the top list's current selection. A
 * selection change in the top list, reported through onSelectionChanged, reloads the lower list.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import app.billing.ClosetStore;
import app.closet.adapter.CategoryListAdapter;
import app.closet.adapter.OutfitCategoryAdapter;
import app.model.Anchor;

import com.daldero.closet_outfit.R;

import java.util.List;

public class OutfitPickerDialog extends Dialog implements CategoryListAdapter.SelectionListener, OutfitCategoryAdapter.OutfitCategoryChangeListener{

    Activity activity;

    RecyclerView outfitRecycler;
    RecyclerView subOutfitRecycler;
    ImageButton closeButton;
    ImageButton nextButton;

    CategoryListAdapter outfitAdapter;
    OutfitCategoryAdapter subOutfitAdapter;

    OutfitPickListener listener;
    public interface OutfitPickListener {
        /**
         * outfit can be null when no outfit category is selected. Neither argument is checked
         * before delivery.
         */
        void onSelected(Anchor outfit, Anchor suboutfit);
    }

    public OutfitPickerDialog(Activity activity, OutfitPickListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    private void updateButtons() {
    }

    /**
     * Looks up children in ClosetStore by the selected anchor's id, and passes that same id to the
     * lower adapter as the parent of the new list. When nothing is selected above, the lower list
     * is left as it was.
     */
    private void loadSuboutfits()
    {
        if (outfitAdapter.getSelectedCategory() != null) {
            List<Anchor> subcategories = ClosetStore.getInstance().getAnchorsByParent(activity.getApplicationContext(), outfitAdapter.getSelectedCategory().getId());
            subOutfitAdapter.setCategories(subcategories, outfitAdapter.getSelectedCategory().getId());
            updateButtons();
        }
    }

    private void loadOutfits() {
        List<Anchor> categories = ClosetStore.getInstance().getRootAnchors(activity.getApplicationContext());
        outfitAdapter.setCategories(categories);

        loadSuboutfits();

        updateButtons();
    }

    /**
     * An edited change scrolls the top list to the selected position, and then its children are
     * reloaded.
     */
    @Override
    public void onSelectionChanged(boolean edited) {
        if (edited) {
            outfitRecycler.scrollToPosition(outfitAdapter.getSelectedPosition());
        }
        loadSuboutfits();
    }

    /**
     * Changes in the lower list only scroll it into view when edited. They never reload or touch
     * the top list.
     */
    @Override
    public void onOutfitCategoriesChanged(boolean edited) {
        if (edited) {
            subOutfitRecycler.scrollToPosition(subOutfitAdapter.getSelectedPosition());
        }
        updateButtons();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_cat_outfit);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        outfitRecycler = (RecyclerView) findViewById(R.id.catRecycler);
        subOutfitRecycler = (RecyclerView) findViewById(R.id.subcatRecycler);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);

        // Both adapters are created before loadOutfits runs at the end of onCreate, since loading
        // reads and fills both of them.
        outfitAdapter = new CategoryListAdapter(activity, this, false);
        outfitRecycler.setAdapter(outfitAdapter);
        outfitRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        subOutfitAdapter = new OutfitCategoryAdapter(activity, this, false);
        subOutfitRecycler.setAdapter(subOutfitAdapter);
        subOutfitRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OutfitPickerDialog.this.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog forwards whatever each adapter currently reports and closes once the
                // listener returns.
                Anchor outfit = outfitAdapter.getSelectedCategory(), suboutfit = subOutfitAdapter.getSelectedCategory();

                listener.onSelected(outfit, suboutfit);

                OutfitPickerDialog.this.dismiss();
            }
        });

        loadOutfits();
    }
}
