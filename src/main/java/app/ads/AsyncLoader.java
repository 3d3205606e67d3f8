package app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Reads one file (fetch, in the background), turns it into a result (the callback's parse) and
 * hands that to the callback on the main thread; a file that cannot be read or parsed gives null.
 */
abstract class AsyncLoader<ResultData> extends AsyncTask<String, Void, ResultData> {

    interface FetcherCallback<ResultData> {
        ResultData parse(String content) throws Exception;

        void apply(ResultData result);
    }

    protected final Context context;
    private final FetcherCallback<ResultData> callback;

    AsyncLoader(Context context, FetcherCallback<ResultData> callback) {
        this.context = context;
        this.callback = callback;
    }

    abstract String fetch(String source);

    @Override
    protected ResultData doInBackground(String... sources) {
        // Loaders start inside Story.initialize, which sets the instance (whose user agent
        // RemoteFileFetcher sends) only as it returns: the fetch waits until the main thread is past it.
        ConditionVariable started = new ConditionVariable();
        new Handler(Looper.getMainLooper()).post(started::open);
        started.block();
        String content = fetch(sources[0]);
        try {
            return TextUtils.isEmpty(content) ? null : callback.parse(content);
        } catch (Exception e) {
            Logger3.log(2, 1024, "IAAsyncLoader", "Failed parsing " + sources[0] + ": " + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ResultData result) {
        callback.apply(result);
    }
}
