/*
 * Launcher screen that either sends a signed-out user to CodeActivity or shows the home buttons.
 * onCreate reads the default SharedPreferences once and keeps them in preferences, which the
 * logout item later clears. Each home button and menu item just starts another activity. The two
 * new-load buttons share createNewLoad and differ only in the boolean extra they pass.
 */
package ir.bridelio.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Launcher and home. Without a stored customer "id" it hands over to CodeActivity to sign in.
 */
public class MainActivity extends AppCompatActivity {

    // loads that still wait for the customer's score; LoadsAdapter counts them down
    public static int unScoredLoads = 0;
    /**
     * Set in onCreate before any other use; onOptionsItemSelected relies on it for logout.
     */
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty or absent "id" means no signed-in customer. Returning here skips
        // setContentView, so none of the views below are looked up.
        if (preferences.getString("id", "").length() == 0) {
            startActivity(new Intent(this, CodeActivity.class));
            // Finishing takes this screen off the back stack, so pressing back from the sign-in
            // screen does not land here.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.lnlMyLoadsButton).setOnClickListener(v -> startActivity(new Intent(this, LoadsListActivity.class)));
        findViewById(R.id.lnlCreateNewLoadForDriversButton).setOnClickListener(v -> createNewLoad(false));
        findViewById(R.id.lnlCreateNewLoadForTCsButton).setOnClickListener(v -> createNewLoad(true));
        findViewById(R.id.lnlComplaintsButton).setOnClickListener(v -> startActivity(new Intent(this, ComplaintsActivity.class)));
    }

    /**
     * A load for drivers asks for one fleet; one for transport companies for several, with counts.
     */
    private void createNewLoad(boolean forTransportationCompanies) {
        Intent intent = new Intent(this, CreateNewLoadActivity.class);
        intent.putExtra(CreateNewLoadActivity.FOR_TRANSPORTATION_COMPANIES, forTransportationCompanies);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_drawer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_complaint_follow_up) {
            startActivity(new Intent(this, ComplaintFollowUpActivity.class));
        } else if (id == R.id.nav_support) {
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (id == R.id.nav_logout) {
            // Clearing wipes "id" along with every other stored value, so the next launch again
            // hands over to CodeActivity.
            preferences.edit().clear().apply();
            startActivity(new Intent(this, CodeActivity.class));
            finish();
        } else {
            // Items not handled here go to the superclass, and its result is returned as is.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
