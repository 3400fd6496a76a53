package ir.bridelio.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;

/**
 * Runs the screens under Robolectric against the backend stand-in. Nothing leaves this machine:
 * a connection to any host but loopback goes to a closed port here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost()))
                    return Collections.singletonList(Proxy.NO_PROXY);
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        backend = Backend.start();
        // LocalBroadcastManager keeps its instance, and the receivers of the last test's screens, in a static
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Stores the signed-in customer as VerifyActivity does. */
    protected void signIn(String id, String mobileNumber) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("id", id).putString("mobileNumber", mobileNumber).commit();
    }

    /** Registers a new customer on RegisterActivity, which stores the customer as signed in. */
    protected static void register(String mobileNumber) {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("mobileNumber", mobileNumber)).setup().get();
        type(register, R.id.etName, "مریم");
        type(register, R.id.etLastName, "کریمی");
        type(register, R.id.etNationalCode, "0011111111");
        tap(register.findViewById(R.id.btnRegister));
        assertEquals(MainActivity.class.getName(), next(register).getComponent().getClassName());
    }

    /** The signed-in customer's id. */
    protected static int customerId() {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("id", "0"));
    }

    /** Types into a field of the screen, as a user can only where the field shows. */
    protected static void type(Activity screen, int id, String text) {
        assertTrue("not shown", screen.findViewById(id).isShown());
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps a view, as a user can only where it shows (performClick alone ignores visibility). */
    protected static void tap(View view) {
        assertTrue("not shown", view.isShown());
        view.performClick();
    }

    /** The message of the AlertDialog shown last, or "" while none shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
            return "";
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** The text of the toast shown last, a custom one (CustomToast) included. */
    protected static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.text) != null)
            return ((TextView) toast.getView().findViewById(R.id.text)).getText().toString();
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Row position of a list, laid out (on a tall screen, so every row is there). */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Row position of a list laid out with every row, then shown a row at a time and scrolled there from the top, as a user scrolls (rows that leave are reused). */
    protected static View scrolledTo(RecyclerView list, int position) {
        row(list, 0);
        for (int i = 0; i <= position; i++) {
            list.scrollToPosition(i);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Stores a load of the signed-in customer (Tehran to Isfahan, two ten-wheel trucks) on the stand-in. */
    protected int storeLoad(String title, int price) throws JSONException {
        return backend.storeLoad(new JSONObject().put("customer_id", customerId()).put("origin_city_id", 1).put("destination_city_id", 2)
                .put("title", title).put("suggestedPrice", price).put("priceBased", "تنی").put("weight", 20)
                .put("fleets", new JSONArray().put(new JSONObject().put("fleet_id", 3).put("numOfFleets", 2)))).getInt("load_id");
    }

    /** Lets the main looper deliver network answers until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next activity that the screen asked to start, once it asks (10 s at most). */
    protected static Intent next(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
