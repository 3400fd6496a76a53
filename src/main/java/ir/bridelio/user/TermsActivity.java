/*
 * Shows the terms page in a WebView, loaded from the doc/terms.html path resolved through Server,
 * and closes the screen when the single button is tapped.
 */
package ir.bridelio.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.bridelio.user.Server.Server;

public class TermsActivity extends AppCompatActivity {

    WebView browser;
    Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
        browser = findViewById(R.id.browser);
        btnStart = findViewById(R.id.btnStart);
        Server server = new Server();
        server.setUrl("doc/terms.html");
        // The address is built by Server from the relative path, so the page comes from the same
        // base as the API calls.
        browser.loadUrl(server.getUrl());

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping returns to whichever screen opened this one.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // View inflation goes through ViewPump, as on the other screens.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }
}
