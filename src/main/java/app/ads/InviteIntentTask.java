/*
 * Finishes the "Intent to Invite" event that AnalyticsEvents.logInviteIntent starts: once the
 * settings load, it stages when the invite happened relative to the first session and flushes the
 * event.
 */
package app.ads;

final class InviteIntentTask extends CurrentUserTask{
    @Override
    protected void onPostExecute(Object o) {
        logFirstSessionWhen((JsonSettings)o);
    }

    protected void logFirstSessionWhen(JsonSettings settings) {
        if (settings.getBoolean("first_session"))
            FlurryManager2.getInstance().recordParameter("Intent to Invite", "when", "first session");
        else {
            long first_session_ts = settings.getLong("first_session_timestamp");
            // Seven days is 604,800,000 ms, computed in int; a first session 3 days ago
            // (259,200,000 ms) gives "first week", while one 8 days ago gives "other".
            boolean withinAWeek = System.currentTimeMillis() - first_session_ts < 7 * 24 * 60 * 60 * 1000;
            if (withinAWeek)
                FlurryManager2.getInstance().recordParameter("Intent to Invite", "when", "first week");
            else
                FlurryManager2.getInstance().recordParameter("Intent to Invite", "when", "other");
        }
        FlurryManager2.getInstance().recordEvent("Intent to Invite", true);
    }
}
