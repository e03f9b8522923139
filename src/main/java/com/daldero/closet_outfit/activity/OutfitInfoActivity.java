/*
 * Shows one saved outfit, chosen by the "outfit_id" extra. It presents two swipeable images with
 * dot tabs, the category path, the price and the clothing items the outfit contains, all in a card
 * that slides down and back. loadOutfit reads everything from ClosetStore and pushes it into the
 * views. It runs on create, after the edit screen returns RESULT_OK, and after a category change.
 * The card's position is tracked by expanded together with its translationY. The buttons edit,
 * recategorize, delete or share the outfit; each reads the outfit field that loadOutfit set.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.closet.adapter.OutfitClothAdapter;
import app.ads.InterstitialAdManager;
import app.fragment.OutfitImageFragment;
import app.model.Anchor;
import app.model.OutfitInfo;
import app.model.Outfit;
import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.ui.dialog.ConfirmDialog;
import app.ui.dialog.OutfitPickerDialog;

import com.daldero.closet_outfit.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class OutfitInfoActivity extends AppCompatActivity {

    /**
     * Always serves two OutfitImageFragment pages. Page 0 shows firstPath with flag false, and
     * page 1 shows secondPath with flag true. The empty page titles leave the dot tabs without
     * text.
     */
    private class OutfitPagerAdapter extends FragmentPagerAdapter {
        String firstPath;
        String secondPath;

        public OutfitPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * The arguments are stored crosswise: first becomes the page 1 path and second the page 0
         * path. loadOutfit passes (image, thumb), so page 0 shows the thumb and page 1 the image.
         * Fragments that already exist are updated directly, because FragmentPagerAdapter only
         * calls getItem for pages it has not created yet.
         */
        public void setImagePaths(String first, String second) {
            this.secondPath = first;
            this.firstPath = second;
            if (firstFragment != null) {
                firstFragment.setImagePath(second);
            }
            if (secondFragment != null) {
                secondFragment.setImagePath(first);
            }
            notifyDataSetChanged();
        }


        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // References are kept so that setImagePaths() can push new paths into fragments already
                // created.
                firstFragment = OutfitImageFragment.newInstance(firstPath, false);
                return firstFragment;
            }
            secondFragment = OutfitImageFragment.newInstance(secondPath, true);
            return secondFragment;
        }
    }

    TabLayout tabDots;
    ViewPager pager;
    OutfitPagerAdapter pagerAdapter;

    /**
     * Both fields stay null until the pager asks getItem to create the pages.
     */
    OutfitImageFragment secondFragment = null;
    OutfitImageFragment firstFragment = null;
    OutfitClothAdapter outfitListAdapter;
    ImageButton backBtn;

    ImageButton deleteBtn;
    ImageButton editBtn;
    ImageButton switchBtn;
    CardView contentLayout;
    RecyclerView recyclerView;
    TextView catTV;
    TextView priceTV;

    ImageButton shareBtn;

    /**
     * True while the card is pushed down near the bottom of the screen. It starts true to match
     * the translation set at the end of onCreate.
     */
    boolean expanded = true;
    Outfit outfit = null;
    List<OutfitInfo> outfitItems = null;
    /**
     * Stays 0 when the extra is absent. If no outfit is found for the id, loadOutfit closes the
     * screen.
     */
    int outfitId = 0;

    /**
     * Re-reads the outfit on every call, so changes saved by the edit screen or the category
     * picker show up here.
     */
    private void loadOutfit() {
        outfit = ClosetStore.getInstance().getOutfit(getApplicationContext(), outfitId);
        if (outfit == null) {
            finish();
            return;
        }
        outfitItems = new ArrayList<>();
        // Cloth ids without stored info are skipped, so the list can be shorter than
        // getItemIds().
        for (int i : outfit.getItemIds()) {
            OutfitInfo outfitInfo = ClosetStore.getInstance().getOutfitInfo(getApplicationContext(), i);
            if (outfitInfo != null) {
                outfitItems.add(outfitInfo);
            }
        }

        // The category is shown as "parent > sub": the sub-category is looked up from the outfit,
        // then its parent through getParentId.
        Anchor subCat = ClosetStore.getInstance().getAnchor(getApplicationContext(), outfit.getCategoryId());
        Anchor parentCat = ClosetStore.getInstance().getAnchor(getApplicationContext(), subCat.getParentId());
        catTV.setText(parentCat.getName() + " > " + subCat.getName());

        // Example: a price of 12.5 becomes "12.50" followed by the currency text. %.2f formats
        // with the default locale, so the decimal separator can vary.
        priceTV.setText(String.format("%.2f", outfit.getPrice()) + " " + AppUtils.getCurrency(getApplicationContext()));

        outfitListAdapter.setItems(outfitItems);

        String mainPath = "";
        String extraPath = "";

        // An empty thumb or image name stays an empty path instead of being resolved to a file
        // path.
        if (!outfit.getThumb().isEmpty()) {
            mainPath = AppUtils.resolveFilePath(getApplicationContext(), outfit.getThumb());
        }
        if (!outfit.getImage().isEmpty()) {
            extraPath = AppUtils.resolveFilePath(getApplicationContext(), outfit.getImage());
        }
        pagerAdapter.setImagePaths(extraPath, mainPath);
    }

    /**
     * Stores newName as the outfit's image name and saves it. The views are not refreshed by this
     * method.
     */
    public void renameOutfit(String newName) {
        outfit.setImage(newName);
        ClosetStore.getInstance().updateOutfit(getApplicationContext(), outfit);
    }

    /**
     * Request code 2 is the edit screen started by editBtn. Only a RESULT_OK return triggers a
     * reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                loadOutfit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outfit_info);

        backBtn = (ImageButton) findViewById(R.id.backBtn);
        editBtn = (ImageButton) findViewById(R.id.editBtn);
        switchBtn = (ImageButton) findViewById(R.id.switchBtn);
        deleteBtn = (ImageButton) findViewById(R.id.deleteBtn);

        contentLayout = (CardView) findViewById(R.id.contentLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        catTV = (TextView) findViewById(R.id.catTV);
        priceTV = (TextView) findViewById(R.id.priceTV);

        shareBtn = (ImageButton) findViewById(R.id.shareBtn);

        pagerAdapter = new OutfitPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        tabDots = (TabLayout) findViewById(R.id.tabDots);
        // The dots follow the pager, and passing true lets the tabs refresh when the adapter
        // reports changes.
        tabDots.setupWithViewPager(pager, true);


        if (getIntent() != null) {
            outfitId = getIntent().getIntExtra("outfit_id", 0);
        }

        outfitListAdapter = new OutfitClothAdapter(this, null);
        recyclerView.setAdapter(outfitListAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Read once and used both by the share handler and by the initial card translation at the
        // end of onCreate.
        final DisplayMetrics metrics = AppUtils.getDisplayMetrics(this);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returning RESULT_OK tells the caller something may have changed. The delete flow
                // reuses this handler through performClick.
                setResult(RESULT_OK);
                finish();
            }
        });


        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling moves the card between translation 0 and screen height minus twice
                // 40dp. Example: heightPixels 1920 with 40dp equal to 120px gives 1920 - 240 =
                // 1680.
                expanded = !expanded;
                if (expanded) {
                    DisplayMetrics metrics2 = AppUtils.getDisplayMetrics(OutfitInfoActivity.this);
                    contentLayout.setTranslationY(metrics2.heightPixels - AppUtils.dpToPx(40.0F, getApplicationContext()) * 2.0F);
                    switchBtn.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_keyboard_arrow_up_black_24dp));
                } else {
                    contentLayout.setTranslationY(0);
                    switchBtn.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_keyboard_arrow_down_black_24dp));
                }
            }
        });

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OutfitInfoActivity.this, CreateOutfitActivity.class);
                intent.putExtra("outfit_id", outfit.getId());
                startActivityForResult(intent, 2);
            }
        });

        catTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the chosen sub-category id is stored. The parent is found again in
                // loadOutfit through the sub-category's parent id.
                new OutfitPickerDialog(OutfitInfoActivity.this, new OutfitPickerDialog.OutfitPickListener() {
                    @Override
                    public void onSelected(Anchor cat, Anchor subCat) {
                        outfit.setCategoryId(subCat.getId());
                        ClosetStore.getInstance().updateOutfit(getApplicationContext(), outfit);
                        loadOutfit();
                    }
                }).show();
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConfirmDialog(OutfitInfoActivity.this, getString(R.string.remove_outfit_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // The thumb and image files are deleted first, then the record.
                        // performClick then runs backBtn's handler, which sets RESULT_OK and
                        // finishes.
                        AppUtils.deleteFile(AppUtils.resolveFilePath(getApplicationContext(), outfit.getThumb()));
                        AppUtils.deleteFile(AppUtils.resolveFilePath(getApplicationContext(), outfit.getImage()));
                        ClosetStore.getInstance().deleteOutfit(getApplicationContext(), outfit.getId());
                        backBtn.performClick();
                    }
                }).show();
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected dot tab matches the pager page. Page 0 shares the thumb, and page 1
                // shares the image but does nothing when the outfit has no image.
                String sharePath = "";
                if (tabDots.getSelectedTabPosition() == 0) {
                    sharePath = outfit.getThumb();
                } else {
                    if (outfit.getImage().isEmpty()) {
                        return;
                    }
                    sharePath = outfit.getImage();
                }
                sharePath = AppUtils.resolveFilePath(getApplicationContext(), sharePath);
                // The file is decoded against the screen width and height. If orientation
                // correction throws, the assignment never happens, so the uncorrected bitmap is
                // kept.
                Bitmap captureBitmap = AppUtils.decodeSampledBitmap(sharePath, metrics.widthPixels, metrics.heightPixels);
                if (captureBitmap != null) {
                    try {
                        captureBitmap = AppUtils.fixBitmapOrientation(captureBitmap, sharePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                // A bitmap still wider or taller than the screen is scaled using the screen
                // height.
                if (captureBitmap != null && (captureBitmap.getWidth() > metrics.widthPixels || captureBitmap.getHeight() > metrics.heightPixels)) {
                    captureBitmap = AppUtils.scaleBitmapToSize(captureBitmap, metrics.heightPixels);
                }
                // When the bitmap is null, nothing is shared and no message is shown.
                if (captureBitmap != null) {
                    AppUtils.showToast(OutfitInfoActivity.this, getString(R.string.please_wait_share));
                    AppUtils.shareBitmap(OutfitInfoActivity.this, captureBitmap, getString(R.string.share_outfit));
                }
            }
        });

        // The card starts pushed down by screen height minus 80dp, which matches expanded starting
        // as true.
        contentLayout.setTranslationY(metrics.heightPixels - AppUtils.dpToPx(40.0F, getApplicationContext()) * 2.0F);
        loadOutfit();
        // Runs after the content is loaded. The manager shows an interstitial over this screen
        // only when one is due.
        InterstitialAdManager.getInstance().showAdIfDue(this);

    }
}
