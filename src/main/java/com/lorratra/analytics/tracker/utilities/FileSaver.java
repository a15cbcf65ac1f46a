/*
 * Keeps pending events as lines of a text file, Events.txt, in app storage. save appends a line.
 * getFirstEvent and removeFirstLine start from the offset stored in an optional first line
 * "-!<offset>" and skip any line that begins with '-', which marks it as sent. Instead of deleting
 * bytes, removeFirstLine overwrites the first byte of the sent line with '-' and rewrites the
 * header. Once the stored offset reaches the end of the file, the file is deleted. save,
 * getFirstEvent and removeFirstLine synchronize on the instance; hasSavedEvents goes through
 * getFirstEvent.
 */
package com.lorratra.analytics.tracker.utilities;

import android.content.Context;

import com.lorratra.analytics.tracker.AnalyticTracker;
import com.lorratra.utils.AdLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileSaver {

    private static AdLog _log = AnalyticTracker.getLog().nested(FileSaver.class);
    private static final String fileName = "Events.txt";
    private static final long CACHE_SIZE = 1L;

    private File file;
    private String filePath;

    public FileSaver(Context context) {
        file = new File(context.getFilesDir(), fileName);

        // A failed creation is only printed; later calls catch their own errors.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        filePath = file.getAbsolutePath();
    }

    public synchronized void save(String event) {

        if(event == null)
            return;

        try {
            _log.v("[save] = " + event);
            RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
            long length = randomAccessFile.length();

            // The size is checked before writing, so the file can exceed the limit by one event;
            // once it is over the limit, new events are dropped without a log entry.
            if (length < 10485760L) {	// условие для проверки не превышен ли объем кэша (10 MB)
                randomAccessFile.seek(length);
                randomAccessFile.write(event.getBytes());
                randomAccessFile.write(10);	// \n
            }
            randomAccessFile.close();

        } catch (Exception e) {
            _log.v("[save] error = " + e.getMessage());
        }
    }

    public synchronized String getFirstEvent() {
        String event = null;
        try {
            if(!file.exists()) {
                return null;
            }

            RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "r");

            if(randomAccessFile.length() == 0) {
                randomAccessFile.close();
                return null;
            }

            // Returns 0 without a header, the stored offset with one, or -1 after closing the
            // file, possibly having deleted it.
            long offset = findOffset(randomAccessFile);

            if(offset == -1) {
                return null;
            }

            randomAccessFile.seek(offset);

            // lines starting with '-' are already sent or hold the offset header
            while (randomAccessFile.getFilePointer() < randomAccessFile.length()) {
                // RandomAccessFile.readLine ends a line at \n, \r or \r\n.
                event = randomAccessFile.readLine();

                if(event == null) {
                    break;
                }

                if(!event.isEmpty() && event.charAt(0) != '-') {
                    randomAccessFile.close();
                    return event;
                }
            }

            randomAccessFile.close();

        } catch (Exception e) {
            _log.v("[getFirstEvent] error = " + e.getMessage());
        }

        return null;
    }

    /**
     * True only when at least one unsent, non-empty line remains.
     */
    public boolean hasSavedEvents() {
        String event = null;
        boolean result = false;
        try {
            if(file.exists()) {
                event = getFirstEvent();
                if(event != null) {
                    result = true;
                }
            }

        } catch (Exception e) {
            _log.v("[hasSavedEvents] error = " + e.getMessage());
        }
        return result;
    }

    /**
     * Marks the first unsent line as sent instead of removing bytes. Empty lines are skipped, as
     * getFirstEvent skips them.
     */
    public synchronized void removeFirstLine() {
        try {
            // Mode "rw" because the sent marker and the header are written in place.
            RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "rw");
            try {
                String event = null;

                if(randomAccessFile.length() == 0) {
                    return;
                }

                long offset = findOffset(randomAccessFile);

                if(offset == -1) {
                    return;
                }

                randomAccessFile.seek(offset);

                while (randomAccessFile.getFilePointer() < randomAccessFile.length()) {
                    event = randomAccessFile.readLine();

                    if(event == null) {
                        return;
                    }

                    if(event.length() > 0 && event.charAt(0) != '-') {
                        setIgnoreLine(randomAccessFile, event);
                        return;
                    }
                }
            } catch (Exception e) {
                _log.v("[removeFirstLine] error = " + e.getMessage());
            } finally {
                randomAccessFile.close();
            }

        } catch (Exception e) {
            _log.v("[removeFirstLine] error = " + e.getMessage());
        }
    }

    private void setIgnoreLine(RandomAccessFile file, String line) {
        try {
            long currentOffset = file.getFilePointer();
            long length = file.length();
            // The pointer sits just past the line's newline, so subtracting the length and 1
            // reaches its first byte; a line "abc" read from 10 leaves the pointer at 14, and 14 -
            // 3 - 1 = 10.
            long offset = currentOffset - line.length() - 1;
            file.seek(offset);
            file.write('-');

            offset = currentOffset;

            // header line stores the offset of the next unsent event
            file.seek(0);
            // The header is written over the file's first bytes; the trailing "\n-" makes any
            // remaining text of the overwritten line read as a sent line. Offset 45 writes
            // "-!45\n-".
            file.write(("-!" + offset + "\n-").getBytes());
            file.close();

            // When the next offset reaches the end, every event has been sent, so the file is
            // deleted; save's "rw" open creates it again.
            if(offset >= length && length > 1) {
                removeFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pointer is moved to 0 so the first line is read. "-!123" gives 123; any other first line
     * gives 0, and an unparsable number also leaves 0 so reading starts at the beginning.
     */
    private long findOffset(RandomAccessFile randomAccessFile) throws Exception {
        long offset = 0;
        long index = randomAccessFile.getFilePointer();
        if(index != 0) {
            randomAccessFile.seek(0);
        }

        String line = randomAccessFile.readLine();

        if(line == null) {
            randomAccessFile.close();
            return -1;
        }

        if(line.startsWith("-!")) {
            try {
                offset = Long.parseLong(line.substring(2, line.length()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A stored offset at or past the end means nothing is left, so the file is removed and
            // -1 tells the caller to stop.
            if(offset >= randomAccessFile.length() && randomAccessFile.length() > 1) {
                randomAccessFile.close();
                removeFile();
                return -1;
            }
        }
        return offset;
    }

    private void removeFile() {
        File file = new File(filePath);
        if(file.exists()) {
            _log.v("Remove File");
            file.delete();
        }
    }

}
