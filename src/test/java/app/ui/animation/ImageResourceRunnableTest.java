/*
 * Runs ImageResourceRunnable with a null resource on an ImageView that already shows a system
 * icon, and expects the view's drawable to be made from the transparent colour resource instead of
 * keeping the icon.
 */
package app.ui.animation;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;


import com.obletix.ciapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Runs on the app's own resource apk (aapt) and the AAR class path under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ImageResourceRunnableTest {

    @Test
    public void nullResourceClearsTheImageInsteadOfKeepingThePreviousOne() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Reading the app name from the app's own R shows that the app's resources load under
        // Robolectric.
        assertEquals("Coupons", context.getString(R.string.app_name));
        ImageView image = new ImageView(context);
        image.setImageResource(android.R.drawable.ic_delete);

        new ImageResourceRunnable(image, null, 200L).run();

        assertEquals(android.R.color.transparent, Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
