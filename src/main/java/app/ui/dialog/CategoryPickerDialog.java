/*
 * Lets the user pick a root Frame and one of its child Frames from two horizontal lists, then
 * hands both to a CategorySelectListener. onCreate builds both adapters, wires the buttons and
 * calls loadCloths last. loadCloths fills the top list from ClosetStore's root frames, then fills
 * the lower list with the children of whatever the top adapter reports as selected. The adapters'
 * selection callbacks keep the lists in step: a change in the top list reloads the lower one.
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
import app.closet.adapter.CategoryAdapter;
import app.closet.adapter.ClothCategoryAdapter;
import app.model.Frame;

import com.daldero.closet_outfit.R;

import java.util.List;

public class CategoryPickerDialog extends Dialog implements CategoryAdapter.SelectionListener, ClothCategoryAdapter.ClothCategoryChangeListener {

    Activity activity;

    RecyclerView clothRecycler;
    RecyclerView subclothRecycler;
    ImageButton closeButton;
    ImageButton nextButton;

    CategoryAdapter clothAdapter;
    ClothCategoryAdapter subclothAdapter;

    CategorySelectListener listener;
    public interface CategorySelectListener {
        void onSelected(Frame cloth, Frame subcloth);
    }

    public CategoryPickerDialog(Activity activity, CategorySelectListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
    }

    private void updateButtons() {
    }

    /**
     * Reads the top adapter's selection twice: once for the ClosetStore query by its id, and once
     * to tell the lower adapter which parent the list belongs to. With no selection, the lower
     * list keeps whatever it showed before.
     */
    private void loadSubcloths()
    {
        if (clothAdapter.getSelectedCategory() != null) {
            List<Frame> subcategories = ClosetStore.getInstance().getFramesByParent(activity.getApplicationContext(), clothAdapter.getSelectedCategory().getId());
            subclothAdapter.setCategories(subcategories, clothAdapter.getSelectedCategory().getId());
            updateButtons();
        }
    }

    private void loadCloths() {
        List<Frame> categories = ClosetStore.getInstance().getRootFrames(activity.getApplicationContext());
        clothAdapter.setCategories(categories);

        loadSubcloths();

        updateButtons();
    }

    /**
     * When the adapter reports the change as edited, the top list scrolls so the selected item is
     * visible, and then its children are reloaded.
     */
    @Override
    public void onSelectionChanged(boolean edited) {
        if (edited) {
            clothRecycler.scrollToPosition(clothAdapter.getSelectedPosition());
        }
        loadSubcloths();
    }

    @Override
    public void onClothCategoriesChanged(boolean edited) {
        if (edited) {
            subclothRecycler.scrollToPosition(subclothAdapter.getSelectedPosition());
        }
        updateButtons();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_choose_cat_cloth);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        clothRecycler = (RecyclerView) findViewById(R.id.catRecycler);
        subclothRecycler = (RecyclerView) findViewById(R.id.subcatRecycler);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);

        // Both adapters must exist before loadCloths runs at the end of onCreate, because loading
        // dereferences both of them.
        clothAdapter = new CategoryAdapter(activity, this, false);
        clothRecycler.setAdapter(clothAdapter);
        clothRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        subclothAdapter = new ClothCategoryAdapter(activity, this, false);
        subclothRecycler.setAdapter(subclothAdapter);
        subclothRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryPickerDialog.this.dismiss();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Either selection may be null and is passed on unchecked. The dialog closes after
                // the listener returns.
                Frame cloth = clothAdapter.getSelectedCategory(), subcloth = subclothAdapter.getSelectedCategory();

                listener.onSelected(cloth, subcloth);

                CategoryPickerDialog.this.dismiss();
            }
        });

        loadCloths();
    }
}
