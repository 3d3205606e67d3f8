/*
 * Request that does no work: load releases the semaphore at once, and getResponses returns a new
 * list holding one plain Object, so waiters go on and see one result.
 */
package app.ads;

import com.galvidex.adlib.ui.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class EmptyAdRequest implements AdRequest3<Object>
{
    @Override
    public List<Object> getResponses() {
        final ArrayList<Object> list = new ArrayList<Object>();
        list.add(new Object());
        return list;
    }
    
    @Override
    public void load(final AdView.AdType adType, final Semaphore semaphore) {
        semaphore.release();
    }
    
    @Override
    public void prepare(final AdConfig adConfig, final AdPreferences adPreferences, final AdRequest2 adRequest2, final AdSource adSource) {
    }
}
