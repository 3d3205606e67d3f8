/*
 * Base for queued requests. execute, which call also reaches, first checks a restriction filter,
 * then informs the lifecycle service, runs doRequest, turns any thrown error into Message codes,
 * and notifies the listener. Status starts at 0; start sets 100, execute moves it through 200, 300
 * and 400, and cancel sets -100. After cancel, every advanceStatus call throws CancelledException.
 * compareTo orders tasks by priority.
 */
package app.ads;

import android.os.Message;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.logging.Level;

public abstract class Task2 implements Comparable, Callable
{
	/**
	 * The counter is shared by all tasks, so the first task built gets id 1 and each later one the
	 * next number.
	 */
	private static int idCounter    = 0;

	private int        type;
	private int        status;
	private RequestStateListener lifecycle;
	private RequestListener2 listener;
	private boolean    persistent   = false;
	private boolean    alertOnNetworkError = false;
	private Integer    priority     = Integer.valueOf(0);
	private int        id;
	
	@Override
	public int compareTo(Object object)
	{
		// The argument is cast, so comparing with anything that is not a Task2 throws
		// ClassCastException.
		return comparePriority((Task2) object);
	}

	protected Task2(RequestStateListener lifecycle, int type)
	{
		this.lifecycle = lifecycle;
		this.type = type;
		this.id = ++idCounter;
		
		if (isLoggingEnabled())
		{
			FileLogger.getInstance().log(Level.INFO, getClass().getSimpleName() + "(" + type + ") / id = " + id);
		}
	}

	protected Task2(int type)
	{
		this(RequestService2.getInstance(), type);
	}
	
	@Override
	public Object call()
	{
		return execute();
	}

	/**
	 * The queue this task reports its lifecycle to (RequestService2.getInstance() by default), and
	 * whose listeners get its result.
	 */
	public void setRequestService(RequestService2 service)
	{
		// The service takes both roles, as lifecycle and as result listener.
		this.lifecycle = service;
		this.listener = service;
	}

	public void setListener(RequestListener2 listener)
	{
		this.listener = listener;
	}
	
	public RequestListener2 getListener()
	{
		return listener;
	}

	protected void notifyListener(Message message)
	{
		if (isLoggingEnabled())
		{
			FileLogger.getInstance().logMessage(message);
		}
			
		if (listener != null)
		{
			listener.onRequestCompleted(this, message);
		}
		
	}

	public int getType()
	{
		return type;
	}

	public int getStatus()
	{
		return status;
	}	
	
	protected void onNetworkError()
	{
	}
	
	protected void classifyError(Throwable error, Message message)
	{
		if (error instanceof IOException)
		{
			if (error instanceof FileNotFoundException)
			{
				// FileNotFoundException is separated from other I/O errors. Those others get -2,
				// plus arg2 -10 only when some network is connected.
				message.arg1 = -7;
			}
			else
			{
				message.arg1 = -2;
				
				if (AppUtils.isAnyNetworkConnected())
				{
					onNetworkError();
					
					message.arg2 = -10;
				}
			}
		}
		else if (error instanceof AppException)
		{
			message.arg1 = -5;
		}
		else if (error instanceof InvalidResponseException)
		{
			message.arg1 = -4;
			message.arg2 = ((InvalidResponseException) error).getResponseCode();
			
			if (message.arg2 == 408)
			{
				// An invalid response with code 408 also calls downgradeAuthLevel on the default
				// ConnectionManager.
				ConnectionManager.getDefault().downgradeAuthLevel();
			}
		}
		else if (error instanceof RequestException2)
		{
			message.arg1 = -8;
		}
		else if (error instanceof CancelledException)
		{
			message.arg1 = -9;
		}
		else
		{
			message.arg1 = -1; 
		}

		// obj always ends up holding the error, replacing anything doRequest stored there.
		message.obj = error;
	}

	protected abstract void doRequest(Message message) throws Throwable;

	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}

	public boolean getPersistent()
	{
		return persistent;
	}
	
	public abstract class RequestRef<R extends Task2>
	{
		protected RequestRef()
		{
		}

		@SuppressWarnings("unchecked")
		public R getRequest()
		{
			// This is an unchecked cast to the enclosing task. The caller's R must match the
			// task's real class.
			return (R)Task2.this;
		}
	}
	
	public final Message execute()
	{
		Message message = null;
		
		if (this instanceof RestrictionRecord && lifecycle instanceof RequestFilter)
		{
			// A non-null rejection is returned as is: doRequest does not run and neither lifecycle
			// callback is made.
			message = CacheLookup.rejectionMessage((RestrictionRecord) this, (RequestFilter) lifecycle);
		}
		
		if (message == null)
		{
			try
			{
				if (lifecycle != null)
				{
					// onRequestFinished is called before the work, and onRequestRetried in the
					// finally block, so the second call happens even if something here throws.
					lifecycle.onRequestFinished(this);
				}
				
				message = Message.obtain();
				message.what = getType();
				
				try
				{
					advanceStatus(200);
					doRequest(message);
					advanceStatus(300);
				}
				catch (Throwable error)
				{
					// Every Throwable, including a CancelledException from advanceStatus, is
					// classified into the message instead of being rethrown.
					classifyError(error, message);
				}
							
				try
				{
					notifyListener(message);
				}
				catch (Throwable listenerError)
				{
					FileLogger.getInstance().logException(Level.SEVERE, listenerError);
				}
		
				// A task cancelled mid-run keeps status -100 and is not moved to 400.
				if (getStatus() != 0 && getStatus() != -100)
				{
					advanceStatus(400);
				}
					
			}
			finally
			{
				if (lifecycle != null)
				{
					lifecycle.onRequestRetried(this);
				}
			}
		}
		
		return message;
	}
	
	protected void checkCancelled()
	{
		if (getStatus() == -100)
		{
			throw new CancelledException();
		}
	}
	
	protected void advanceStatus(int newStatus)
	{
		checkCancelled();
		
		this.status = newStatus;
	}
	
	public void start()
	{
		// A second start fails this check, because the first start has already moved status away
		// from 0.
		StateChecks.checkStateEquals(status, 0);

		advanceStatus(100);
		
		RequestService2.getInstance().submit2(this);
	}
	
	public void startWithListener(RequestListener2 listener)
	{
		RequestService2.getInstance().submitWithListener(this, listener);
	}
	
	public void cancel()
	{
		// Cancelling twice notifies the lifecycle only once.
		if (status != -100)
		{
			status = -100;		
			lifecycle.onRequestCancelled(this);
		}
	}
	
	public boolean isActive2()
	{
		// This also returns true for a task that was never started (status 0).
		return status != -100 && status != 400;
	}

	public int comparePriority(Task2 another)
	{
		return priority.compareTo(another.getPriority());
	}

	public void setPriority(int priority)
	{
		this.priority = priority;
	}

	public int getPriority()
	{
		return priority;
	}

	public boolean isLoggingEnabled()
	{
		return true;
	}
	
	public void setAlertOnNetworkError(boolean alertOnNetworkError)
	{
		this.alertOnNetworkError = alertOnNetworkError;
	}
	
	public boolean getAlertOnNetworkError()
	{
		return alertOnNetworkError;
	}
	
	public boolean isCancellable()
	{
		return true;
	}
	
}
