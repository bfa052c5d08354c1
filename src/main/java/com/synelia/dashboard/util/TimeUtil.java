/*
 * Converts between "yyyy-MM-dd" date strings and epoch-millisecond timestamps through one shared
 * SimpleDateFormat. Every parse or format holds the lock. Parsing uses the JVM default time zone,
 * so a date string yields the start of that day in that zone. getTime signals failure with -1,
 * while parseDateString signals it with null.
 */
package com.synelia.dashboard.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TimeUtil {

    private static final Logger log = LoggerFactory.getLogger(TimeUtil.class);

    // SimpleDateFormat is not thread-safe, access is guarded by this lock
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * SimpleDateFormat is lenient by default, so out-of-range fields roll over into the next month
     * or year instead of failing.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Any exception during parsing, such as text that is not a date, is caught and logged, and -1
     * is returned.
     */
    public static long getTime(final String time) {
        long timestamp = -1;
        lock.lock();
        try {
            final Date date = sdf.parse(time);
            timestamp = date.getTime();
        } catch (Exception e) {
            log.error("getTime() error, time={}", time, e);
        } finally {
            lock.unlock();
        }
        log.debug("getTime() time={}, timestamp={}", time, timestamp);
        return timestamp;
    }

    /**
     * Only the day is kept, so formatting a timestamp and parsing the result with parseDateString
     * gives the start of that day in the default zone.
     */
    public static String getDateString(long timestamp) {
        log.debug("getDateString() timestamp={}", timestamp);
        final String dateString;
        lock.lock();
        try {
            dateString = sdf.format(new Date(timestamp));
        } finally {
            lock.unlock();
        }
        log.debug("getDateString() dateString={}", dateString);
        return dateString;
    }

    /**
     * Returns null when the text cannot be parsed as "yyyy-MM-dd".
     */
    public static Long parseDateString(String dateString) {
        log.debug("parseDateString() dateString={}", dateString);
        Long timestamp = null;
        lock.lock();
        try {
            timestamp = sdf.parse(dateString).getTime();
        } catch (ParseException e) {
            log.error("parseDateString() parse date string error");
        } finally {
            lock.unlock();
        }
        log.debug("parseDateString() timestamp={}", timestamp);
        return timestamp;
    }

    private TimeUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
