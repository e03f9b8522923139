/*
 * Shows the user's clothes through a two-level category pick: a horizontal row of top-level
 * categories, a second row with that category's subcategories, and a vertical list of the clothes
 * stored under the chosen subcategory. Selection changes arrive through the two adapter listener
 * callbacks. A category change reloads the subcategories, which then reloads the clothes, and a
 * subcategory change reloads only the clothes. Adding a cloth is a chain of activities linked by
 * request codes in onActivityResult: an image result (1 or 5) goes to cropping (3), then to
 * background erasing (4), then to the info form (2), after which the list is refreshed.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.closet.adapter.CategoryAdapter;
import app.closet.adapter.ClothAdapter;
import app.closet.adapter.ClothCategoryAdapter;
import app.model.Frame;
import app.model.OutfitInfo;
import app.ui.dialog.AddClothDialog;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.AddClothInfoActivity;
import com.daldero.closet_outfit.activity.ClothCropActivity;
import com.daldero.closet_outfit.activity.ClothEraserBGActivity;
import com.daldero.closet_outfit.activity.ClothInfoActivity;

import java.util.List;

public class ClothesFragment extends Fragment implements CategoryAdapter.SelectionListener, ClothCategoryAdapter.ClothCategoryChangeListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * msgText is the empty-list message; categoryText shows the current "category > subcategory"
     * path.
     */
    TextView msgText, categoryText;
    FloatingActionButton addClothButton;
    ImageButton arrangeButton;
    ClothAdapter clothAdapter;
    CategoryAdapter categoryAdapter;
    ClothCategoryAdapter subcategoryAdapter;
    RecyclerView categoryRecycler, subcategoryRecycler;

    public ClothesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClothesFragment.
     */
    public static ClothesFragment newInstance(String param1, String param2) {
        ClothesFragment fragment = new ClothesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Rebuilds the clothes list for the selected subcategory; with no subcategory selected it
     * returns before touching any view, so the old list and label stay.
     */
    private void refreshClothes()
    {
        Frame category = subcategoryAdapter.getSelectedCategory();
        if (category == null)
            return;

        List<OutfitInfo> clothes = ClosetStore.getInstance().getOutfitInfosByCategory(getContext(), category.getId());

        // An empty result still goes to the adapter below, so the list is cleared while the
        // message is shown.
        if (clothes.size() == 0)
        {
            msgText.setVisibility(View.VISIBLE);
        }
        else {
            msgText.setVisibility(View.GONE);
        }
        clothAdapter.setClothes(clothes);

        // Label is the two selected names joined by " > ", for example category "Tops" and
        // subcategory "Shirts" give "Tops > Shirts".
        categoryText.setText(categoryAdapter.getSelectedCategory().getName() + " > " + subcategoryAdapter.getSelectedCategory().getName());
    }

    /**
     * Does nothing while no top-level category is selected. Otherwise it loads that category's
     * child frames and hands the adapter the parent id too, then reloads the clothes so the list
     * matches whatever subcategory the adapter now reports.
     */
    private void refreshSubcategories()
    {
        if (categoryAdapter.getSelectedCategory() != null)
        {
            List<Frame> subcategories = ClosetStore.getInstance().getFramesByParent(getContext().getApplicationContext(), categoryAdapter.getSelectedCategory().getId());
            subcategoryAdapter.setCategories(subcategories, categoryAdapter.getSelectedCategory().getId());

            refreshClothes();
        }
    }

    /**
     * Fills the top-level row; called once from onCreateView after every adapter exists, because
     * the refresh methods dereference all three.
     */
    private void loadCategories()
    {
        List<Frame> categories = ClosetStore.getInstance().getRootFrames(getContext());
        // An empty root list is read as an empty store: seed it once and query again; if seeding
        // adds nothing, the row stays empty.
        if (categories.size() == 0)
        {
            ClosetStore.getInstance().seedData(getActivity().getApplicationContext());
            categories = ClosetStore.getInstance().getRootFrames(getContext());
        }
        categoryAdapter.setCategories(categories);
        refreshSubcategories();
        refreshClothes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_clothes, container, false);

        msgText = view.findViewById(R.id.msgTV);
        addClothButton = view.findViewById(R.id.addClothBtn);
        categoryText = view.findViewById(R.id.catValTV);
        arrangeButton = view.findViewById(R.id.arrangeBtn);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        categoryRecycler = view.findViewById(R.id.catRecycler);
        subcategoryRecycler = view.findViewById(R.id.subcatRecycler);

        // A tapped cloth opens its details with request code 6; an OK result from there refreshes
        // the list below.
        clothAdapter = new ClothAdapter(getActivity(), new ClothAdapter.OnClothClickListener() {
            @Override
            public void onClothClicked(OutfitInfo cloth) {
                Intent i = new Intent(getActivity(), ClothInfoActivity.class);
                i.putExtra("cloth_id", cloth.getId());
                startActivityForResult(i, 6);
            }
        }, false);

        recyclerView.setAdapter(clothAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        categoryAdapter = new CategoryAdapter(getActivity(), this, true);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        subcategoryAdapter = new ClothCategoryAdapter(getActivity(), this, true);
        subcategoryRecycler.setAdapter(subcategoryAdapter);
        subcategoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));


        addClothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddClothDialog addClothDialog = new AddClothDialog(getActivity(), ClothesFragment.this);
                addClothDialog.show();
            }
        });

        // Shows both category rows again after the touch listener below has hidden them.
        arrangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subcategoryRecycler.setVisibility(View.VISIBLE);
                categoryRecycler.setVisibility(View.VISIBLE);
            }
        });

        // Touching the clothes list hides the category pickers
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (categoryRecycler.getVisibility() == View.VISIBLE)
                {
                    categoryRecycler.setVisibility(View.GONE);
                    subcategoryRecycler.setVisibility(View.GONE);
                }
                // Returning false leaves the event unconsumed, so the list still scrolls and
                // receives item taps.
                return false;
            }
        });

        loadCategories();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results continue the chain; a cancelled step simply ends the add flow.
        if (resultCode == Activity.RESULT_OK) {
            Intent i;
            String path = "";
            switch (requestCode) {

                // Result of the background eraser. It needs both selections to file the cloth; if
                // either is missing the image is dropped without opening the info form.
                case 4:
                    path = data.getStringExtra("image");
                    if (!path.isEmpty() )
                    {
                        Frame category = categoryAdapter.getSelectedCategory();
                        Frame subCategory = subcategoryAdapter.getSelectedCategory();
                        if (category == null || subCategory == null)
                            return;

                        i = new Intent(getActivity(), AddClothInfoActivity.class);
                        i.putExtra("image", path);
                        i.putExtra("p_cat", category.getId());
                        i.putExtra("c_cat", subCategory.getId());
                        // Sent as 0 because this flow has no brand choice.
                        i.putExtra("brand_id", 0);
                        startActivityForResult(i, 2);
                    }
                    break;

                // Image path supplied in the result extra; passed on for cropping, with the crop
                // result arriving as code 3.
                case 1:

                    path = data.getStringExtra("image");
                    if (!path.isEmpty() )
                    {
                        i = new Intent(getContext(), ClothCropActivity.class);
                        i.putExtra("FILENAME", path);
                        startActivityForResult(i, 3);
                    }
                    break;

                // The image comes from a fixed temp file rather than from the result extra, so
                // data is not read here.
                case 5:

                    path = AppUtils.resolvePictureFile(getContext(), "image_temp.png").getAbsolutePath();
                    // An absolute path is rarely empty, so in practice this always opens the
                    // cropper.
                    if (!path.isEmpty() )
                    {
                        i = new Intent(getActivity(), ClothCropActivity.class);
                        i.putExtra("FILENAME", path);
                        startActivityForResult(i, 3);
                    }
                    break;

                // Cropped image goes to the background eraser, whose result returns as code 4.
                case 3:

                    path = data.getStringExtra("image");
                    if (!path.isEmpty() )
                    {
                        i = new Intent(getContext(), ClothEraserBGActivity.class);
                        i.putExtra("FILENAME", path);
                        startActivityForResult(i, 4);
                    }
                    break;

                // Both the details screen (6) and the info form (2) may change the store, so the
                // list is reloaded.
                case 6:
                case 2:
                    refreshClothes();
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The scroll flag comes from the adapter; when set, the row is brought to the new selection
     * before subcategories and clothes are reloaded.
     */
    @Override
    public void onSelectionChanged(boolean scroll) {
        if (scroll)
            categoryRecycler.scrollToPosition(categoryAdapter.getSelectedPosition());
        refreshSubcategories();
    }

    /**
     * Same for the subcategory row, but only the clothes list depends on it.
     */
    @Override
    public void onClothCategoriesChanged(boolean scroll) {
        if (scroll)
            subcategoryRecycler.scrollToPosition(subcategoryAdapter.getSelectedPosition());
        refreshClothes();
    }
}
