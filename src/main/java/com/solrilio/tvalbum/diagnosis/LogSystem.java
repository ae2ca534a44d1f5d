/*
 * Keeps a plain-text runtime log in the app's files directory. The constructor opens one buffered
 * Okio sink on runtime.log, record appends timestamped, tagged lines to it, read loads the file
 * back through a separate source, and close releases the sink. Both record and read do nothing
 * while mEnable is false, which is its initial value.
 */
package com.solrilio.tvalbum.diagnosis;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class LogSystem {
    public static final String FILE_NAME = "runtime.log";

    public File mFile;
    public BufferedSink mBufferedSink;
    public final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
    /**
     * Until something sets this true, record drops every entry and read returns null.
     */
    public boolean mEnable = false;

    public LogSystem(Context context) {
        File dir = context.getFilesDir();
        if (null != dir){
            if (!dir.exists()) {
                dir.mkdirs();
            }

            mFile = new File(dir, FILE_NAME);
            if (mFile.exists()) {
                try {
                    // Okio.sink on a File opens it without append, so an existing log is emptied
                    // each time a LogSystem is constructed.
                    mBufferedSink = Okio.buffer(Okio.sink(mFile));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // If creating or opening the file fails, mBufferedSink stays null and record
                    // silently skips writing.
                    mFile.createNewFile();
                    try {
                        mBufferedSink = Okio.buffer(Okio.sink(mFile));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getCurrentTime() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append(mDateFormat.format(new Date()));
        sb.append("]");
        return sb.toString();
    }

    public void close() {
        if (null != mBufferedSink) {
            try {
                mBufferedSink.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * read sees only bytes that have left the sink's buffer, so entries still held in the buffer
     * are missing until they are flushed.
     */
    public String read() {
        if (!mEnable) {
            return null;
        }

        if (null == mFile) {
            return null;
        }

        StringBuilder result = new StringBuilder();
        BufferedSource bufferedSource = null;
        try {
            bufferedSource = Okio.buffer(Okio.source(mFile));
            String line = null;
            // Each line gets its newline back, so the result ends with one, and an I/O error
            // partway through returns the lines read so far.
            while (null != (line = bufferedSource.readUtf8Line())) {
                result.append(line);
                result.append("\n");
            }
            bufferedSource.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    public void write() {
    }

    public void record(String tag, String text) {
        if (!mEnable) {
            return;
        }
        // The isOpen check makes calls after close quietly do nothing.
        if (null != mBufferedSink && mBufferedSink.isOpen()) {
            try {
                // getCurrentTime already adds brackets, so a line holds the bracketed time, a
                // slash and the tag, all inside a second pair of brackets, followed by a colon and
                // the text.
                mBufferedSink.writeUtf8("[" + getCurrentTime() + "/" + tag + "]");
                mBufferedSink.writeUtf8(": ");
                mBufferedSink.writeUtf8(text);
                mBufferedSink.writeUtf8("\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
