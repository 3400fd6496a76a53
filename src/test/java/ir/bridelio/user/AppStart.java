package ir.bridelio.user;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app here: the launcher activity under Robolectric against the backend stand-in,
 * following the screen it hands over to, and prints what each shows. README: the start command.
 */
public class AppStart extends ScreenTest {

    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).setClassName("ir.bridelio.user", MainActivity.class.getName());
        Activity screen = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        show(screen);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null)
            show(Robolectric.buildActivity(CodeActivity.class, next).setup().get());
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finished)" : ""));
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("   " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
