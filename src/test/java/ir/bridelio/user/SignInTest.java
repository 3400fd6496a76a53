/*
 * Drives the sign-in screens under Robolectric against the backend. sendNumber fills in and
 * submits the number screen. verify chains that into the code screen and, unless a code is given,
 * types the code the backend last generated for that number. The tests cover an unticked terms
 * box, a malformed number, the terms page, known and new customers, a wrong code, a missing
 * network and going back to change the number.
 */
package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import ir.bridelio.user.utility.UrlHelper;

public class SignInTest extends ScreenTest {

    /** Types the number on CodeActivity, ticks the terms if asked, and sends it. */
    private CodeActivity sendNumber(String mobileNumber, boolean acceptTerms) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test types into them.
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class).setup().get();
        type(code, R.id.etMobileNumber, mobileNumber);
        // Ticking is optional so that askForActivationCode can check the refusal when the terms
        // are not accepted.
        if (acceptTerms)
            tap(code.findViewById(R.id.acceptTerms));
        tap(code.findViewById(R.id.btnSendPhoneNumber));
        return code;
    }

    private VerifyActivity verify(String mobileNumber, String code) {
        // verify always accepts the terms; the Intent that CodeActivity starts carries the
        // mobileNumber extra into VerifyActivity.
        Intent intent = next(sendNumber(mobileNumber, true));
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        // A null code means the right one: the backend's outbox holds the code it generated for
        // this number. A given code such as "1" lets a test submit a wrong one.
        type(verify, R.id.edtActivisionCode, code == null ? backend.outbox(mobileNumber) : code);
        tap(verify.findViewById(R.id.btnSubmit2));
        return verify;
    }

    @Test
    public void askForActivationCode() {
        CodeActivity code = sendNumber("09121111111", false);
        assertEquals("قوانین و مقررات را می بایست پذیرفته باشید", ShadowToast.getTextOfLatestToast());
        // The refusal happens before any request, because the backend never generated a code for
        // the number.
        assertNull(backend.outbox("09121111111"));

        Intent intent = next(sendNumber("09121111111", true));
        assertEquals(VerifyActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("09121111111", intent.getStringExtra("mobileNumber"));
        // Five digits, because the backend draws 10000 + nextInt(90000), which always falls in
        // 10000 to 99999.
        assertEquals(5, backend.outbox("09121111111").length());

        // "12345" fails the backend's 09-plus-nine-digits check, and its message arrives
        // asynchronously, so waitFor polls for the toast.
        code = sendNumber("12345", true);
        waitFor(() -> "شماره موبایل معتبر نیست".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(code).getNextStartedActivity());

        // The terms text opens TermsActivity from the same number screen.
        tap(code.findViewById(R.id.displayTermsText));
        assertEquals(TermsActivity.class.getName(), next(code).getComponent().getClassName());
    }

    @Test
    public void readTerms() {
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        WebView browser = terms.findViewById(R.id.browser);
        // The page is HOST + doc/terms.html, which the backend answers with the terms text from
        // its data.
        assertEquals(UrlHelper.HOST + "doc/terms.html", shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void verifyCode() {
        // 09120000001 belongs to a stored customer with id 1, so verification leads to
        // MainActivity and saves the id and number in the default shared preferences.
        VerifyActivity verify = verify("09120000001", null);
        Intent main = next(verify);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(verify).getString("id", ""));
        assertEquals("09120000001", PreferenceManager.getDefaultSharedPreferences(verify).getString("mobileNumber", ""));

        // A number with no customer record gets result 2 from the backend, which leads to
        // RegisterActivity with the number passed along.
        Intent register = next(verify("09122222222", null));
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("09122222222", register.getStringExtra("mobileNumber"));

        // Generated codes are at least 10000, so "1" never matches and the backend answers with
        // its wrong-code message.
        verify = verify("09123333333", "1");
        waitFor(() -> "کد وارد شده اشتباه است".equals(ShadowToast.getTextOfLatestToast()));

        // With no active network, the toast is asserted straight after the tap without waitFor,
        // because the screen shows it itself.
        shadowOf((ConnectivityManager) verify.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(verify.findViewById(R.id.btnSubmit2));
        assertEquals("ارتباط خود را با اینترنت بررسی کنید.", ShadowToast.getTextOfLatestToast());

        // Changing the number returns to CodeActivity with the number already filled in, and
        // VerifyActivity finishes.
        tap(verify.findViewById(R.id.txtChangePhoneNumber));
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, next(verify)).setup().get();
        assertEquals("09123333333", ((EditText) code.findViewById(R.id.etMobileNumber)).getText().toString());
        assertTrue(verify.isFinishing());
    }
}
