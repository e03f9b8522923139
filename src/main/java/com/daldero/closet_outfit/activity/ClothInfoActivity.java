/*
 * Shows one stored clothing item, chosen by the "cloth_id" intent extra, with its image, category
 * path, name, brand, price and colour swatch. onCreate binds the views, wires the buttons, sets
 * the details card's starting offset and then calls loadCloth, which reads the item and its
 * related frames and brand from the ClosetStore singleton and fills the views. Edit opens
 * AddClothInfoActivity with request code 2, and a RESULT_OK reply runs loadCloth again so the
 * screen shows the edited values. Delete asks for confirmation, removes the image file and the
 * store entry, then leaves through the back button's handler. Share decodes the stored picture at
 * screen size and passes it to the share helper.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.InterstitialAdManager;
import app.billing.AppUtils;
import app.billing.BillingPrefs;
import app.billing.ClosetStore;
import app.model.Category;
import app.model.Frame;
import app.model.OutfitInfo;
import app.ui.dialog.ConfirmDialog;

import com.bumptech.glide.Glide;

import com.daldero.closet_outfit.R;

import java.io.IOException;

public class ClothInfoActivity extends AppCompatActivity {

    ImageButton backButton;
    ImageView clothImage;
    ImageButton editButton;
    ImageButton deleteButton;
    ImageButton shareButton;
    ImageButton switchButton;

    CardView contentLayout;
    TextView catText;
    TextView nameText;
    TextView brandText;
    TextView priceText;
    TextView priceValueText;
    View colorView;

    /**
     * Tracks which of two card offsets is in use: true pairs with heightPixels minus 40dp, false
     * with heightPixels minus the card's own height. It starts true to match the offset onCreate
     * applies before loading.
     */
    boolean expanded = true;

    /**
     * Stays 0 when the launching intent carries no "cloth_id" extra.
     */
    int clothId = 0;
    OutfitInfo cloth = null;

    private void loadCloth() {
        // Looks up the item first, then its subcategory frame, then that frame's parent, because
        // the breadcrumb needs both category levels.
        cloth = ClosetStore.getInstance().getOutfitInfo(getApplicationContext(), clothId);
        Frame subCat = ClosetStore.getInstance().getFrame(getApplicationContext(), cloth.getCategoryId());
        Frame parentCat = ClosetStore.getInstance().getFrame(getApplicationContext(), subCat.getParentId());

        Category brand = ClosetStore.getInstance().getCategory(getApplicationContext(), cloth.getBrandId());
        // When the brand lookup returns null, BillingPrefs.brandConfig is used instead, so
        // brandText still gets a name.
        if (brand == null) brand = BillingPrefs.brandConfig;

        Glide.with(getApplicationContext())
                .load(AppUtils.resolvePictureFile(getApplicationContext(), cloth.getImage()))
                .into(clothImage);

        // Builds a two-level path, e.g. parent "Tops" and sub "Shirts" give "Tops > Shirts".
        catText.setText(parentCat.getName() + " > " + subCat.getName());
        nameText.setText(cloth.getName());
        priceText.setText(getString(R.string.price_field) + " (" + AppUtils.getCurrency(getApplicationContext()) + ")");
        // Formats with two decimals in the default locale, e.g. 12.5 becomes "12.50", and the
        // decimal separator follows the device locale.
        priceValueText.setText(String.format("%.2f", cloth.getPrice()));
        brandText.setText(brand.getName());

        // The stored colour must be a string Color.parseColor accepts, such as "#RRGGBB"; any
        // other value makes it throw.
        int colorInt = Color.parseColor(cloth.getColor());
        // Corner radius of 16dp, converted to pixels so the swatch's rounding looks the same on
        // any screen density.
        int r = (int) AppUtils.dpToPx(16, getApplicationContext());
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(colorInt);
        gd.setCornerRadius(r);
        // A zero-width stroke draws no border, so the swatch is a plain filled rounded rectangle.
        gd.setStroke(0, colorInt);
        colorView.setBackgroundDrawable(gd);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 2 is the one the edit button uses, so only a saved edit triggers the reload.
            if (requestCode == 2) {
                loadCloth();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloth_info);

        backButton = (ImageButton) findViewById(R.id.backBtn);
        clothImage = (ImageView) findViewById(R.id.clothImg);
        editButton = (ImageButton) findViewById(R.id.editBtn);
        switchButton = (ImageButton) findViewById(R.id.switchBtn);
        deleteButton = (ImageButton) findViewById(R.id.deleteBtn);

        contentLayout = (CardView) findViewById(R.id.contentLayout);
        catText = (TextView) findViewById(R.id.catTV);
        nameText = (TextView) findViewById(R.id.nameTV);
        brandText = (TextView) findViewById(R.id.brandTV);
        priceText = (TextView) findViewById(R.id.priceTV);
        priceValueText = (TextView) findViewById(R.id.priceValTV);
        colorView = findViewById(R.id.colorView);
        shareButton = (ImageButton) findViewById(R.id.shareBtn);

        if (getIntent() != null) {
            clothId = getIntent().getIntExtra("cloth_id", 0);
        }

        // get screen dimensions
        final DisplayMetrics displayMetrics = AppUtils.getDisplayMetrics(this);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // RESULT_OK tells the caller to refresh; the delete flow reuses this handler
                // through performClick.
                setResult(RESULT_OK);
                finish();
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expanded = !expanded;
                DisplayMetrics dm = AppUtils.getDisplayMetrics(ClothInfoActivity.this);
                if (expanded) {
                    // Expanded offset: heightPixels minus 40dp, the same value onCreate sets at
                    // start.
                    contentLayout.setTranslationY(dm.heightPixels - AppUtils.dpToPx(40, getApplicationContext()));
                    switchButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_keyboard_arrow_up_black_24dp));
                } else {
                    // Uses the card's measured height, which is only known after layout; by the
                    // time a click arrives the card has been laid out.
                    contentLayout.setTranslationY(dm.heightPixels - contentLayout.getHeight());
                    switchButton.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_keyboard_arrow_down_black_24dp));
                }
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ClothInfoActivity.this, AddClothInfoActivity.class);
                i.putExtra("id", cloth.getId());
                // Request code 2 is matched in onActivityResult to reload the edited item.
                startActivityForResult(i, 2);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDialog confirmDialog = new ConfirmDialog(ClothInfoActivity.this, getString(R.string.remove_cloth_info_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm() {
                        // Remove image
                        AppUtils.deleteFile(AppUtils.resolveFilePath(getApplicationContext(), cloth.getImage()));

                        // remove from db
                        ClosetStore.getInstance().deleteOutfitInfo(getApplicationContext(), cloth.getId());

                        // Finishing through the back button also sets RESULT_OK, so the caller
                        // refreshes its list after a delete.
                        backButton.performClick();
                    }
                });
                confirmDialog.show();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String imagePath = AppUtils.resolveFilePath(getApplicationContext(), cloth.getImage());
                // Decodes the picture sampled against the screen's width and height to limit
                // memory use.
                Bitmap bmp = AppUtils.decodeSampledBitmap(imagePath, displayMetrics.widthPixels, displayMetrics.heightPixels);

                if (bmp != null) {
                    try {
                        // If reading the orientation data fails, the exception is printed and the
                        // unrotated bitmap is kept.
                        bmp = AppUtils.fixBitmapOrientation(bmp, imagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Scales only when the bitmap is larger than the screen in either dimension, using
                // the screen height as the target size.
                if (bmp != null &&(bmp.getWidth() > displayMetrics.widthPixels || bmp.getHeight() > displayMetrics.heightPixels)) {
                    bmp = AppUtils.scaleBitmapToSize(bmp, displayMetrics.heightPixels);
                }

                // If decoding returned null, no toast appears and nothing is shared.
                if (bmp != null) {
                    AppUtils.showToast(ClothInfoActivity.this, getString(R.string.please_wait_share));
                    AppUtils.shareBitmap(ClothInfoActivity.this, bmp, getString(R.string.share_outfit));
                }
            }
        });

        // Sets the starting offset to match expanded being true.
        contentLayout.setTranslationY(displayMetrics.heightPixels - AppUtils.dpToPx(40, getApplicationContext()));
        // Must run after the views are bound, since it writes into them.
        loadCloth();

        // Open ads
        InterstitialAdManager.getInstance().showAdIfDue(this);
    }
}
