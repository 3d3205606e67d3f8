// Stand-in for the Google mobile ads SDK's click-URL parameter appender.
package app.ads;

import android.content.Context;
import android.net.Uri;

public interface UrlParameterAppender {

    boolean canAppend(Uri url);

    Uri appendParameter(Uri url, Context context) throws ConfigException2;
}
