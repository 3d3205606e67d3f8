/*
 * Process-wide singleton that forwards error reports to at most one listener. report always passes
 * finish as true, and a report made while no listener is set is dropped.
 */
package app.ads;

public final class ErrorReporter 
{
	public interface ErrorListener
	{
		void onError(Throwable error, String tag, String category, String extra, boolean finish);
	}
	
	private static ErrorReporter     sInstance  = null;
	private ErrorListener            mListener;
	
	public static ErrorReporter getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new ErrorReporter();
		}
		
		return sInstance;
	}

	// The error is reported together with its details
	public void report(Throwable error, String tag, String category, String extra)
	{
		reportWithFlag(error, tag, category, extra, true);
	}
	
	public void reportWithFlag(Throwable error, String tag, String category, String extra, boolean finish)
	{
			
		if(mListener != null)
			mListener.onError(error, tag, category, extra, finish);
	}
	
	/**
	 * This replaces any earlier listener; passing null stops delivery.
	 */
	public void setListener(ErrorListener listener)
	{
		mListener = listener;
	}
	
}
