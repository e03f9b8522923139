/*
 * Shows one outfit picture from a file path and, when editable, lets the user add, replace or
 * remove it. newInstance packs the path and the editable flag into the fragment arguments,
 * onCreate copies them into fields, and onCreateView uses them to pick the add state or the edit
 * state. Add and edit open an AddClothDialog. Pictures that come back through onActivityResult are
 * scaled, saved as a new file, replace the old file, and switch the view to the edit state.
 * imagePath is the state every step shares, and each change is reported to the host
 * OutfitInfoActivity through renameOutfit.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.billing.AppUtils;
import app.ui.dialog.AddClothDialog;
import app.ui.dialog.ConfirmDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.daldero.closet_outfit.R;
import com.daldero.closet_outfit.activity.OutfitInfoActivity;

import java.io.File;

public class OutfitImageFragment extends Fragment {
    /**
     * Path of the file on screen: it is replaced after each saved picture, and the file it names
     * is deleted on remove or replace.
     */
    private String imagePath;
    /**
     * When false, the add layout and the edit and remove buttons all stay hidden, so the picture
     * is view-only.
     */
    private boolean editable;

    ImageView outfitImage;
    LinearLayout addLayout;
    ImageButton addButton;
    ImageButton editButton;
    ImageButton removeButton;

    /**
     * Caps the longer side at 800 px and keeps the aspect ratio, so saved pictures stay small.
     */
    private Bitmap scaleBitmap(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();

        int maxSize = 800;
        // A picture within 800 px on both sides is returned as the same object, with no new bitmap
        // made.
        if (w <= maxSize && h <= maxSize) return source;

        int newW, newH;
        // The longer side becomes 800 and the other is scaled with integer division: 1600x1200
        // gives 800x(1200*800/1600) = 800x600, and a 1000x1000 square takes the else branch and
        // gives 800x800.
        if (w > h) {
            newW = maxSize;
            newH = h * maxSize / w;
        } else {
            newH = maxSize;
            newW = w * maxSize / h;
        }

        // The filter argument is false, so the resize is done without filtering.
        return Bitmap.createScaledBitmap(source, newW, newH, false);
    }

    /**
     * The path and the flag are stored under ARG_PARAM1 and ARG_PARAM2 and read back into fields
     * in onCreate below. A null or empty path makes an editable fragment start in the add state.
     */
    public static OutfitImageFragment newInstance(String imagePath, boolean editable) {
        // The arguments bundle is what onCreate reads back, so the values are available again when
        // the system recreates the fragment.
        OutfitImageFragment fragment = new OutfitImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, imagePath);
        args.putBoolean(ARG_PARAM2, editable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_outfit_image, container, false);

        outfitImage = (ImageView) v.findViewById(R.id.outfitImg);
        addButton = (ImageButton) v.findViewById(R.id.addBtn);
        addLayout = (LinearLayout) v.findViewById(R.id.addLayout);
        editButton = (ImageButton) v.findViewById(R.id.editBtn);
        removeButton = (ImageButton) v.findViewById(R.id.removeBtn);

        // Three states: editable with a path shows edit and remove, editable without a path shows
        // only the add layout, and read-only hides all three controls.
        if (editable) {
            if (imagePath != null && !imagePath.isEmpty()) {
                editButton.setVisibility(View.VISIBLE);
                removeButton.setVisibility(View.VISIBLE);

                addLayout.setVisibility(View.GONE);
            } else {
                editButton.setVisibility(View.GONE);
                removeButton.setVisibility(View.GONE);

                addLayout.setVisibility(View.VISIBLE);
            }
        } else {
            addLayout.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
        }

        // The load goes through the application context, so the Glide request follows the
        // application lifecycle rather than this fragment's.
        Glide.with(getContext().getApplicationContext())
                .load(new File(imagePath))
                .into(outfitImage);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given this fragment, which is where the picture results are then
                // handled in onActivityResult.
                AddClothDialog dialog = new AddClothDialog(getActivity(), OutfitImageFragment.this);
                dialog.show();
            }
        });

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editing reuses the add flow by clicking the add button, so both buttons open the
                // same dialog.
                addButton.performClick();
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal happens only after the user confirms; cancelling leaves the file and the
                // view unchanged.
                ConfirmDialog dialog = new ConfirmDialog(getActivity(),
                        getString(R.string.remove_preview_confirm), new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The file is deleted first, then the view is cleared and put back in the
                        // add state, and the host is told with an empty path, so the host must be
                        // an OutfitInfoActivity.
                        AppUtils.deleteFile(imagePath);
                        outfitImage.setImageBitmap(null);
                        addLayout.setVisibility(View.VISIBLE);
                        removeButton.setVisibility(View.GONE);
                        editButton.setVisibility(View.GONE);

                        ((OutfitInfoActivity) getActivity()).renameOutfit("");
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialog.show();
            }
        });

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and request codes other than 1 and 5 fall through the switch
        // with no effect.
        if (resultCode == Activity.RESULT_OK) {
            RequestBuilder<Bitmap> builder = null;

            switch (requestCode) {
                // Request code 1 takes the picture path from the "image" extra, and an empty path
                // returns without any change.
                case 1:
                    String path = data.getStringExtra("image");
                    if (path.isEmpty()) {
                        return;
                    }

                    // The file is decoded as a Bitmap into a SimpleTarget so it can be scaled and
                    // saved before it is shown.
                    builder = Glide.with(getContext().getApplicationContext()).asBitmap();
                    builder.load(new File(path));
                    builder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The screen was left before the picture arrived: it is not stored.
                            if (getActivity() == null) return;
                            Bitmap temp = scaleBitmap(bitmap);
                            // Each save gets a name built from the current time in milliseconds,
                            // in the form image_<millis>.png.
                            String filename = "image_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            final String path = AppUtils.saveBitmap(
                                    OutfitImageFragment.this.getContext().getApplicationContext(), temp, filename);
                            // The old file is deleted only after the new one has been saved and
                            // its path returned, and imagePath then points to the new file.
                            AppUtils.deleteFile(imagePath);

                            imagePath = path;
                            final Activity activity = OutfitImageFragment.this.getActivity();
                            // The reload, the switch to the edit state and the host notification
                            // are posted together to the activity's UI thread.
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(OutfitImageFragment.this.getContext().getApplicationContext())
                                            .load(new File(imagePath))
                                            .into(outfitImage);

                                    addLayout.setVisibility(View.GONE);
                                    editButton.setVisibility(View.VISIBLE);
                                    removeButton.setVisibility(View.VISIBLE);

                                    // The host is told the newly saved path, not the incoming one.
                                    if (activity != null) {
                                        ((OutfitInfoActivity) OutfitImageFragment.this.getActivity()).renameOutfit(path);
                                    }
                                }
                            };

                            activity.runOnUiThread(r);
                        }
                    });
                    break;
                // Request code 5 reads a fixed file, image_temp.png, resolved through AppUtils
                // instead of an intent extra; the rest of the handling is the same as for request
                // code 1.
                case 5:
                    File file = AppUtils.resolvePictureFile(getContext(), "image_temp.png");
                    path = file.getAbsolutePath();
                    if (path.isEmpty()) {
                        return;
                    }

                    builder = Glide.with(getContext().getApplicationContext()).asBitmap();
                    builder.load(new File(path));
                    builder.into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            // The screen was left before the picture arrived: it is not stored.
                            if (getActivity() == null) return;
                            // Same scale, save, delete-old and swap steps as for request code 1,
                            // with the same order and the same reasons.
                            Bitmap temp = scaleBitmap(bitmap);
                            String filename = "image_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            final String path = AppUtils.saveBitmap(
                                    OutfitImageFragment.this.getContext().getApplicationContext(), temp, filename);
                            AppUtils.deleteFile(imagePath);

                            imagePath = path;
                            final Activity activity = OutfitImageFragment.this.getActivity();
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(OutfitImageFragment.this.getContext().getApplicationContext())
                                            .load(new File(imagePath))
                                            .into(outfitImage);

                                    addLayout.setVisibility(View.GONE);
                                    editButton.setVisibility(View.VISIBLE);
                                    removeButton.setVisibility(View.VISIBLE);

                                    if (activity != null) {
                                        ((OutfitInfoActivity) OutfitImageFragment.this.getActivity()).renameOutfit(path);
                                    }
                                }
                            };

                            activity.runOnUiThread(r);
                        }
                    });
                    break;
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Replaces the path and reloads the picture without changing the buttons or deleting the old
     * file; onCreateView must have run first so outfitImage is set.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        Glide.with(getContext().getApplicationContext())
                .load(new File(this.imagePath))
                .into(outfitImage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields keep their defaults: imagePath stays null and editable
        // stays false.
        if (getArguments() != null) {
            // null becomes "", the add state's path, which every use of imagePath can take
            imagePath = getArguments().getString(ARG_PARAM1, "");
            editable = getArguments().getBoolean(ARG_PARAM2);
        }
    }

    /**
     * These keys are shared by newInstance and onCreate. Renaming one side alone breaks the
     * other.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
}
