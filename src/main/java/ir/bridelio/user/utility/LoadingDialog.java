/*
 * Dialog in the LoadingDialog style that shows the loading_dialog layout with a message that can
 * be changed.
 */
package ir.bridelio.user.utility;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import ir.bridelio.user.R;

public class LoadingDialog extends Dialog {

    TextView txtMessage;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        // The content is set before the lookup, so setMessage works even before show is called.
        setContentView(R.layout.loading_dialog);
        txtMessage = findViewById(R.id.txtMessage);
    }

    public void setMessage(String message) {
        txtMessage.setText(message);
    }
}
