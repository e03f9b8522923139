/*
 * Shows saved outfits filtered by a two-level choice: a horizontal list of root categories, a
 * horizontal list of subcategories of the chosen root, and the outfits in the chosen subcategory.
 * The two adapters call back into this fragment on a selection change, which reloads the
 * subcategories or only the outfit list. Adding an outfit goes through ClothSelectionActivity
 * (request 1) and then CreateOutfitActivity (request 2); returning from either that or
 * OutfitInfoActivity (request 3) with RESULT_OK refreshes the list. The arrange button shows both
 * category lists, and touching the outfit list hides them again.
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

import app.billing.BillingManager;
import app.billing.ClosetStore;
import app.closet.adapter.CategoryListAdapter;
import app.closet.adapter.OutfitAdapter;
import app.closet.adapter.OutfitCategoryAdapter;
import app.model.Anchor;
import app.model.Outfit;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.ClothSelectionActivity;
import com.daldero.closet_outfit.activity.CreateOutfitActivity;
import com.daldero.closet_outfit.activity.OutfitInfoActivity;
import com.daldero.closet_outfit.activity.PurchaseActivity;

import java.util.ArrayList;
import java.util.List;

public class OutfitFragment extends Fragment implements CategoryListAdapter.SelectionListener,
		OutfitCategoryAdapter.OutfitCategoryChangeListener {

	RecyclerView categoryRecycler;
	RecyclerView subcategoryRecycler;
	OutfitAdapter outfitAdapter;
	CategoryListAdapter categoryAdapter;
	OutfitCategoryAdapter subcategoryAdapter;
	FloatingActionButton addOutfitButton;
	TextView categoryValueText;
	TextView messageText;
	ImageButton arrangeButton;

	/**
	 * Without a selected subcategory nothing changes, so the list, message and label keep what
	 * they last showed.
	 */
	private void refreshOutfitList() {
		Anchor selectedCategory = subcategoryAdapter.getSelectedCategory();
		if (selectedCategory != null) {
			List<Outfit> outfits = ClosetStore.getInstance().getOutfitsByCategory(
					getContext(), selectedCategory.getId());
			// The empty message is shown exactly when the chosen subcategory has no outfits.
			messageText.setVisibility(outfits.size() == 0 ? View.VISIBLE : View.GONE);
			outfitAdapter.setOutfits(outfits);
			// Builds the label as "root > subcategory", for example "Summer > Beach".
			categoryValueText.setText(categoryAdapter.getSelectedCategory().getName() +
					" > " + subcategoryAdapter.getSelectedCategory().getName());
		}
	}

	/**
	 * The root's id is passed along with its children, then the outfit list is refreshed for
	 * whatever subcategory the adapter now selects.
	 */
	private void loadSubcategories() {
		if (categoryAdapter.getSelectedCategory() != null) {
			List<Anchor> subcategories = ClosetStore.getInstance()
					.getAnchorsByParent(getContext().getApplicationContext(),
							categoryAdapter.getSelectedCategory().getId());
			subcategoryAdapter.setCategories(subcategories,
					categoryAdapter.getSelectedCategory().getId());
			refreshOutfitList();
		}
	}

	private void loadCategories() {
		List<Anchor> cats = ClosetStore.getInstance().getRootAnchors(getContext());
		// An empty store is seeded once and read again; if it is still empty, the adapter gets an
		// empty list.
		if (cats.size() == 0) {
			ClosetStore.getInstance()
					.seedData(getActivity().getApplicationContext());
			cats = ClosetStore.getInstance().getRootAnchors(getContext());
		}
		categoryAdapter.setCategories(cats);
		loadSubcategories();
		refreshOutfitList();
	}

	public static OutfitFragment newInstance(String param1, String param2) {
		OutfitFragment fragment = new OutfitFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_outfit, container, false);

		messageText = (TextView) view.findViewById(R.id.msgTV);
		addOutfitButton = (FloatingActionButton) view.findViewById(R.id.addOutfitBtn);
		categoryValueText = (TextView) view.findViewById(R.id.catValTV);
		arrangeButton = (ImageButton) view.findViewById(R.id.arrangeBtn);

		categoryRecycler = (RecyclerView) view.findViewById(R.id.catRecycler);
		subcategoryRecycler = (RecyclerView) view.findViewById(R.id.subcatRecycler);
		RecyclerView outfitRecycler = (RecyclerView) view.findViewById(R.id.recyclerView);

		// Opening an outfit uses request 3, so a RESULT_OK return refreshes the list; the remove
		// callback does nothing here.
		outfitAdapter = new OutfitAdapter(getActivity(),
				new OutfitAdapter.OutfitClickListener() {
					@Override
					public void onOutfitClicked(Outfit outfit) {
						Intent intent = new Intent(getActivity(), OutfitInfoActivity.class);
						intent.putExtra("outfit_id", outfit.getId());
						startActivityForResult(intent, 3);
					}

					@Override
					public void onOutfitRemoveClicked(Outfit outfit) {

					}
				}, false, false);
		outfitRecycler.setAdapter(outfitAdapter);
		outfitRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

		// This fragment listens to both category adapters; a change in either lands in
		// onSelectionChanged or onOutfitCategoriesChanged.
		categoryAdapter = new CategoryListAdapter(getActivity(), this, true);

		categoryRecycler.setAdapter(categoryAdapter);
		categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(),
				LinearLayoutManager.HORIZONTAL, false));
		subcategoryAdapter = new OutfitCategoryAdapter(getActivity(), this, true);
		subcategoryRecycler.setAdapter(subcategoryAdapter);
		subcategoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

		// For example, with 8 outfits and no access, the tap opens PurchaseActivity and no cloth
		// selection starts.
		addOutfitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// without access, only a limited number of outfits can be created
				if (ClosetStore.getInstance().countOutfits(getContext().getApplicationContext()) >= 8 &&
						!BillingManager.getInstance().hasAccess()) {
					startActivity(new Intent(getActivity(), PurchaseActivity.class));
				} else {
					Intent intent = new Intent(getActivity(), ClothSelectionActivity.class);
					startActivityForResult(intent, 1);
				}
			}
		});

		arrangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subcategoryRecycler.setVisibility(View.VISIBLE);
				categoryRecycler.setVisibility(View.VISIBLE);
			}
		});

		// Returning false leaves the touch to the list, so it still scrolls while the category
		// lists are hidden.
		outfitRecycler.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (categoryRecycler.getVisibility() == View.VISIBLE) {
					categoryRecycler.setVisibility(View.GONE);
					subcategoryRecycler.setVisibility(View.GONE);
				}
				return false;
			}
		});

		// Runs after all three adapters and the text views are set, since it fills both category
		// lists and the outfit list.
		loadCategories();

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed returns are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// without a subcategory there is no category to create the outfit in
				if (subcategoryAdapter.getSelectedCategory() == null) break;
				// The selected cloth ids from ClothSelectionActivity are forwarded unchanged,
				// together with the subcategory id as "cat_id".
				ArrayList<Integer> selectedClothes =
						data.getIntegerArrayListExtra("selected_clothes");
				Intent clothIntent = new Intent(getContext(),
						CreateOutfitActivity.class);
				clothIntent.putExtra("cat_id", subcategoryAdapter.getSelectedCategory().getId());
				clothIntent.putIntegerArrayListExtra("selected_clothes", selectedClothes);
				startActivityForResult(clothIntent, 2);
				break;
			// A created outfit (2) or a return from the outfit details (3) may change the
			// subcategory's outfits, so the list is reloaded.
			case 2:
			case 3:
				refreshOutfitList();
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onSelectionChanged(boolean scroll) {
		if (scroll) {
			categoryRecycler.scrollToPosition(categoryAdapter.getSelectedPosition());
		}
		loadSubcategories();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			String mParam1 = getArguments().getString("param1");
			String mParam2 = getArguments().getString("param2");
		}
	}

	@Override
	public void onOutfitCategoriesChanged(boolean scroll) {
		if (scroll) {
			subcategoryRecycler.scrollToPosition(subcategoryAdapter.getSelectedPosition());
		}
		refreshOutfitList();
	}
}
