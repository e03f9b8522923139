/*
 * Creates a new clothing item or edits an existing one, then stores it through ClosetStore.
 * onCreate looks at the "id" extra. If it is positive, the stored OutfitInfo supplies the picture,
 * name, price, brand, colour and category. Otherwise the picture path, category ids, brand id and
 * colour come from intent extras. The brand, category and colour pickers overwrite the shared
 * fields brand, parentCategory, subCategory and color, then call updateViews to redraw. Picture
 * results arrive in onActivityResult and pass through crop (request 3) and background erase
 * (request 4) before the thumbnail reloads. The add button checks the input, writes the item,
 * returns RESULT_OK and closes.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.BannerAdLoader;
import app.ads.InterstitialAdManager;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.billing.BillingPrefs;
import app.billing.ClosetStore;
import app.model.Category;
import app.model.Frame;
import app.model.OutfitInfo;
import app.ui.dialog.AddClothDialog;
import app.ui.dialog.BrandPickerDialog;
import app.ui.dialog.CategoryPickerDialog;
import app.ui.dialog.ColorPickerDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import app.cache.key.ObjectKey;

import com.daldero.closet_outfit.R;

import java.io.File;

public class AddClothInfoActivity extends AppCompatActivity {

    LinearLayout mainLayout;
    ImageView clothImage;
    LinearLayout brandButton;
    TextView brandNameView;
    TextView categoryView;
    TextView priceView;
    ImageButton addButton;

    TextView titleView;
    EditText nameEdit;
    EditText priceEdit;
    View colorView;

    /**
     * Current brand and category selection. The pickers replace these, the add button reads their
     * ids, and updateViews dereferences all three, so none may be null when it runs.
     */
    Category brand;
    Frame parentCategory;
    Frame subCategory;

    /**
     * Absolute path of the picture on screen. On save it is compared with the stored item's
     * resolved path to tell whether the picture was replaced.
     */
    String imagePath = "";
    /**
     * Colour string that updateViews feeds to Color.parseColor, so it must be in a form that
     * method accepts.
     */
    String color;

    /**
     * Stays null with isNewItem true unless onCreate loads a stored item for a positive "id"
     * extra.
     */
    OutfitInfo clothItem = null;
    boolean isNewItem = true;

    /**
     * Ads load only when BillingManager reports no access. The banner is placed into mainLayout.
     */
    private void loadAdBanner(){

        if(!BillingManager.getInstance().hasAccess()){

            InterstitialAdManager.getInstance().init(this);
            new BannerAdLoader(AddClothInfoActivity.this, 1, mainLayout, mainLayout, true);
        }
    }

    /**
     * Shows the brand name and a category path such as "Tops > Shirts", built from the parent and
     * child names with " > ". It then fills colorView with a rounded swatch. Its radius is 16 dp
     * turned into pixels by AppUtils.dpToPx and truncated to int. Its stroke width is 0, so only
     * the fill shows.
     */
    private void updateViews(){

        brandNameView.setText(brand.getName());
        categoryView.setText(parentCategory.getName() + " > " + subCategory.getName());

        int colorInt = Color.parseColor(color);
        int radius = (int)AppUtils.dpToPx(16.0f, getApplicationContext());
        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setColor(colorInt);
        shapeDrawable.setCornerRadius(radius);
        shapeDrawable.setStroke(0, colorInt);
        colorView.setBackgroundDrawable(shapeDrawable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results move the picture pipeline on. A cancelled crop or erase leaves
        // the current picture and imagePath unchanged.
        if(resultCode == RESULT_OK){

            // Request 1 returns a file name in the "image" extra. A non-empty name is handed to
            // ClothCropActivity under "FILENAME", and its result comes back as request 3.
            if(requestCode == 1){

                String filename = data.getStringExtra("image");
                if(!filename.isEmpty()){
                    Intent intent = new Intent(AddClothInfoActivity.this, ClothCropActivity.class);
                    intent.putExtra("FILENAME", filename);
                    startActivityForResult(intent, 3);
                }
            } else if(requestCode == 3){

                String filename = data.getStringExtra("image");
                if(!filename.isEmpty()){
                    Intent intent = new Intent(AddClothInfoActivity.this, ClothEraserBGActivity.class);
                    intent.putExtra("FILENAME", filename);
                    startActivityForResult(intent, 4);
                }
            } else if(requestCode == 4){

                imagePath = data.getStringExtra("image");
                RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(new File(imagePath));
                RequestOptions options = new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
                thumbnailRequest.apply(options);
                thumbnailRequest.into(clothImage);
            } else if(requestCode ==  5) {

                String filename = AppUtils.resolvePictureFile(getApplicationContext(), "image_temp.png").getAbsolutePath();
                if(!filename.isEmpty()){
                    Intent intent = new Intent(AddClothInfoActivity.this, ClothCropActivity.class);
                    intent.putExtra("FILENAME", filename);
                    startActivityForResult(intent, 3);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_cloth_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clothImage = (ImageView) findViewById(R.id.clothImg);
        colorView = findViewById(R.id.colorView);
        brandButton = (LinearLayout) findViewById(R.id.brandBtn);
        brandNameView = (TextView) findViewById(R.id.brandNameTV);
        categoryView = (TextView) findViewById(R.id.catTV);
        priceView = (TextView) findViewById(R.id.priceTV);
        addButton = (ImageButton) findViewById(R.id.addBtn);
        nameEdit = (EditText) findViewById(R.id.nameED);
        priceEdit = (EditText) findViewById(R.id.priceED);
        titleView = (TextView) findViewById(R.id.tvTitle);
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

        if(getIntent() != null){

            // A missing "id" extra reads as 0 and is treated as a new item.
            int itemID = getIntent().getIntExtra("id", 0);
            int brand_id;
            String initialColor;

            if(itemID > 0){

                isNewItem = false;
                clothItem = ClosetStore.getInstance().getOutfitInfo(getApplicationContext(), itemID);
                // If no stored item matches the id, the screen closes before any view is filled.
                if(clothItem == null){
                    finish();
                    return;
                }

                titleView.setText(R.string.cloth_info_update);
                // The stored image name is turned into a full path, so the comparison on save
                // matches when the picture is unchanged.
                imagePath = AppUtils.resolveFilePath(getApplicationContext(), clothItem.getImage());
                // These getters mirror the setters used on save (setBrandId, setCategoryId,
                // setColor).
                brand_id = clothItem.getBrandId();
                initialColor = clothItem.getColor();
                priceEdit.setText(String.valueOf(clothItem.getPrice()));
                nameEdit.setText(clothItem.getName());

                subCategory = ClosetStore.getInstance().getFrame(getApplicationContext(), clothItem.getCategoryId());
                // The parent category is found through the subcategory's parent id. Only the
                // subcategory id is stored on the item.
                parentCategory = ClosetStore.getInstance().getFrame(getApplicationContext(), subCategory.getParentId());
            } else {

                // For a new item, the picture path, parent and child category ids, brand id and
                // colour all come from the launching intent.
                imagePath = getIntent().getStringExtra("image");
                int p_id = getIntent().getIntExtra("p_cat", 0);
                int c_id = getIntent().getIntExtra("c_cat", 0);
                brand_id = getIntent().getIntExtra("brand_id", 0);
                initialColor = getIntent().getStringExtra("color");

                parentCategory = ClosetStore.getInstance().getFrame(getApplicationContext(), p_id);
                subCategory = ClosetStore.getInstance().getFrame(getApplicationContext(), c_id);
            }

            // Uses the same time-based signature as request 4, so the picture is read fresh rather
            // than from Glide's cache.
            RequestBuilder<Drawable> thumbnailRequest = Glide.with(getApplicationContext()).load(new File(imagePath));
            RequestOptions options = new RequestOptions().signature(new ObjectKey(String.valueOf(System.currentTimeMillis())));
            thumbnailRequest.apply(options);
            thumbnailRequest.into(clothImage);

            // A missing or empty colour falls back to BillingPrefs.themeColor, so updateViews
            // always gets a value to parse.
            if(initialColor == null || initialColor.isEmpty()){

                color = BillingPrefs.themeColor;
            } else {

                color = initialColor;
            }

            // A brand id of 0, whether stored or a missing extra, selects BillingPrefs.brandConfig
            // as the default brand.
            if(brand_id == 0){
                brand = BillingPrefs.brandConfig;
            } else {

                brand = ClosetStore.getInstance().getCategory(getApplicationContext(), brand_id);
            }

            // Labels the price field with the currency in brackets, e.g. the price_field string
            // followed by " (EUR)".
            priceView.setText(getString(R.string.price_field) + " (" + AppUtils.getCurrency(getApplicationContext()) + ")");

            updateViews();

            brandButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    (new BrandPickerDialog(
                            AddClothInfoActivity.this, brand, new BrandPickerDialog.BrandSelectListener() {
                        @Override
                        public void onSelected(Category category) {
                            brand = category;
                            updateViews();
                        }
                    }
                    )).show();
                }
            });

            colorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    (new ColorPickerDialog(AddClothInfoActivity.this, new ColorPickerDialog.ColorSelectListener() {
                        @Override
                        public void onSelected(String selectedColor) {

                            color = selectedColor;
                            updateViews();
                        }
                    })).show();
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String name = nameEdit.getText().toString();
                    Double price = 0.0;

                    // An empty price field saves as 0.0. A decimal comma reads as a point; a price
                    // that still does not read, such as ".", saves nothing and keeps the screen open.
                    if(priceEdit.getText().toString() != null && !priceEdit.getText().toString().isEmpty()){

                        try {
                            price = Double.parseDouble(priceEdit.getText().toString().replace(',', '.'));
                        } catch (NumberFormatException e) {
                            return;
                        }
                    }

                    // The price is parsed before this check, so an unreadable price stops the save
                    // even when the name is blank. A blank or whitespace-only name also saves
                    // nothing.
                    if(name == null || name.trim().isEmpty()){
                        return;
                    }

                    if(isNewItem){

                        // The working file image_temp.png is renamed to image_<millis>.png, so the
                        // next capture can reuse the temp name. The returned value is stored as
                        // the item's image.
                        imagePath = AppUtils.renameFile(getApplicationContext(), "image_temp.png", "image_" + String.valueOf(System.currentTimeMillis()) + ".png");
                        ClosetStore.getInstance().addOutfitInfo(getApplicationContext(),
                                new OutfitInfo(0, imagePath, name.trim(), subCategory.getId(), price.doubleValue(), brand.getId(), color));
                    } else {

                        // A changed imagePath means a new picture passed through crop and erase.
                        // The old file is deleted, and the temp file gets a new timestamped name
                        // that replaces the item's image.
                        String oldFile = AppUtils.resolveFilePath(getApplicationContext(), clothItem.getImage());

                        if(!imagePath.equals(oldFile)){
                            AppUtils.deleteFile(oldFile);
                            imagePath = AppUtils.renameFile(getApplicationContext(), "image_temp.png", "image_" + String.valueOf(System.currentTimeMillis()) + ".png");
                            clothItem.setImage(imagePath);
                        }

                        clothItem.setCategoryId(subCategory.getId());
                        clothItem.setBrandId(brand.getId());
                        clothItem.setColor(color);
                        clothItem.setName(name);
                        clothItem.setPrice(price.doubleValue());

                        ClosetStore.getInstance().updateOutfitInfo(getApplicationContext(), clothItem);
                    }

                    // RESULT_OK lets the caller know the stored closet data changed.
                    setResult(RESULT_OK);
                    finish();
                }
            });

            clothImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    (new AddClothDialog(AddClothInfoActivity.this, null)).show();
                }
            });

            categoryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    (new CategoryPickerDialog(AddClothInfoActivity.this,
                            new CategoryPickerDialog.CategorySelectListener() {
                                @Override
                                public void onSelected(Frame parent, Frame child) {
                                    // Parent and child are replaced together, so the label and the
                                    // saved subcategory id stay from the same pick.
                                    parentCategory = parent;
                                    subCategory = child;

                                    updateViews();
                                }
                            }
                    )).show();
                }
            });

            loadAdBanner();
        } else {
            // Without a launching intent there is nothing to show, so the screen closes.
            finish();
        }
    }
}
