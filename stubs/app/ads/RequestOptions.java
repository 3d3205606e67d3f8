// Stand-in for the Google mobile ads SDK's request targeting options.
package app.ads;

import android.location.Location;

import java.util.Date;
import java.util.Set;

public interface RequestOptions {

    Date getDate();

    int getLimit();

    Set<String> getTags();

    Location getLocation();

    boolean isLenient();
}
