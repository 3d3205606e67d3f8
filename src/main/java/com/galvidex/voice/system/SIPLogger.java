package com.galvidex.voice.system;

import android.content.ContextWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SIP trace log: text appended on a background thread to a private file. One instance serves
 * the process.
 */
public class SIPLogger {

    private static SIPLogger sInstance;

    private final File mFile;
    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();

    public SIPLogger(ContextWrapper context) {
        mFile = context.getFileStreamPath("sip_log.txt");
    }

    public static synchronized void setInstance(SIPLogger logger) {
        sInstance = logger;
    }

    public static synchronized SIPLogger getInstance() {
        return sInstance;
    }

    public void writeLogAsync(final String text) {
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try (FileWriter writer = new FileWriter(mFile, true)) {
                    writer.write(text);
                } catch (IOException e) {
                    // A lost trace line is not worth failing the caller for.
                }
            }
        });
    }

    /**
     * The whole log, or "" when nothing was written yet.
     */
    public String getLog() {
        try {
            return new String(Files.readAllBytes(mFile.toPath()), "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
