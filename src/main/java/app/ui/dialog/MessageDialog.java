/*
 * Shows a message in a full-screen, title-less dialog with a single button that closes it; nothing
 * is reported back to the caller.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.daldero.closet_outfit.R;

public class MessageDialog extends Dialog {

    TextView messageView;
    Button okButton;

    /**
     * Kept from the constructor because the text view only exists after onCreate inflates the
     * layout.
     */
    String message;

    public MessageDialog(Activity activity, String message) {
        super(activity);
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView. The transparent background
        // leaves the inflated layout to draw the visible box.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        messageView = (TextView) findViewById(R.id.tvMessage);
        okButton = (Button) findViewById(R.id.btnOK);

        messageView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageDialog.this.dismiss();
            }
        });
    }
}
