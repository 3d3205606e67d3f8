/*
 * After sign-up, clicks each drawer button in turn and checks that it opens its screen and that
 * its own button is the selected one there. The walk ends by clicking the inbox button, which must
 * bring Recents back.
 */
package app.ads;

import static org.junit.Assert.assertTrue;

import com.galvidex.sideline.R;
import com.galvidex.sideline.activities.Dialpad;
import com.galvidex.sideline.activities.GetMinutes;
import com.galvidex.sideline.activities.MainScreen;
import com.galvidex.sideline.activities.Recents;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

    @Test
    public void eachDrawerButtonOpensItsScreenWithItsOwnRowSelected() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("drew", "secret1");
        app.takeFirstNumber();
        // Right after a number is taken, the inbox row is already selected, before any drawer
        // click.
        assertTrue(app.find(R.id.inbox_button).isSelected());
        app.click(R.id.favorites_button);
        app.waitFor(MainScreen.class);
        assertTrue(app.find(R.id.favorites_button).isSelected());
        app.click(R.id.dialpad_button);
        app.waitFor(Dialpad.class);
        assertTrue(app.find(R.id.dialpad_button).isSelected());
        app.click(R.id.get_minutes_button);
        app.waitFor(GetMinutes.class);
        assertTrue(app.find(R.id.get_minutes_button).isSelected());
        app.click(R.id.inbox_button);
        // For the last step, only that Recents opens is checked; its button's selection is not
        // asserted.
        app.waitFor(Recents.class);
    }
}
