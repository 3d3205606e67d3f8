// Stand-in for the AdColony SDK's log streams, under the name the code uses: what is printed is
// dropped.
package app.ads;

final class F {

    static final CharSink info = new CharSink();
    static final CharSink error = new CharSink();
}
