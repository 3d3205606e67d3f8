// Stand-in for the mobile-ads SDK's listener that CompletionDispatcher tells of a completed load.
package app.ads;

interface AdListener {

    void onComplete(AdLoader3.State state);
}
