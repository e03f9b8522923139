/*
 * Asks a yes-or-no question with the given message and reports the answer to a ConfirmListener.
 * Confirming calls onConfirm. Any dismissal without confirming, including the cancel button, ends
 * in onCancel through the dismiss listener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldero.closet_outfit.R;

public class ConfirmDialog extends Dialog implements DialogInterface.OnDismissListener{

    TextView messageView;
    Button cancelButton, confirmButton;

    private ConfirmListener listener;

    public interface ConfirmListener {
        void onConfirm();
        void onCancel();
    }

    String message;
    /**
     * The confirm handler sets this before calling dismiss, so that onDismiss, which runs on every
     * dismissal, can tell a confirm from a cancel. Without it, onConfirm would be followed by
     * onCancel.
     */
    private boolean confirmed=false;

    public ConfirmDialog(Activity activity, String message, ConfirmListener listener) {
        super(activity);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        messageView = (TextView) findViewById(R.id.tvMessage);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        confirmButton = (Button) findViewById(R.id.btnOK);

        messageView.setText(message);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button only dismisses. onCancel comes from onDismiss, so it is not
                // delivered twice.
                ConfirmDialog.this.dismiss();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmed=true;
                listener.onConfirm();
                ConfirmDialog.this.dismiss();
            }
        });

        setOnDismissListener(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        if (!confirmed)
            listener.onCancel();
    }
}
