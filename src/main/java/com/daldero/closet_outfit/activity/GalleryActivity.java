/*
 * Shows the device's gallery images in a grid and returns the chosen path under the "image" extra
 * with RESULT_OK. The path list is read on a background thread and handed to the adapter on the UI
 * thread. Loading starts at once when the storage permission check passes; otherwise it waits for
 * the permission result with request code 123. The "isMultiple" extra (1 for true) and "title"
 * extra set the adapter mode and header text, and a banner is added unless billing grants access.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.BannerAdLoader;
import app.billing.AppUtils;
import app.billing.BillingManager;
import app.closet.adapter.GalleryAdapter;

import com.daldero.closet_outfit.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {
    GalleryAdapter adapter;
    LinearLayout mainLayout;
    TextView titleText;
    /**
     * Passed to the adapter once at creation, so changing it later has no effect on the grid.
     */
    boolean isMultiple = false;

    private void loadImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reading the image list runs off the main thread so the screen stays responsive.
                final List<String> paths = AppUtils.getGalleryImages(GalleryActivity.this);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is updated only on the UI thread, as view changes must be.
                        adapter.updatePaths(paths);
                    }
                });
            }
        }).start();
    }

    private void showBanner() {
        // Users with billing access get no banner.
        if (!BillingManager.getInstance().hasAccess()) {
            // Load banner
            new BannerAdLoader(this, 4, mainLayout, mainLayout, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        titleText = (TextView)findViewById(R.id.tvTitle);
        GridView gridView = (GridView) findViewById(R.id.bgGridView);


        Intent intent = getIntent();
        if (intent != null) {
            isMultiple = (intent.getIntExtra("isMultiple", 0) == 1);

            String title = intent.getStringExtra("title");
            // A missing or empty title keeps the layout's default header text.
            if (title != null && !title.isEmpty()) {
                titleText.setText(title);
            }
        }

        List<String> images = new ArrayList<>();
        adapter = new GalleryAdapter(this, R.layout.gridview_item_gallery, images, isMultiple);

        gridView.setAdapter(adapter);

        // When the check fails, loading is left to onRequestPermissionsResult.
        if (AppUtils.checkStoragePermissions(this)) {
            loadImages();
        }

        // Show banner
        showBanner();
    }

    public void onImageSelected(String path) {
        Intent i = new Intent();
        i.putExtra("image", path);

        // Returns a single path under "image" and closes the screen.
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 123 must match the request code used when asking for the storage permission; a denied or
        // empty result leaves the grid empty.
        if (requestCode == 123) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                loadImages();
            }
        }
    }
}
