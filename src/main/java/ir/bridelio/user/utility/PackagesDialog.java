/*
 * Fills each of the three package rows from the matching key of the customer's packages JSON. Each
 * row's button is wired to open that package's pay link with an ACTION_VIEW intent.
 */
package ir.bridelio.user.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Window;
import android.widget.TextView;

import ir.bridelio.user.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Offers the customer's account packages (monthly, three months, six months) with their prices;
 * a package opens its pay link, followed by the action the customer pays for.
 */
public class PackagesDialog extends Dialog {

    public PackagesDialog(Context context, JSONObject customerPackagesInfo, String action) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.packages_list);
        setPackage(customerPackagesInfo, "monthly", R.id.txtMonthlyPrice, R.id.btnPackageMonthly, action);
        setPackage(customerPackagesInfo, "trimester", R.id.txtTrimesterPrice, R.id.btnPackageTrimester, action);
        setPackage(customerPackagesInfo, "sixMonths", R.id.txtSixMonthsPrice, R.id.btnPackageSixMonths, action);
    }

    private void setPackage(JSONObject info, String name, int priceId, int buttonId, String action) {
        try {
            // A missing key or field throws JSONException, which is caught below. That row then
            // stops where the exception was thrown, while the other rows still fill. A price of
            // 150000 is shown grouped as "150,000".
            JSONObject item = info.getJSONObject(name);
            ((TextView) findViewById(priceId)).setText(item.getString("title") + " : "
                    + ThousandsSeparator.getDecimalFormattedString(item.getInt("price") + "") + " تومان");
            // The action is appended as the last path segment: with Config.PAY_DIALOG_ACTION_CALL,
            // a link L becomes L/call.
            String payLink = item.getString("payLink") + "/" + action;
            findViewById(buttonId).setOnClickListener(v -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payLink));
                getContext().startActivity(intent);
                // Dismissing after starting the intent closes the dialog, so the customer comes
                // back to the screen beneath it.
                dismiss();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
