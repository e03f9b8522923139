/*
 * Creates, edits or deletes an Anchor in ClosetStore and then tells a ClothTypeSaveListener the
 * resulting id, or -1 after a delete, before closing. An Anchor has a name, an order and a parent
 * id. It reuses the dialog_catcloth layout and its string resources. The constructor used sets
 * isNew, which picks the button text, which fields are prefilled and whether save adds or updates.
 * When an Anchor is added with parent id 0, a first child Anchor is added beneath it straight
 * away.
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
import app.model.Anchor;

import com.daldero.closet_outfit.R;

public class ClothTypeDialog extends Dialog {

    EditText positionInput;
    EditText nameInput;
    ImageButton closeButton;
    ImageButton deleteButton;
    Button actionButton;
    boolean isNew;
    boolean canDelete;
    /**
     * 0 means a top-level Anchor. It is read only in add mode.
     */
    int parentId = 0;
    Anchor subcategory = null;
    Activity activity;


    public interface ClothTypeSaveListener {
        void onSaved(int anchorId);
    }
    ClothTypeSaveListener listener;

    public ClothTypeDialog(Activity activity, int parentId, ClothTypeSaveListener listener) {
        super(activity);
        this.parentId = parentId;
        this.activity = activity;
        this.isNew = true;
        this.canDelete = false;
        this.listener = listener;
    }

    /**
     * current must not be null, because onCreate reads its name and order.
     */
    public ClothTypeDialog(Activity activity, Anchor current, boolean canDelete, ClothTypeSaveListener listener) {
        super(activity);
        this.activity = activity;
        this.isNew = false;
        this.canDelete = canDelete;
        this.subcategory = current;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_catcloth);
        getWindow().setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        positionInput = (EditText) findViewById(R.id.posED);
        nameInput = (EditText) findViewById(R.id.catED);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        deleteButton = (ImageButton) findViewById(R.id.deleteBtn);
        actionButton = (Button) findViewById(R.id.actionBtn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing unless an existing Anchor was given and deletion was permitted.
                if(subcategory == null || !ClothTypeDialog.this.canDelete)
                    return;

                ConfirmDialog dialogBox = new ConfirmDialog(activity, getContext().getString(R.string.catcloth_delete_confirm),
                        new ConfirmDialog.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Removes the Anchor, then the Anchors whose parent id is its id,
                                // so none of its children remain under a missing parent.
                                ClosetStore.getInstance().deleteAnchor(getContext(), subcategory.getId());
                                ClosetStore.getInstance().deleteAnchorsByParent(getContext(), subcategory.getId());
                                if(listener != null){
                                    // The listener gets -1 rather than an id because the Anchor no
                                    // longer exists.
                                    listener.onSaved(-1);
                                }
                                dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                dialogBox.show();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                if(name == null || name.trim().isEmpty()){
                    AppUtils.showToast(getContext(), getContext().getString(R.string.catcloth_name_require));
                }else{
                    // An empty position field gives 1. Any other text goes to Integer.parseInt, so
                    // it must be a valid int such as "2".
                    int position = 1;
                    if(positionInput.getText().toString() != null && !positionInput.getText().toString().isEmpty()){
                        position = Integer.parseInt(positionInput.getText().toString());
                    }
                    name = name.trim();
                    int resultId = 0;
                    if(isNew) {
                        // resultId takes the id that addAnchor returns, which also becomes the
                        // parent of the child added next.
                        resultId = ClosetStore.getInstance().addAnchor(getContext(), new Anchor(0, name, parentId, position));
                        // a new top-level entry gets a first child entry
                        if(parentId == 0){
                            // For example, a new top-level "Shoes" also creates "Shoes 1" at order
                            // 1, with resultId as its parent.
                            ClosetStore.getInstance().addAnchor(getContext(), new Anchor(1, name + " 1", resultId, 1));
                        }
                    }else{
                        // The parent id is passed unchanged, so only the name and order can change
                        // here.
                        ClosetStore.getInstance().updateAnchor(getContext(), subcategory.getId(), name, subcategory.getParentId(), position);
                        resultId = subcategory.getId();
                    }

                    if(listener != null){
                        listener.onSaved(resultId);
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
            nameInput.setText(subcategory.getName());
            // getOrder fills the position field, so saving without touching it keeps the current
            // order.
            positionInput.setText(String.valueOf(subcategory.getOrder()));
        }
    }
}
