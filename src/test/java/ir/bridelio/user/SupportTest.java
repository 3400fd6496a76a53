/*
 * Exercises the support screens against the backend as signed-in customer 1: filing a complaint,
 * following one up by tracking code, and messaging support. Assertions read the backend's
 * complaints and messages arrays directly, and answerComplaint supplies the admin's reply between
 * two lookups.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SupportTest extends ScreenTest {

    @Test
    public void fileComplaint() throws Exception {
        signIn("1", "09120000001");
        ComplaintsActivity complaints = Robolectric.buildActivity(ComplaintsActivity.class).setup().get();
        // An empty form shows one dialog listing every validation problem, so both messages are
        // checked in the same dialog text. The empty complaints array confirms nothing reached the
        // backend.
        tap(complaints.findViewById(R.id.btnSend));
        assertTrue(dialogMessage().contains("نوع شکایت یا انتقاد را انتخاب کنید"));
        assertTrue(dialogMessage().contains("شماره مورد نظر را درست وارد نمایید."));
        assertEquals(0, backend.data.getJSONArray("complaints").length());

        // rbDriver picks the driver complaint type, which the backend stores under "complaint" as
        // the asserted text.
        tap(complaints.findViewById(R.id.rbDriver));
        type(complaints, R.id.etTitle, "تاخیر");
        type(complaints, R.id.etPhoneNumber, "09125555555");
        type(complaints, R.id.etMessage, "راننده دیر رسید");
        tap(complaints.findViewById(R.id.btnSend));
        // The backend draws the tracking code at random (100000 + nextInt(900000)), so the test
        // reads the stored code and checks that the dialog ends with it.
        waitFor(() -> dialogMessage().contains("کد پیگیری"));
        JSONObject stored = backend.data.getJSONArray("complaints").getJSONObject(0);
        assertEquals("راننده", stored.getString("complaint"));
        assertTrue(dialogMessage().endsWith(stored.getString("trackingCode")));
    }

    @Test
    public void followUpComplaint() throws Exception {
        signIn("1", "09120000001");
        // Seeded with tracking code 555555 and customer_id 1, so complaintResult finds it for this
        // customer. An empty adminMessage makes it still unanswered.
        backend.data.getJSONArray("complaints").put(new JSONObject().put("customer_id", 1).put("trackingCode", "555555")
                .put("title", "تاخیر").put("phoneNumber", "09125555555").put("complaint", "راننده")
                .put("message", "راننده دیر رسید").put("adminMessage", ""));
        ComplaintFollowUpActivity followUp = Robolectric.buildActivity(ComplaintFollowUpActivity.class).setup().get();
        TextView result = followUp.findViewById(R.id.txtResult);
        type(followUp, R.id.etTrackingCode, "555555");
        tap(followUp.findViewById(R.id.btnGetResult));
        // Before any answer, the result text shows the not-yet-reviewed note together with the
        // customer's own message.
        waitFor(() -> result.getText().toString().contains("هنوز بررسی نشده است!"));
        assertTrue(result.getText().toString().contains("راننده دیر رسید"));

        // After the admin's answer, the same lookup shows it.
        backend.answerComplaint("555555", "به راننده تذکر داده شد");
        tap(followUp.findViewById(R.id.btnGetResult));
        waitFor(() -> result.getText().toString().contains("به راننده تذکر داده شد"));

        // An unknown code makes the backend return result false with its message, which the screen
        // shows as a toast.
        type(followUp, R.id.etTrackingCode, "999");
        tap(followUp.findViewById(R.id.btnGetResult));
        waitFor(() -> "شکایتی با این کد پیگیری پیدا نشد".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void contactUs() throws Exception {
        signIn("1", "09120000001");
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // A message under ten characters is refused on the device: the toast is asserted straight
        // after the tap, with no waitFor.
        type(contact, R.id.etMessage, "کوتاه");
        tap(contact.findViewById(R.id.btnSend));
        assertEquals("پیام ارسالی باید حداقل 10 حرف باشد", ShadowToast.getTextOfLatestToast());

        type(contact, R.id.etTitle, "سوال");
        type(contact, R.id.etMessage, "چطور بار ثبت کنم؟");
        tap(contact.findViewById(R.id.btnSend));
        waitFor(() -> "پیام شما ثبت شد".equals(ShadowToast.getTextOfLatestToast()));
        // The test never types the number or the role, so both come from the app's signed-in
        // state.
        JSONObject message = backend.data.getJSONArray("messages").getJSONObject(0);
        assertEquals("09120000001", message.getString("mobileNumber"));
        assertEquals("customer", message.getString("role"));

        // The support number row opens the dialer with a tel: URI of the supportNumber string.
        tap(contact.findViewById(R.id.linearSupportNumber));
        Intent dial = next(contact);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + contact.getString(R.string.supportNumber), dial.getDataString());
    }
}
