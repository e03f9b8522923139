/*
 * Shows a full-screen dialog that either adds a new brand Category to ClosetStore or renames an
 * existing one. It then hands the saved Category to a BrandSaveListener and closes. The
 * constructor used sets isNew, which decides the button label, whether the name is prefilled and
 * which store call the save button makes.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.billing.AppUtils;
import app.billing.ClosetStore;
import app.model.Category;

import com.daldero.closet_outfit.R;

public class BrandEditDialog extends Dialog {

    EditText nameInput;
    ImageButton closeButton;
    ImageButton deleteButton;
    Button actionButton;
    boolean isNew;
    boolean canDelete;
    /**
     * Null for a new brand until save creates it. For an edit it is the caller's own object, which
     * save renames in place.
     */
    Category brand = null;

    public interface BrandSaveListener {
        void onSaved(Category brand);
    }
    BrandSaveListener listener;

    public BrandEditDialog(Activity activity, BrandSaveListener listener) {
        super(activity);
        this.isNew = true;
        this.canDelete = false;
        this.listener = listener;
    }

    /**
     * Opens in edit mode. current must not be null, because onCreate reads its name.
     */
    public BrandEditDialog(Activity activity, Category current, boolean canDelete, BrandSaveListener listener) {
        super(activity);
        this.isNew = false;
        this.canDelete = canDelete;
        this.brand = current;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_addbrand);
        // Filling both axes with a transparent window background lets the layout draw its own
        // frame across the whole screen.
        getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        nameInput = (EditText) findViewById(R.id.nameED);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        deleteButton = (ImageButton) findViewById(R.id.deleteBtn);
        actionButton = (Button) findViewById(R.id.actionBtn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                // A name that is blank after trimming shows a toast and keeps the dialog open.
                // Otherwise the trimmed name is saved, so "  Coat " is stored as "Coat".
                if(name == null || name.trim().isEmpty()){
                    AppUtils.showToast(getContext(), getContext().getString(R.string.brand_name_require));
                }else{
                    name = name.trim();
                    if(isNew) {
                        // The Category starts with id 0 and then takes the id that addCategory
                        // returns, so the listener receives the stored id.
                        brand = new Category(0, name);
                        int newId = ClosetStore.getInstance().addCategory(getContext(), brand);
                        brand.setId(newId);
                    }else{
                        ClosetStore.getInstance().updateCategoryName(getContext(), brand.getId(), name);
                        // Changing the object as well as the store lets anyone holding this same
                        // Category see the new name without reloading.
                        brand.setName(name);
                    }

                    if(listener != null){
                        listener.onSaved(brand);
                    }
                    dismiss();
                }
            }
        });

        if(isNew){
            actionButton.setText(R.string.add_new);
            deleteButton.setVisibility(View.GONE);
        }else{
            actionButton.setText(R.string.update);
            deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
            nameInput.setText(brand.getName());
        }
    }
}
