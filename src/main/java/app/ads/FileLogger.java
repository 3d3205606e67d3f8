package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.galvidex.common.app.PingerApplication;
import com.galvidex.common.net.ApiSecret;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Log manager that is able to log to a local file as well as to any handler a
 * {@link Logger} supports.
 * 
 */
@ApiSecret(key = "android")
public class FileLogger extends Logger implements Thread.UncaughtExceptionHandler {

	/**
	 * Set only by initialize; getInstance hands out unstored fallbacks until then.
	 */
	private static FileLogger instance;

	private String filePath;

	private LogBufferHandler fileHandler;

	protected FileLogger(String name, String resourceBundleName) {
		super(name, resourceBundleName);

		LogManager.getLogManager().addLogger(this);
	}

	/** Clears the current contents of the log file and resets itself. */
	public void clearLogFile() {
		// Needs a file set up by initialize, since filePath is null otherwise.
		File file = new File(filePath);
		file.delete();

		SharedPreferences.Editor editor = PingerApplication
				.getInstance()
				.getApplicationContext()
				.getSharedPreferences(LogBufferHandler.PREFERENCES_NAME,
						Context.MODE_PRIVATE).edit();
		// The handler rereads this position on every write, so resetting the preference makes the
		// next write start at offset 0.
		editor.putInt(LogBufferHandler.PREF_POSITION, 0);

		AppUtils.commitPreferences(editor);
	}

	/**
	 * Copy the contents of the log file to the given location.
	 */
	public boolean exportLog(String path) {
		// False when no log file is configured or the copy throws.
		if (fileHandler != null) {
			try {
				return fileHandler.copyTo(path);
			} catch (IOException e) {
			}
		}

		return false;
	}

	/**
	 * Creates the singleton logger and registers it with the
	 * {@link LogManager}.
	 * 
	 * @param loggerName
	 *            a name for the logger.
	 * @param pathName
	 *            the file name of the log, or null to log to no file.
	 */
	public static void initialize(String loggerName, String pathName,
			boolean addUncaughtExceptionHandler) {
		// Later calls are ignored, including ones with a different path.
		if (instance == null) {
			instance = new FileLogger(loggerName, null);

			try {
				if (pathName != null) {
					String fileLocation = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ Environment.getDataDirectory()
							+ "/"
							+ PingerApplication.getInstance().getBaseUrl();

					File folder = new File(fileLocation);
					if (folder.exists() || folder.mkdirs()) {
						String pathPlusFilename = fileLocation + "/"
								+ pathName;
						File file = new File(pathPlusFilename);
						if (file.exists() || file.createNewFile()) {
							// Ring file capped at 1 MiB.
							LogBufferHandler handler = new LogBufferHandler(
									pathPlusFilename, 1024 * 1024);
							handler.startFlushing();
							instance.addHandler(handler);
							instance.fileHandler = handler;
							instance.filePath = pathPlusFilename;
						}
					}
				}
			} catch (Exception e) {
				// instance is already assigned here, so this logs through it rather than a
				// fallback.
				getInstance().logException(Level.SEVERE, e);
			}

			if (addUncaughtExceptionHandler) {
				// From now on, any uncaught exception ends the process through uncaughtException.
				Thread.setDefaultUncaughtExceptionHandler(instance);
			}

		}
	}

	/** Retrieves the singleton {@link FileLogger} instance. */
	public static FileLogger getInstance() {

		// Not stored, so each call before initialize creates and registers another logger.
		if (instance == null) {
			// return an empty logger if the instance was not initialized
			return new FileLogger("Log N/A", null);
		}

		return instance;
	}

	@Override
	public void log(Level level, String msg) {
		// log each non-blank line separately
		for (String pieceMsg : msg.split("\n")) {
			if (!TextUtils.isEmpty(pieceMsg.trim())) {
				super.log(level, pieceMsg);
			}
		}
	}

	public void logThrowable(Level level, Throwable t, boolean stacktrace) {
		if (isLoggable(level)) {
			if (stacktrace) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(baos);
				t.printStackTrace(ps);
				ps.flush();
				this.log(level, new String(baos.toByteArray()));
			} else {
				this.log(level, t.toString());
			}

		}
	}

	public void logException(Level level, Throwable t) {
		logThrowable(level, t, true);
	}

	public void logMessage(Message message) {

		if (MessageCodes.isErrorMessage(message))
			logMessageWithLevel(Level.SEVERE, message);
		else
			logMessageWithLevel(Level.INFO, message);

	}

	/**
	 * Convenience method to log a message to the logger. Logs the request code
	 * and string/object representation of any data.
	 */
	public void logMessageWithLevel(Level level, Message message) {

		// The descriptions are looked up before the level check, so MessageCodes.initDescriptions
		// must have run even for filtered messages.
		int messageCode = message.what;
		int errorCode = message.arg1;

		String request = MessageCodes.getRequestDescription(messageCode);
		String error = MessageCodes.getErrorDescription(errorCode);

		// nothing to log if the logger level excludes it
		if (!isLoggable(level))
			return;

		// behavior relies on the error code to decide how to log the message
		switch (errorCode) {

		case 0:
			// if success -> log result
			log(level, "Message Success (what / arg2 / obj): " + request
					+ " / " + message.arg2 + " / " + message.obj);
			break;

		case -6:
		case -9:
			if (errorCode == -9)
				log(level, "Canceled (what / errNo / errMsg): " + request
						+ " / " + message.arg2 + " / " + message.obj);
			else
				log(level, "Server Error (what / errNo / errMsg): " + request
						+ " / " + message.arg2 + " / " + message.obj);
			break;

		// -8 is not listed, so it falls to the default branch and logs the unknown-type warning.
		case -1:
		case -2:
		case -3:
		case -4:
		case -5:
		case -7:
			// if error -> log error type and & stack trace (if available)
			log(level, "Message Error (what / arg1): " + request + " / " + error);

			if (message.obj instanceof Exception)
				this.logException(level, (Exception) message.obj);

			break;

		default:
			log(level, "Error Message (what / arg1): " + request + " / "
					+ error);
			log(level, "Warning: Unknown error type !!!");
			break;
		}

	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {

		this.severe("Uncaught Exception:");
		this.severe("Thread: " + thread);

		this.logThrowable(Level.SEVERE, ex, true);

		try {
			// Reporting failures are swallowed so the process still exits.
			ErrorReporter.getInstance().reportWithFlag(ex, "", "", "", false);

		} catch (Exception e) {
		}

		// Exits with status 0, even after a crash.
		System.exit(0);
	}

	/**
	 * Convenience logger to time multiple actions. Allows logging to be
	 * tagged with a given String, as well as automatically logging all of the
	 * actions undertaken.
	 * 
	 */
	public static class TimedLogger {
		private long startTime;
		private String tag;
		private int count;

		public TimedLogger(String tag) {
			this.tag = tag;
			startTime = System.currentTimeMillis();
		}

		/**
		 * For tag "net", 250 ms elapsed and the third call, this logs "net[250\t]: 3\tmessage".
		 */
		public void logElapsed(String message) {
			FileLogger.getInstance().info(
					(tag + "[" + (System.currentTimeMillis() - startTime)
							+ "\t]: " + ++count + "\t" + message));
		}

	}

	/**
	 * {@link Handler} that buffers log records in memory and writes them on a
	 * background thread to a file used as a ring buffer.
	 * 
	 */
	public static class LogBufferHandler extends Handler implements Runnable {

		/** Name of the preferences used to persist the file buffer */
		private static final String PREFERENCES_NAME = "file_logger";

		/** Name of the position preference holding the buffer offset */
		private static final String PREF_POSITION = "position";

		/**
		 * Set only by run, on interrupt or write failure. close() does not set it. Once set,
		 * publish drops records.
		 */
		private boolean closed;

		/**
		 * Only the two-argument constructor allocates this list, and publish and run both need it.
		 */
		private List<LogRecord> pendingRecords;

		private String filePath;
		private int maxFileSize;

		/**
		 * The buffer is written out once it reaches maxBytes - 1024, which is 8192 bytes with the
		 * 9 KiB default.
		 */
		private int maxBytes;
		private ByteArrayOutputStream buffer;

		private SharedPreferences prefs;
		/**
		 * Next write offset in the ring file. Once the file has wrapped, it is also where the
		 * oldest data starts.
		 */
		private int position;

		private DateFormat dateFormat;
		private Thread flushThread;

		LogBufferHandler(String filePath, int maxFileSize) {
			this(filePath, maxFileSize, 9 * 1024);

			pendingRecords = new ArrayList<LogRecord>();
		}

		public LogBufferHandler(String filePath, int maxFileSize, int fileSize) {
			super();

			this.maxBytes = fileSize;

			// The extra 1024 bytes leave room for the entry that crosses the flush threshold.
			buffer = new ByteArrayOutputStream(fileSize + 1024);

			this.filePath = filePath;
			this.maxFileSize = maxFileSize;

			this.prefs = PingerApplication
					.getInstance()
					.getApplicationContext()
					.getSharedPreferences(FileLogger.LogBufferHandler.PREFERENCES_NAME,
							Context.MODE_PRIVATE);

			// SimpleDateFormat is not thread-safe, and it is used only on the flush thread.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		}

		public void startFlushing() {

			if (flushThread == null) {
				flushThread = new Thread(this, "log flusher");
				flushThread.start();
			}
		}

		/**
		 * Records stay in memory until the threshold is reached or copyTo runs.
		 */
		@Override
		public void close() {

		}

		@Override
		public void flush() {

		}

		@Override
		public void publish(LogRecord record) {

			if (closed)
				return;

			synchronized (pendingRecords) {
				pendingRecords.add(record);
				// Wakes the flush thread waiting in run.
				pendingRecords.notify();
			}
		}

		void writeBufferToFile() throws IOException {
			if (buffer.size() > 0) {

				File file = new File(filePath);

				byte[] data = buffer.toByteArray();
				// Only the newest maxFileSize bytes are kept.
				if (data.length > maxFileSize) {

					byte[] newData = new byte[maxFileSize];
					System.arraycopy(data, data.length - maxFileSize, newData,
							0, maxFileSize);
					data = newData;
				}

				RandomAccessFile raf = new RandomAccessFile(file, "rw");
				try {

				int sectionLen = 0;

				// Reread from preferences so a reset by clearLogFile takes effect.
				position = prefs.getInt(PREF_POSITION, 0);
				// Wrap example: with max 1048576, position 1048000 and 1000 bytes, 576 bytes go at
				// the end, 424 go at offset 0, and position becomes 424.
				if (position + data.length >= maxFileSize) {

					// write to the end of the log first
					sectionLen = maxFileSize - position;
					raf.seek(position);
					raf.write(data, 0, sectionLen);

					// return to the beginning
					position = 0;
				}

				// write the remainder to the current position
				raf.seek(position);
				raf.write(data, sectionLen, data.length - sectionLen);
				position += data.length - sectionLen;

				} finally {
					raf.close();
				}
				// The buffer is cleared only after a successful write; on IOException it keeps its
				// data.
				buffer.reset();

				// store offset information
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt(PREF_POSITION, position);
				AppUtils.commitPreferences(editor);

			}
		}

		/**
		 * Pending bytes are written first. The file is then copied from position to the end and
		 * then from 0 to position, which gives oldest-to-newest order.
		 */
		public synchronized boolean copyTo(String path) throws IOException {

			writeBufferToFile();

			File srcFile = new File(filePath);
			File destFile = new File(path);

			if (!srcFile.exists()) {
				return false;
			}

			if (destFile.exists()) {
				destFile.delete();
			}

			destFile.createNewFile();

			RandomAccessFile in = new RandomAccessFile(srcFile, "r");
			try {
			OutputStream out = new FileOutputStream(destFile);
			try {

			byte[] buffer = new byte[8192];
			int len = 0;


			// Read the un-rolled-over first...
			in.seek(position);
			while ((len = in.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, len);
			}

			// Read it once more, reading up to the position that was reached in
			// last time
			in.seek(0);
			for (int nRead = 0; nRead < position;) {
				len = in.read(buffer, 0,
						Math.min(buffer.length, position - nRead));
				out.write(buffer, 0, len);
				nRead += len;
			}

			} finally {
				out.close();
			}
			} finally {
				in.close();
			}

			return true;
		}

		@Override
		public void run() {
			LogRecord record = null;

			// One record per iteration. An interrupt while waiting ends the loop.
			while (!closed) {
				InterruptedException interruption = null;

				synchronized (pendingRecords) {
					if (pendingRecords.size() > 0) {
						record = pendingRecords.remove(0);
					} else {
						try {
							pendingRecords.wait();
						} catch (InterruptedException e) {
							closed = true;
							interruption = e;
						}
						record = null;
					}
				}

				if (record != null) {
					String entry = dateFormat.format(new Date(record
							.getMillis()))
							+ ": "
							+ record.getLevel()
							+ ": "
							+ record.getMessage() + "\r\n";

					try {
						synchronized (this) {
						// write to the buffer
						buffer.write(entry.getBytes());

						// write the buffer to the file once it is nearly full
						if (buffer.size() >= (maxBytes - 1024)) {
							writeBufferToFile();
						}
						}

					} catch (IOException e) {
						// The handler stops after a failed write. The error logged here reaches
						// publish, which now drops it.
						closed = true;
						FileLogger.getInstance().logException(Level.SEVERE, e);
					}
				} else {
					// no more records... log the interruption exception if it
					// occurred
					if (interruption != null) {
						FileLogger.getInstance().logException(Level.SEVERE,
								interruption);
					}
				}
			}
		}

	}

}
