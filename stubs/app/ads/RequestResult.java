// Stand-in for Volley's Response, under the name the code uses (carries nothing here).
package app.ads;

public class RequestResult<T> {
}
