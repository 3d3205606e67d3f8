// Stand-in for Volley's Request, under the name the code uses (carries nothing here).
package app.ads;

public class QueuedRequest<T> {
}
