/*
 * Shows a toast built from the toast_custom layout, whose background color marks the kind of
 * message. The three-argument overload always uses SUCCESS.
 */
package ir.bridelio.user.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ir.bridelio.user.R;

public class CustomToast {
    public static final int SUCCESS = 0;
    public static final int WARNING = 1;
    public static final int DANGER = 2;

    public static void makeText(Context context, String message, int duration) {
        makeText(context, message, duration, SUCCESS);
    }

    public static void makeText(Context context, String message, int duration, int type) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        // WARNING and DANGER pick their own colors; any other type, including an unknown number
        // such as 7, falls back to the success color.
        layout.setBackgroundResource(type == WARNING ? R.color.colorWarning : type == DANGER ? R.color.colorDanger : R.color.colorSuccess);
        ((TextView) layout.findViewById(R.id.text)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }
}
