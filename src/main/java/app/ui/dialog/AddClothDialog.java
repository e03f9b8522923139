/*
 * Shows a full-screen, title-less chooser with two buttons that each launch an image source and
 * then close the chooser. The gallery button starts GalleryActivity with request code 1. The
 * camera button starts the capture intent built by AppUtils with request code 5. When a fragment
 * was passed in, the fragment starts the activity, so the result goes to that fragment's
 * onActivityResult; otherwise the host activity receives it.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import app.billing.AppUtils;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.GalleryActivity;

public class AddClothDialog extends Dialog {

    Activity activity;
    android.support.v4.app.Fragment fragment;

    LinearLayout galleryButton;
    LinearLayout cameraButton;

    public AddClothDialog(Activity activity, android.support.v4.app.Fragment fragment) {
        super(activity);
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView. The
        // full-size window with a transparent background leaves the inflated layout to draw its
        // own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_photosource);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        galleryButton = (LinearLayout) findViewById(R.id.galleryBtn);
        cameraButton = (LinearLayout) findViewById(R.id.cameraBtn);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (fragment != null) {
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    fragment.startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(activity, GalleryActivity.class);
                    activity.startActivityForResult(intent, 1);
                }

                AddClothDialog.this.dismiss();
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = AppUtils.createImageCaptureIntent(activity.getApplicationContext());

                // A null capture intent starts nothing and leaves the dialog open, so the user can
                // still choose the gallery.
                if (intent == null)
                    return;

                if (fragment != null)
                    fragment.startActivityForResult(intent, 5);
                else
                    activity.startActivityForResult(intent, 5);

                AddClothDialog.this.dismiss();
            }
        });
    }
}
