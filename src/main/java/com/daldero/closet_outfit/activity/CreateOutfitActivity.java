/*
 * Builds a new outfit or edits a stored one by arranging clothing images on an OutfitCreatedView
 * canvas. The mode comes from the extras: a non-zero "cat_id" means a new outfit in that category,
 * seeded from "selected_clothes"; otherwise "outfit_id" loads a stored outfit and replays its
 * items at their saved bounds. The clothes list mirrors the canvas: every add goes to both, and a
 * delete removes the selected sticker, then the list entry with the same id. Next renders the
 * canvas to a PNG, sums the prices, and either adds a new outfit and opens OutfitInfoActivity or
 * updates the stored one.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import app.ads.InterstitialAdManager;
import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.model.Outfit;
import app.model.OutfitInfo;
import app.model.Sticker;
import app.ui.dialog.ConfirmDialog;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.view.OutfitCreatedView;

import java.util.ArrayList;
import java.util.List;

public class CreateOutfitActivity extends AppCompatActivity {

    ImageButton backButton;
    ImageButton nextButton;

    ImageButton addClothButton;
    ImageButton deleteClothButton;

    OutfitCreatedView outfitView;

    /**
     * Kept in step with the canvas items; its ids and prices are what get saved.
     */
    List<OutfitInfo> clothes = new ArrayList<>();

    /**
     * 0 means edit mode, where an existing outfit is loaded instead.
     */
    int catId = 0;

    /**
     * Stays null in create mode; the next button and the setup at the end branch on it.
     */
    Outfit outfit = null;

    TextView titleText;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 1 is the request used to open ClothSelectionActivity.
            if (requestCode == 1) {
                List<Integer> selected = data.getIntegerArrayListExtra("selected_clothes");
                // Ids that no longer resolve to a stored item are skipped; there is no check for
                // items already present, so picking one again adds a second copy.
                for (int i : selected) {
                    OutfitInfo cloth = ClosetStore.getInstance().getOutfitInfo(getApplicationContext(), i);
                    if (cloth != null) {
                        clothes.add(cloth);
                        outfitView.addItem(getApplicationContext(), cloth);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_outfit);

        backButton = (ImageButton) findViewById(R.id.backBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);

        addClothButton = (ImageButton) findViewById(R.id.addClothBtn);
        deleteClothButton = (ImageButton) findViewById(R.id.delClothBtn);

        outfitView = (OutfitCreatedView) findViewById(R.id.outfitCreatedView);
        titleText = (TextView) findViewById(R.id.tvTitle);


        if (getIntent() != null) {
            catId = getIntent().getIntExtra("cat_id", 0);
            // An outfit the store no longer holds closes the screen, as the info screen does.
            if (catId == 0) {
                int outfitId = getIntent().getIntExtra("outfit_id", 0);
                outfit = ClosetStore.getInstance().getOutfit(getApplicationContext(), outfitId);
                if (outfit == null) {
                    // Returning right after finish keeps the listeners and item loading below from
                    // running.
                    finish();
                    return;
                }
            }
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one item is required; with none, only a toast is shown.
                if (clothes.size() > 0) {
                    Bitmap bmp = outfitView.getOutputBitmap();

                    // The millisecond timestamp gives each render its own name, e.g. 12345 gives
                    // "image_12345.png".
                    String fileName = "image_" + String.valueOf(System.currentTimeMillis()) + ".png";
                    String outFile = AppUtils.saveBitmap(getApplicationContext(), bmp, fileName);

                    List<Integer> clothIds = new ArrayList<>();
                    // Sums the item prices, e.g. 20.0 and 35.5 give 55.5.
                    double price = 0.0;
                    for (OutfitInfo info : clothes) {
                        clothIds.add(info.getId());
                        price += info.getPrice();
                    }

                    if (outfit == null) {
                        // Save to DB
                        Outfit outfit = new Outfit(0, catId, "", outFile, price, clothIds, outfitView.getItemBounds());
                        int id = ClosetStore.getInstance().addOutfit(getApplicationContext(), outfit);

                        // Open preview
                        Intent i = new Intent(CreateOutfitActivity.this, OutfitInfoActivity.class);
                        i.putExtra("outfit_id", id);
                        startActivity(i);
                    } else {
                        // Remove previously generated image
                        AppUtils.deleteFile(outfit.getThumb());

                        outfit.setThumb(outFile);
                        outfit.setPrice(price);
                        outfit.setItemIds(clothIds);
                        outfit.setPositions(outfitView.getItemBounds());

                        ClosetStore.getInstance().updateOutfit(getApplicationContext(), outfit);
                    }

                    // Both branches report RESULT_OK so the caller can refresh.
                    setResult(RESULT_OK);
                    finish();

                } else {
                    AppUtils.showToast(CreateOutfitActivity.this, getString(R.string.have_no_items));
                }
            }
        });

        addClothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CreateOutfitActivity.this, ClothSelectionActivity.class);
                startActivityForResult(i, 1);
            }
        });

        deleteClothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(CreateOutfitActivity.this, getString(R.string.remove_cloth_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // removeSelected returns null when nothing is selected, and then the list
                        // is left unchanged.
                        Sticker sticker = outfitView.removeSelected();
                        if (sticker != null) {
                            for (OutfitInfo info : clothes) {
                                if (info.getId() == sticker.getId()) {
                                    // Removes only the first entry with a matching id; the break
                                    // also stops iterating right after changing the list.
                                    clothes.remove(info);
                                    break;
                                }
                            }
                        }
                    }
                });
                confirmDialog.show();
            }
        });

        if (outfit == null) {
            titleText.setText(R.string.create_outfit);
            // In create mode the starting items come from the launching intent's
            // "selected_clothes" list.
            List<Integer> selected = getIntent().getIntegerArrayListExtra("selected_clothes");
            for (int i : selected) {
                OutfitInfo cloth = ClosetStore.getInstance().getOutfitInfo(getApplicationContext(), i);
                if (cloth != null) {
                    clothes.add(cloth);
                    outfitView.addItem(getApplicationContext(), cloth);
                }
            }
        } else {
            titleText.setText(R.string.edit_outfit);

            List<Integer> selected = outfit.getItemIds();
            // Positions are index-aligned with the item ids, so the list must be at least as long
            // as the ids.
            List<Integer[]> points = outfit.getPositions();

            for (int i = 0; i < selected.size(); i++) {
                int clothId = selected.get(i);
                Integer[] point = points.get(i);

                OutfitInfo cloth = ClosetStore.getInstance().getOutfitInfo(getApplicationContext(), clothId);
                if (cloth != null) {
                    clothes.add(cloth);
                    // Places the item at its saved bounds instead of a default spot.
                    outfitView.addItemWithBounds(getApplicationContext(), cloth, point);
                }
            }
        }

        // Open ads
        InterstitialAdManager.getInstance().showAdIfDue(this);
    }
}
