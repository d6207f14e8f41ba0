import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallator.dashboard.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.M3sServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric, the host here, launches the launcher activity with the m3s server
 * stand-in running, and this prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // The server runs before the activity is built, so calls made while the screen starts up
        // find it listening; the finally stops it even when a launch throws.
        M3sServer server = new M3sServer();
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // A logged-out driver is sent on to the login screen.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // next is null when the driver is already logged in, and the dashboard itself is
            // printed.
            if (next != null) {
                // The next activity is built from the started intent itself, so it gets that
                // intent's extras.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the shown text views depth first, in layout order; an empty field prints its hint in
     * brackets instead.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
