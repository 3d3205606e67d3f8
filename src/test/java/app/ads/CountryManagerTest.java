package app.ads;

import static org.junit.Assert.assertEquals;

import com.galvidex.sideline.activities.Welcome;
import com.galvidex.sideline.app.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountryManagerTest {

    @Test
    public void theStartAsksWhereNumbersAreOfferedAndKeepsTheCountryItGoesOn() throws Exception {
        AppDriver app = AppDriver.start();
        Welcome welcome = app.waitFor(Welcome.class);
        assertEquals(1, AppDriver.servers().backend.received("/location/country/phoneAvailability").size());
        assertEquals("US", AccountManagerHolder.getInstance4().getFoundCc());
        assertEquals("US", welcome.getIntent().getStringExtra("extra_country_code"));
    }
}
