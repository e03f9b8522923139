package app.closet.adapter;

import android.app.Activity;

import app.billing.ClosetStore;
import app.model.Frame;

import java.util.List;

/**
 * Subcategories (child frames) of one category, shown and edited like the categories of
 * CategoryAdapter; the add cell adds a subcategory under the current parent.
 */
public class ClothCategoryAdapter extends CategoryAdapter {
    private int parentId = 0;

    public ClothCategoryAdapter(Activity activity, final ClothCategoryChangeListener listener, boolean hasAddButton) {
        super(activity, new SelectionListener() {
            @Override
            public void onSelectionChanged(boolean internal) {
                listener.onClothCategoriesChanged(internal);
            }
        }, hasAddButton);
    }

    /**
     * Another parent starts again at its first subcategory; the same parent keeps the selection.
     */
    public void setCategories(List<Frame> categories, int parentId) {
        if (this.parentId != parentId) {
            this.parentId = parentId;
            selectedPosition = hasAddButton ? 1 : 0;
        }
        setCategories(categories);
    }

    @Override
    List<Frame> loadCategories() {
        return ClosetStore.getInstance().getFramesByParent(activity.getApplicationContext(), parentId);
    }

    @Override
    int getParentId() {
        return parentId;
    }

    public interface ClothCategoryChangeListener {
        void onClothCategoriesChanged(boolean scroll);
    }
}
