/*
 * Crops a picture. The image named by the "FILENAME" extra loads into ClothCropView, sized against
 * the screen's pixel dimensions. The rotate and flip buttons act directly on the view. The next
 * button disables itself and runs cropAndReturn. That method saves the crop as image_temp.png off
 * the UI thread and returns the saved path in the "image" extra with RESULT_OK.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import app.billing.AppUtils;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.view.ClothCropView;

public class ClothCropActivity extends AppCompatActivity {

    ClothCropView cropView;
    ImageButton backButton;
    ImageButton nextButton;
    ImageButton rotateButton;
    ImageButton flipVerticalButton;
    ImageButton flipHorizontalButton;

    /**
     * The crop and the bitmap write run on a worker thread. setResult and finish are posted back
     * through runOnUiThread because they belong on the UI thread.
     */
    private void cropAndReturn(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isCropped = false;

                Bitmap result = cropView.getCroppedImage();
                if(result != null){
                    isCropped = true;
                    // The crop always overwrites the same image_temp.png, which later steps pick
                    // up from the returned path.
                    final String filename = AppUtils.saveBitmap(getApplicationContext(), result, "image_temp.png");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("image", filename);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        }
                    });
                }

                // When no cropped bitmap comes back, the screen closes with no result set. The
                // caller then gets RESULT_CANCELED and its chain stops.
                if(!isCropped){

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloth_crop);

        cropView = (ClothCropView) findViewById(R.id.clothCropView);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);
        rotateButton = (ImageButton) findViewById(R.id.rotateBtn);
        flipVerticalButton = (ImageButton) findViewById(R.id.flipVerBtn);
        flipHorizontalButton = (ImageButton) findViewById(R.id.flipHorBtn);

        String filename = getIntent().getStringExtra("FILENAME");
        // Passes only for a non-null, non-empty file name; anything else closes the screen.
        if (filename != null && (filename == null || !filename.isEmpty())) {

            DisplayMetrics metrics = AppUtils.getDisplayMetrics(this);
            cropView.loadImage(filename, metrics.widthPixels, metrics.heightPixels);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Disabling the button first stops a second tap from starting another thread
                    // that would write the same file.
                    nextButton.setEnabled(false);
                    cropAndReturn();
                }
            });

            flipHorizontalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cropView.flipHorizontal();
                }
            });

            flipVerticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cropView.flipVertical();
                }
            });

            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    cropView.rotate90();
                }
            });

        } else {
            finish();
        }
    }
}
