/*
 * Lets the user pick outfits by drilling down from a top category to a subcategory, then returns
 * the chosen outfit ids to the calling activity. Root categories from ClosetStore fill the
 * horizontal category list. The selected category's children fill the subcategory list, and the
 * selected subcategory's outfits fill the vertical outfit list. The category adapters report
 * selection changes through the two listener callbacks, and each callback reloads the levels below
 * it, so a change cascades downward.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ads.InterstitialAdManager;
import app.billing.ClosetStore;
import app.closet.adapter.CategoryListAdapter;
import app.closet.adapter.OutfitAdapter;
import app.closet.adapter.OutfitCategoryAdapter;
import app.model.Anchor;
import app.model.Outfit;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class OutfitSelectionActivity extends AppCompatActivity implements CategoryListAdapter.SelectionListener, OutfitCategoryAdapter.OutfitCategoryChangeListener {
    ImageButton nextButton;
    RecyclerView categoryRecycler;
    RecyclerView subcategoryRecycler;
    TextView messageView;

    /**
     * One adapter per list; the two category adapters call back into this activity through the
     * listener interfaces it implements.
     */
    CategoryListAdapter     categoryAdapter;
    OutfitCategoryAdapter   subcategoryAdapter;
    OutfitAdapter           outfitAdapter;

    /**
     * Refreshes the outfit list from the subcategory adapter's current selection and shows the
     * message view whenever the resulting list is empty.
     */
    private void loadOutfits(){
        Anchor subCat = subcategoryAdapter.getSelectedCategory();
        if (subCat == null) {
            // a category without subcategories has no outfits to list
            outfitAdapter.setOutfits(new ArrayList<Outfit>());
            messageView.setVisibility(View.VISIBLE);
            return;
        }
        // Outfits are looked up by the subcategory's id, not the top category's id.
        List<Outfit> outfits = ClosetStore.getInstance().getOutfitsByCategory(getApplicationContext(), subCat.getId());

        if (outfits.size() == 0) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        outfitAdapter.setOutfits(outfits);
    }

    /**
     * Fills the subcategory list with the children of the selected top category and passes the
     * parent id along with them. It then refreshes the outfits for whichever subcategory the
     * adapter now reports as selected. It does nothing when no top category is selected.
     */
    private void loadSubcategories(){
        if (categoryAdapter.getSelectedCategory() == null) {
            return;
        }

        List<Anchor> subcats = ClosetStore.getInstance().getAnchorsByParent(getApplicationContext(), categoryAdapter.getSelectedCategory().getId());
        subcategoryAdapter.setCategories(subcats, categoryAdapter.getSelectedCategory().getId());
        loadOutfits();
    }

    private void loadCategories(){
        List<Anchor> cats = ClosetStore.getInstance().getRootAnchors(getApplicationContext());
        categoryAdapter.setCategories(cats);
        loadSubcategories();
        // When no category is selected, loadSubcategories returns before it reaches loadOutfits,
        // so this call still sets the outfit list and the message view.
        loadOutfits();
    }

    /**
     * Called by the category adapter; when updateUI is true the list scrolls to the selected
     * position before the lower levels reload.
     */
    @Override
    public void onSelectionChanged(boolean updateUI) {
        if (updateUI) {
            categoryRecycler.scrollToPosition(categoryAdapter.getSelectedPosition());
        }
        loadSubcategories();
    }

    /**
     * Called by the subcategory adapter; only the outfit list below it needs reloading.
     */
    @Override
    public void onOutfitCategoriesChanged(boolean updateUI) {
        if (updateUI) {
            subcategoryRecycler.scrollToPosition(subcategoryAdapter.getSelectedPosition());
        }
        loadOutfits();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outfit_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        messageView = findViewById(R.id.msgTV);
        nextButton = findViewById(R.id.nextBtn);
        RecyclerView outfitRecycler = findViewById(R.id.recyclerView);
        categoryRecycler = findViewById(R.id.catRecycler);
        subcategoryRecycler = findViewById(R.id.subcatRecycler);

        outfitAdapter = new OutfitAdapter(this, null, true, false);
        outfitRecycler.setAdapter(outfitAdapter);
        outfitRecycler.setLayoutManager(new LinearLayoutManager(this));

        categoryAdapter = new CategoryListAdapter(this, this, false);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        subcategoryAdapter = new OutfitCategoryAdapter(this, this, false);
        subcategoryRecycler.setAdapter(subcategoryAdapter);
        subcategoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Runs only after all three adapters exist, because the load methods use every one of
        // them.
        loadCategories();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Returns the adapter's selected outfit ids under "selected_outfits" with
                // RESULT_OK; leaving through the toolbar's navigation button finishes without
                // setting a result.
                intent.putIntegerArrayListExtra("selected_outfits", outfitAdapter.getSelectedIds());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        InterstitialAdManager.getInstance().showAdIfDue(this);
    }
}
