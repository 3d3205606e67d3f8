/*
 * Fetches an ad response over HTTP on an AsyncTask worker thread and parses it, following a chain
 * of URLs: while the last parser reports ready, its getNextUrl is requested next. runRequest
 * drives the chain. Each requestAd call downloads one body with downloadAd and then either records
 * a failure in the shared error field or builds an AdResponseParser that fills the single
 * AdResponse2 created for the run. Parsed ad units go to AdsParsedListener on the worker thread,
 * while onPostExecute hands the outcome to AdRequestCallback on the UI thread. Success is reported
 * only if the run finished and no error was recorded along the way.
 */
package app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParserException;

class AdRequestTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = "StoryAdRequestEx";

    /**
     * Picks the transport once per process: HttpURLConnection on API level 9 and up, the Apache
     * DefaultHttpClient below that.
     */
    private static final boolean useHttpUrlConnection = (Build.VERSION.SDK_INT >= 9);
    /**
     * Used only by the HttpClient path, to restore the line endings that readLine strips.
     */
    private static final String lineSeparator = System.getProperty("line.separator");

    /**
     * When non-null, a response is accepted only if it carries this header and the String.hashCode
     * of its value equals headerValueHash; otherwise even a 200 response ends in an exception.
     */
    private String headerName;
    private int headerValueHash;
    private Context context;
    /**
     * Counts redirects followed by downloadAd across the whole task and is never reset, so every
     * URL in one chain shares the limit.
     */
    private int redirectCount = 0;

    /**
     * Used for both the connect and the read timeout after multiplying by 1000, so 10 gives 10000
     * ms; with HttpURLConnection a value of 0 means no timeout.
     */
    private int timeoutSeconds;
    /**
     * Guards callback.onRequestStart so it fires once per task, just before the first parsable
     * response is parsed.
     */
    private boolean started;
    /**
     * Created fresh at the start of runRequest and passed to every parser in the chain, so units
     * from all hops accumulate in one object.
     */
    AdResponse2 adResult;
    private AdsParsedListener resultListener;

    /**
     * Starts as NO_ERROR and is only ever overwritten with a failure value, so once any hop fails
     * the whole task is reported as failed.
     */
    private AdRequestError error;

    private AdRequestCallback callback;

    /**
     * Set only when runRequest catches InterruptedException; deliverResult then stays silent, as
     * it does for AsyncTask cancellation.
     */
    private boolean cancelled;

    AdRequestTask(Context context, AdRequestCallback callback, AdsParsedListener resultListener, int timeoutSeconds) {
        this.context = context;
        this.callback = callback;
        this.resultListener = resultListener;
        error = AdRequestError.NO_ERROR;
        this.timeoutSeconds = timeoutSeconds;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Runs on the AsyncTask worker thread, so everything in runRequest, including
        // onRequestStart and onAdsParsed, happens off the UI thread.
        return runRequest(params);
    }

    @Override
    protected void onPostExecute(Boolean succeeded) {
        // Runs on the UI thread after doInBackground returns; AsyncTask skips it when the task was
        // cancelled.
        deliverResult(succeeded);
    }

    protected Boolean runRequest(String... url) {
        // With no URL the run fails while error is still NO_ERROR and adResult is unset, so
        // deliverResult calls onRequestFailed(NO_ERROR, null).
        if(url == null || url.length == 0)
            return false;

        String startUrl = url[0];
        try {
            // keeps the InterruptedException handler below legal
            if (false) {
                throw new InterruptedException();
            }
            adResult = new AdResponse2();

            // Only the first request passes true, so the House Ad header check in downloadAd
            // applies to the initial URL alone.
            AdResponseParser parser = requestAd(startUrl, true);

            // A null parser from an empty or No Ad body ends the loop without an exception, so
            // runRequest still returns true with error already set.
            while (parser != null && parser.isReady()) {
                parser = requestAd(parser.getNextUrl(), false);
            }
        } catch(InterruptedException ex) {
            cancelled = true;
            return false;
        } catch (Exception e) {
            // Covers exceptions rethrown from downloadAd and from parsing; error keeps what
            // requestAd or downloadAd recorded, or NO_ERROR if neither did.
            return false;
        }

        // Runs whenever the loop ended without an exception, so the listener gets the units even
        // when a later hop recorded an error.
        if((null != adResult) && (null != resultListener)) {
            resultListener.onAdsParsed(adResult.getAdUnits());
        }
        return true;
    }

    protected void deliverResult(Boolean succeeded) {
        // if task was interrupted don't report back to client
        if(!isCancelled() && !cancelled) {
            // Example: the first hop parses and the second returns an empty body, so error becomes
            // CONNECTION_ERROR and runRequest returns true; the client still gets onRequestFailed
            // with the partly filled response.
            if(succeeded && (error == AdRequestError.NO_ERROR)) {
                callback.onRequestSucceeded(adResult);
            }
            else {
                callback.onRequestFailed(error, adResult);
            }
        }
    }
    // download and parse ad response
    // returns null if no ad was delivered or the download failed
    private AdResponseParser requestAd(String url, boolean clearAdRequestInformation) throws IOException, XmlPullParserException {
        AdResponseParser parser = null;
        String adResponseSource = downloadAd(url, clearAdRequestInformation);

        // An empty body covers a 200 with no content and a failure swallowed on the HttpClient
        // path; parser stays null, so the chain stops.
        if (TextUtils.isEmpty(adResponseSource)) {
            setError(AdRequestError.CONNECTION_ERROR);
        } else if (isNoAdResponse(adResponseSource)) {
            Logger3.log(1, 2, TAG, "Got No Ad from server");
            setError(AdRequestError.NO_AD);
            return null;
        } else {
            try {
                if(!started) {
                    callback.onRequestStart();      //call start before parsing begins
                    started = true;
                }

                parser = new AdResponseParser(adResponseSource, adResult);
            } catch (Exception ex) {
                // The error is recorded before rethrowing, so runRequest's catch reports
                // INVALID_RESPONSE.
                setError(AdRequestError.INVALID_RESPONSE);
                throw ex;
            }
        }

        return parser;
    }

    private void setError(AdRequestError error) {
        this.error = error;
    }

    private boolean isNoAdResponse(String adResponseSource) {
        return adResponseSource.compareToIgnoreCase("No Ad") == 0;
    }

    /**
     * Returns the body as text, or an empty string when an accepted response has no content;
     * redirects are followed by recursing with the Location URL.
     */
    protected String downloadAd(String server, boolean clearAdRequestInformation) {
        StringBuilder responseString = new StringBuilder();
        Logger3.log(1, 8, TAG, "AdRequest: Requesting ad from url: " + server);
        if (useHttpUrlConnection) {
            HttpURLConnection httpConn = null;

            try {
                final URL adUrl = new URL(server);

                httpConn = (HttpURLConnection)adUrl.openConnection();

                httpConn.setRequestProperty("User-Agent", Story.getInstance().getUserAgent());
                httpConn.setUseCaches(false);
                httpConn.setReadTimeout(timeoutSeconds * 1000);
                httpConn.setConnectTimeout(timeoutSeconds * 1000);

                // The stream is opened before the status is examined; for status 400 and above
                // HttpURLConnection throws here, which lands in the catch below as
                // CONNECTION_ERROR.
                BufferedInputStream httpInputStream = new BufferedInputStream(httpConn.getInputStream());

                boolean headerVerified = true;
                if (null != headerName) {
                    if ((httpConn.getHeaderField(headerName) == null) ||
                            (httpConn.getHeaderField(headerName).hashCode() != headerValueHash))
                        headerVerified = false;
                }

                Logger3.log(1, 8, TAG, "AdRequest: response code for "+server + " = " + httpConn.getResponseCode());

                // Order of checks matters: a 200 that fails header verification skips this branch
                // and the redirect branch and falls through to the headerVerified exception.
                if (headerVerified && httpConn.getResponseCode() == 200) {
                    if (clearAdRequestInformation) {
                        final String errorCode = httpConn.getHeaderField(AdRequestParams.AdHeader.ERROR_CODE.headerName);
                        // Only on the first hop does a House Ad error header short-circuit to the
                        // No Ad marker, without reading the body.
                        if ((errorCode != null) && errorCode.equalsIgnoreCase("House Ad")) {
                            Logger3.log(1, 8, TAG, "AdRequest: go 'no ad' error code in header. Returning no ad");
                            return "No Ad";
                        }
                    }

                    // decode as characters so multi-byte sequences stay intact across reads
                    InputStreamReader bodyReader = new InputStreamReader(httpInputStream, "utf-8");
                    int charsRead;
                    char[] buffer = new char[1024];
                    while ((charsRead = bodyReader.read(buffer)) > 0) {
                        responseString.append(buffer, 0, charsRead);
                    }
                }
                else if ((httpConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP)
                        || (httpConn.getResponseCode() == HttpURLConnection.HTTP_SEE_OTHER)
                        || (httpConn.getResponseCode() == 307)) {
                    Logger3.log(1, 8, TAG, "AdRequest: Received redirect code " + httpConn.getResponseCode());
                    // The check comes before the increment, so counts 0 through 5 pass: six
                    // redirects are followed across the task and the seventh throws.
                    if(redirectCount > 5)
                        throw new Exception("AdRequest: AdServer returned HTTP " + httpConn.getResponseCode() + " aborting! more than 5 redirects");
                    redirectCount++;            // prevent infinite redirects

                    String location = httpConn.getHeaderField("Location");
                    if (TextUtils.isEmpty(location)) {
                        throw new Exception("AdRequest: AdServer returned HTTP " + httpConn.getResponseCode() + " with empty location header!");
                    }
                    // This connection is closed before recursing, so it is not held open while the
                    // redirected request runs.
                    httpInputStream.close();
                    httpConn.disconnect();

                    Logger3.log(1, 8, TAG, "AdRequest: redirecting original url: " + server);
                    Logger3.log(1, 8, TAG, "AdRequest: redirecting target url: " + location);

                    // The recursive call returns the redirected body directly; its own catch and
                    // finally handle that hop.
                    return downloadAd(location, clearAdRequestInformation);
                }
                else if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("AdServer returned HTTP " + httpConn.getResponseCode());
                } else if (!headerVerified) {
                    throw new Exception("AdRequest: WARNING: AdServer response is missing required header. " +
                            "This is most likely a security breach! Response code is not being executed.");
                }
                httpInputStream.close();
            } catch (Exception e) {
                // Rethrown after recording the error, so runRequest fails the run instead of
                // treating the empty builder as a response.
                setError(AdRequestError.CONNECTION_ERROR);
                Logger3.log(1, 8, TAG,
                        "AdRequest: exception caught for url: " + server + " type=" + e.getClass().getName() + " error message= " + e.getMessage());
                // sneakyThrow lets the checked exceptions caught here escape a method that
                // declares none.
                throw sneakyThrow(e);
            } finally {
                if (null != httpConn) {
                    httpConn.disconnect();
                    Logger3.log(2, 8, TAG, "AdRequest: Request finished. [" + responseString.length()+ "]");
                }
            }
        }
        else {
            // On this path failures are caught and recorded but not rethrown, so the caller
            // receives whatever text was read, possibly empty.
            BasicHttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
            HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);

            final DefaultHttpClient client = new DefaultHttpClient(params);
            final HttpGet adRequest = new HttpGet(server);
            adRequest.setHeader("User-Agent", Story.getInstance().getUserAgent());
            adRequest.setHeader("Accept", "text/plain,text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            adRequest.setHeader("Accept-Charset", "utf-8;q=0.7,*;q=0.3");

            try {
                final HttpResponse adResponse = client.execute(adRequest);

                boolean headerVerified = true;
                if (null != headerName) {
                    final Header header = adResponse.getLastHeader(headerName);
                    if (null == header)
                        headerVerified = false;
                    else if ((null != header) && (null != header.getValue()) && (header.getValue().hashCode() == headerValueHash))
                        headerVerified = true;
                    else
                        headerVerified = false;
                }

                if (headerVerified && (adResponse.getStatusLine().getStatusCode() == 200)) {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(adResponse.getEntity().getContent(), "utf-8"));

                    String s;
                    // readLine drops line endings, so each line gets the platform separator back,
                    // except after the last line.
                    while ((s = reader.readLine()) != null) {
                        responseString.append(s + lineSeparator);
                    }
                    if (responseString.length() > 0)
                        responseString.setLength(responseString.length() - lineSeparator.length());

                    reader.close();
                }
                else if (adResponse.getStatusLine().getStatusCode() == 307) {
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(adResponse.getEntity().getContent(), "utf-8"));

                    String s;
                    while ((s = reader.readLine()) != null) {
                        responseString.append(s + lineSeparator);
                    }

                    reader.close();
                }
                else if (adResponse.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("AdServer returned HTTP " + adResponse.getStatusLine().getStatusCode());
                } else if (!headerVerified) {
                    throw new Exception("WARNING: AdServer response is missing required header. "+
                            "This is most likely a security breach! Response code is not being executed.");
                }
            } catch (Exception e) {
                setError(AdRequestError.CONNECTION_ERROR);
            } finally {
                client.getConnectionManager().shutdown();
            }
        }

        return responseString.toString();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original exception object propagates unchanged;
        // the RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

    /**
     * NO_ERROR is the only value that lets deliverResult report success.
     */
    enum AdRequestError {
        NO_ERROR,
        NO_AD,
        INVALID_RESPONSE,
        CONNECTION_ERROR
    }

    interface AdsParsedListener {
        public void onAdsParsed(List<AdUnit> adUnits);
    }

    interface AdRequestCallback {
        public void onRequestStart();
        public void onRequestFailed(AdRequestError error, AdResponse2 adResponse);
        public void onRequestSucceeded(AdResponse2 adResponse);
    }

    /**
     * Timeouts are read as each connection is set up, so a new value affects only requests made
     * after the call.
     */
    public void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }
}
