// Stand-in for the crash-reporting SDK's core, under the obfuscated names the code uses: one
// instance, whose logger drops every message.
package app.ads;

final class u22b {

    private static final u22b INSTANCE = new u22b();

    static u22b 鷭() {
        return INSTANCE;
    }

    u22b 櫯() {
        return this;
    }

    void 鷭(String tag, String message, Throwable error) {
    }
}
