/*
 * Lets the user pick clothes by walking a two-level category tree: a horizontal list of root
 * frames, a horizontal list of the selected root's child frames, and a vertical list of the
 * clothes in the selected child. Data flows top-down: loadCategories fills the roots and calls
 * loadSubcategories, which fills the children and calls refreshClothes. The two category adapters
 * report changes through onSelectionChanged and onClothCategoriesChanged, which re-run only the
 * stages below them. The next button returns the ids gathered by the clothes adapter under
 * "selected_clothes" with RESULT_OK.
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
import app.closet.adapter.CategoryAdapter;
import app.closet.adapter.ClothAdapter;
import app.closet.adapter.ClothCategoryAdapter;
import app.model.Frame;
import app.model.OutfitInfo;

import com.daldero.closet_outfit.R;

import java.util.List;

public class ClothSelectionActivity extends AppCompatActivity implements CategoryAdapter.SelectionListener, ClothCategoryAdapter.ClothCategoryChangeListener {

    ImageButton nextButton;
    TextView messageText;
    RecyclerView categoryList;
    RecyclerView subcategoryList;

    CategoryAdapter categoryAdapter;
    ClothCategoryAdapter subcategoryAdapter;
    ClothAdapter clothAdapter;

    /**
     * Reloads the clothes of the selected subcategory; it does nothing when no subcategory is
     * selected, leaving the list and message as they were.
     */
    private void refreshClothes() {
        Frame subCat = subcategoryAdapter.getSelectedCategory();

        if (subCat == null) {
            return;
        }

        // Load clothes of this category
        List<OutfitInfo> clothInfoList = ClosetStore.getInstance().getOutfitInfosByCategory(getApplicationContext(), subCat.getId());

        // The empty-category message is shown only when the subcategory holds no clothes, and
        // hidden again otherwise.
        if (clothInfoList.size() == 0) {
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }

        clothAdapter.setClothes(clothInfoList);
    }

    private void loadSubcategories() {

        if (categoryAdapter.getSelectedCategory() != null) {
            List<Frame> subCats = ClosetStore.getInstance().getFramesByParent(getApplicationContext(), categoryAdapter.getSelectedCategory().getId());
            // The parent id goes along with the child list so the adapter knows which root the
            // children belong to.
            subcategoryAdapter.setCategories(subCats, categoryAdapter.getSelectedCategory().getId());

            // Clothes are refreshed here so a root change also updates the bottom list.
            refreshClothes();
        }
    }

    private void loadCategories() {
        List<Frame> cats = ClosetStore.getInstance().getRootFrames(getApplicationContext());
        categoryAdapter.setCategories(cats);

        loadSubcategories();

        // Runs even when no root is selected and loadSubcategories skipped its own refresh; it
        // then returns early unless the subcategory adapter already has a selection.
        refreshClothes();
    }

    @Override
    public void onClothCategoriesChanged(boolean _scroll) {
        // The adapter decides through the flag whether the list should scroll to keep the selected
        // chip in view.
        if (_scroll) {
            subcategoryList.scrollToPosition(subcategoryAdapter.getSelectedPosition());
        }
        refreshClothes();
    }

    @Override
    public void onSelectionChanged(boolean _scroll) {
        if (_scroll) {
            categoryList.scrollToPosition(categoryAdapter.getSelectedPosition());
        }

        // A root change replaces the child list, which in turn refreshes the clothes.
        loadSubcategories();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloth_selection);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        messageText = (TextView) findViewById(R.id.msgTV);
        // The nextBtn view is kept in nextButton. Pressing it returns the selection.
        nextButton = (ImageButton) findViewById(R.id.nextBtn);
        RecyclerView clothesList = (RecyclerView) findViewById(R.id.recyclerView);
        categoryList = (RecyclerView) findViewById(R.id.catRecycler);
        subcategoryList = (RecyclerView) findViewById(R.id.subcatRecycler);

        clothAdapter = new ClothAdapter(this, null, true);
        clothesList.setAdapter(clothAdapter);
        clothesList.setLayoutManager(new LinearLayoutManager(this));

        categoryAdapter = new CategoryAdapter(this, this, false);
        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        subcategoryAdapter = new ClothCategoryAdapter(this, this, false);
        subcategoryList.setAdapter(subcategoryAdapter);
        subcategoryList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        // Runs after all three adapters exist, since the load chain writes into each of them.
        loadCategories();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent returnIntent = new Intent();
                // The ids go back under "selected_clothes", the key CreateOutfitActivity reads for
                // request code 1.
                returnIntent.putIntegerArrayListExtra("selected_clothes", clothAdapter.getSelectedIds());

                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });

        // Open ads
        InterstitialAdManager.getInstance().showAdIfDue(this);
    }
}
