/*
 * Erases a picture's background. ClothEraseBGView loads the file named by the "FILENAME" extra and
 * reports each erase to this activity through EraseListener, which shows and hides a loading
 * overlay. The eraser and touch-eraser buttons switch between two modes that never stay on
 * together. Both modes share one seek bar, whose range and offset depend on the active mode. The
 * next button saves the edited bitmap as image_temp.png on a worker thread and returns its path in
 * the "image" extra with RESULT_OK.
 */
package com.daldero.closet_outfit.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.billing.AppUtils;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.view.ClothEraseBGView;

public class ClothEraserBGActivity extends AppCompatActivity implements ClothEraseBGView.EraseListener {

    ClothEraseBGView eraseView;
    ImageButton backButton;
    ImageButton nextButton;
    ImageButton undoButton;
    ImageButton touchButton;
    ImageButton eraserButton;
    SeekBar seekBar;
    View separator;
    RelativeLayout loadingView;

    /**
     * The seek bar runs 0..90 and maps to eraser sizes 10..100. For example, a size of 30 shows as
     * progress 20, and onProgressChanged adds the 10 back.
     */
    private void showEraserSizeControls(){

        separator.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);

        seekBar.setMax(90);
        seekBar.setProgress(eraseView.getEraser_size() - 10);
    }

    /**
     * The seek bar runs 0..75 and maps to touch-eraser rates 5..80. For example, a rate of 20
     * shows as progress 15, and onProgressChanged adds the 5 back.
     */
    private void showEraserRateControls(){

        separator.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.VISIBLE);

        seekBar.setMax(75);
        seekBar.setProgress(eraseView.getEraser_rate() - 5);
    }

    /**
     * The bitmap is fetched and written on a worker thread, and the result and finish are posted
     * to the UI thread. A null bitmap closes the screen with no result set, so the caller sees
     * RESULT_CANCELED.
     */
    private void saveAndFinish(){

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean isSaved = false;

                Bitmap result = eraseView.getEraserImage();
                if(result != null){

                    isSaved = true;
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

                if(!isSaved){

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

    /**
     * With neither mode active, there is no value for the seek bar to edit, so it and its
     * separator are hidden.
     */
    private void hideSeekControls(){

        separator.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
    }

    /**
     * Called by eraseView through EraseListener. The overlay stays visible until onEraseEnd.
     */
    @Override
    public void onEraseStart() {

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEraseEnd() {

        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloth_eraser_bg);

        eraseView = (ClothEraseBGView) findViewById(R.id.clothEraserBGView);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        nextButton = (ImageButton) findViewById(R.id.nextBtn);
        undoButton = (ImageButton) findViewById(R.id.undoBtn);
        touchButton = (ImageButton) findViewById(R.id.touchBtn);
        eraserButton = (ImageButton) findViewById(R.id.eraserBtn);
        separator = findViewById(R.id.seperator);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        loadingView = (RelativeLayout) findViewById(R.id.loadingView);

        String filename = getIntent().getStringExtra("FILENAME");
        if (filename != null && (filename == null || !filename.isEmpty())) {

            // Registers this activity for the erase start and end callbacks that drive the loading
            // overlay.
            eraseView.setListener(this, this);
            eraseView.setImageFile(filename);

            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finish();
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The button stays disabled after the tap, so one save runs per visit.
                    nextButton.setEnabled(false);
                    saveAndFinish();
                }
            });

            undoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    eraseView.undo();
                }
            });

            touchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Tapping the active mode turns it off and hides the bar. Turning touch mode
                    // on also turns off the eraser, so only one mode is active at a time. The
                    // active icon is tinted colorAccent and the other white.
                    if(eraseView.isTouchEraser()){

                        hideSeekControls();
                        eraseView.setTouchEraser(false);
                        touchButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    } else {

                        eraseView.setTouchEraser(true);
                        eraseView.setEraser(false);
                        eraserButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        touchButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                        showEraserRateControls();
                    }
                }
            });

            eraserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Mirrors the touch button: enabling the size eraser turns off touch mode,
                    // swaps the tints and shows the size range on the bar.
                    if(eraseView.isEraserEnabled()){

                        hideSeekControls();
                        eraseView.setEraser(false);
                        eraserButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    } else {

                        eraseView.setEraser(true);
                        eraseView.setTouchEraser(false);
                        touchButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        eraserButton.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                        showEraserSizeControls();
                    }
                }
            });

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // setProgress in the show methods also fires this callback with fromUser
                    // false. The check keeps that refill from being written back as a new value.
                    if(fromUser){

                        // The eraser is checked first. The buttons never leave both modes on, so
                        // at most one value is updated.
                        if(eraseView.isEraserEnabled()){
                            eraseView.setEraser_size(progress + 10);
                        } else if(eraseView.isTouchEraser()){

                            eraseView.setEraser_rate(progress + 5);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {
            // A missing or empty file name leaves nothing to edit, so the screen closes with no
            // result.
            finish();
        }
    }
}
