/*
 * Binds ListSeparatorView to ListSeparatorUIModel styles and checks which bands and spacers show
 * and how tall they are. PLAIN with LARGE shows the bottom divider and a 24 dp bottom spacer and
 * hides the top band; GROUPED with SMALL hides the bottom parts and makes the top divider 20 dp
 * plus 8 dp tall.
 */
package app.ui.atoms

import android.view.View
import android.widget.Space
import app.ui.text.dpToPx
import com.obletix.ciapp.R
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ListSeparatorViewTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test binds a fresh view.
     */
    private val view = ListSeparatorView(RuntimeEnvironment.getApplication())

    @Test
    fun plainShowsTheSpacerOfItsSizeAndHidesTheTopBand() {
        view.bind(ListSeparatorUIModel(ListSeparatorUIModel.Style.PLAIN, ListSeparatorUIModel.Size.LARGE, hasBottomSpace = false))

        assertEquals(dpToPx(24), view.requireViewById<Space>(R.id.bottomSpacer).layoutParams.height)
        assertEquals(View.VISIBLE, view.requireViewById<View>(R.id.bottomDivider).visibility)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.topDivider).visibility)
        assertEquals(View.GONE, view.requireViewById<Space>(R.id.topSpacer).visibility)
    }

    @Test
    fun groupedShowsOnlyTheTopBandTallerBySize() {
        view.bind(ListSeparatorUIModel(ListSeparatorUIModel.Style.GROUPED, ListSeparatorUIModel.Size.SMALL))

        // The two dp values are converted separately and then added, so pixel rounding applies to
        // each part on its own.
        assertEquals(dpToPx(20) + dpToPx(8), view.requireViewById<View>(R.id.topDivider).layoutParams.height)
        assertEquals(View.GONE, view.requireViewById<View>(R.id.bottomDivider).visibility)
        assertEquals(View.GONE, view.requireViewById<Space>(R.id.bottomSpacer).visibility)
    }
}
