/*
 * After sign-up, checks that the account manager holds the error-report and perf-report flags as
 * set. It then sends the app home and checks that the backend receives exactly one /log/exit
 * report, with a positive duration and the signed-in user's id.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvidex.sideline.app.AppDriver;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsJobTest {

    @Test
    public void theServersReportFlagsAreKeptAndLeavingTheAppReportsTheTimeSpentInIt() throws Exception {
        AppDriver app = AppDriver.start();
        app.signUp("rita", "secret1");
        app.takeFirstNumber();
        // The stand-in's userAuth answer asks for error and perf reports.
        assertTrue(AccountManagerHolder.getInstance4().isErrorReportingEnabled());
        assertTrue(AccountManagerHolder.getInstance4().isReportPerfEvent());

        app.home();
        // The exit report is sent after the app leaves, so the test polls until the backend has
        // one before reading it.
        app.waitUntil("the exit report", () -> !AppDriver.servers().backend.received("/log/exit").isEmpty());
        List<String> exits = AppDriver.servers().backend.received("/log/exit");
        assertEquals(1, exits.size());
        JSONObject exit = new JSONObject(exits.get(0));
        // Only the sign of the duration is checked, not its value.
        assertTrue(exit.getInt("durationSeconds") > 0);
        assertEquals(TextFreeService.getInstance().getState().getUserId(), exit.getString("userId"));
    }
}
