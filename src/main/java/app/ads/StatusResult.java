/*
 * Value holding an enabled flag and two strings. The constructor sets them once, they are exposed
 * only through getters, and nothing checks them for null.
 */
package app.ads;

public class StatusResult {
    private boolean enabled;
    private String first;
    private String second;

    public StatusResult(boolean enabled, String first, String second) {
        this.enabled = enabled;
        this.first = first;
        this.second = second;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
