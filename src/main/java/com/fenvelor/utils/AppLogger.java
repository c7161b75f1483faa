/*
 * Collects log lines and TX/RX packets from anywhere in the app. Each call builds a LogEntry, adds
 * it to a shared list capped at MAX_ENTRIES and then hands it to every registered listener on the
 * main thread. The level calls also print to android.util.Log and are tagged SYSTEM with no
 * direction. getEntries and exportToString work on a copy of the list, and clear empties it and
 * tells the listeners.
 */
package com.fenvelor.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide log: writes to android.util.Log and keeps a bounded buffer of entries, including the
 * TX/RX packets, for the packet log screen and the diagnostic report.
 */
public final class AppLogger {

    public enum Level { DEBUG, INFO, WARN, ERROR }

    public enum Direction { TX, RX, NONE }

    public enum TransportType { BLE, SPP, MOCK, SYSTEM }

    /** Receives entries and clears on the main thread. */
    public interface LogListener {
        void onNewLogEntry(LogEntry entry);

        void onLogsCleared();
    }

    /**
     * An immutable record: the message is escaped and the payload turned into hex once, at
     * construction, so screens can show an entry without the original bytes.
     */
    public static final class LogEntry {
        private final long timestamp;
        private final Level level;
        private final TransportType transport;
        private final Direction direction;
        private final String message;
        private final String hexDump;
        private final String characteristicUuid;
        private final int payloadLength;

        LogEntry(Level level, TransportType transport, Direction direction, String message,
                 String characteristicUuid, byte[] payload) {
            // The time stamp is taken when the entry is built, which is the moment the logging
            // call is made.
            this.timestamp = System.currentTimeMillis();
            this.level = level;
            this.transport = transport;
            this.direction = direction;
            this.message = HexUtils.escapeNonPrintable(message);
            this.hexDump = HexUtils.bytesToHex(payload);
            // A null UUID is stored as an empty string, so exportToString can test isEmpty without
            // a null check.
            this.characteristicUuid = characteristicUuid != null ? characteristicUuid : "";
            this.payloadLength = payload != null ? payload.length : 0;
        }

        public String getFormattedTime() {
            return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date(timestamp));
        }

        public Level getLevel() {
            return level;
        }

        public TransportType getTransport() {
            return transport;
        }

        public Direction getDirection() {
            return direction;
        }

        public String getMessage() {
            return message;
        }

        public String getHexDump() {
            return hexDump;
        }

        public String getCharacteristicUuid() {
            return characteristicUuid;
        }

        public int getPayloadLength() {
            return payloadLength;
        }
    }

    private static final int MAX_ENTRIES = 1000;
    /**
     * Guarded by synchronizing on the list itself; every read and write below holds that lock.
     */
    private static final List<LogEntry> entries = new ArrayList<>();
    /**
     * A copy-on-write list lets listeners be added or removed while a delivery loop is iterating.
     */
    private static final List<LogListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Delivers listener callbacks on the main thread when the log call came from another thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppLogger() {
    }

    public static void d(String tag, String msg) {
        logSystem(Log.DEBUG, Level.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        logSystem(Log.INFO, Level.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        logSystem(Log.WARN, Level.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        logSystem(Log.ERROR, Level.ERROR, tag, msg);
    }

    public static void logTx(TransportType transport, String text, byte[] bytes) {
        // The short forms pass no address and no characteristic, so their entries have an empty
        // UUID.
        logTx(transport, null, null, text, bytes);
    }

    public static void logRx(TransportType transport, String text, byte[] bytes) {
        logRx(transport, null, null, text, bytes);
    }

    /** The second argument is null at every caller; it is accepted and not used. */
    public static void logTx(TransportType transport, String deviceAddress, String characteristicUuid,
                             String text, byte[] bytes) {
        add(new LogEntry(Level.INFO, transport, Direction.TX, text, characteristicUuid, bytes));
    }

    public static void logRx(TransportType transport, String deviceAddress, String characteristicUuid,
                             String text, byte[] bytes) {
        add(new LogEntry(Level.INFO, transport, Direction.RX, text, characteristicUuid, bytes));
    }

    /** A copy of the buffered entries, oldest first. */
    public static List<LogEntry> getEntries() {
        synchronized (entries) {
            return new ArrayList<>(entries);
        }
    }

    public static void clear() {
        synchronized (entries) {
            entries.clear();
        }
        // Listeners are told only after the list is empty, so one that calls getEntries sees no
        // entries.
        onMainThread(() -> {
            for (LogListener listener : listeners) listener.onLogsCleared();
        });
    }

    /** One line per entry: time, level, transport, direction, message and hex. */
    public static String exportToString() {
        StringBuilder sb = new StringBuilder();
        for (LogEntry entry : getEntries()) {
            sb.append(entry.getFormattedTime()).append(' ')
              .append(entry.getLevel()).append(' ')
              .append(entry.getTransport());
            // System entries have no direction, so their line reads "<time> INFO SYSTEM Tag:
            // message". A BLE packet line reads "<time> INFO BLE TX text [uuid] | HEX: ...".
            if (entry.getDirection() != Direction.NONE) sb.append(' ').append(entry.getDirection());
            sb.append(' ').append(entry.getMessage());
            if (!entry.getCharacteristicUuid().isEmpty()) sb.append(" [").append(entry.getCharacteristicUuid()).append(']');
            if (!entry.getHexDump().isEmpty()) sb.append(" | HEX: ").append(entry.getHexDump());
            sb.append('\n');
        }
        return sb.toString();
    }

    public static void addListener(LogListener listener) {
        // A listener registered twice is stored once, so it gets each entry a single time.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public static void removeListener(LogListener listener) {
        listeners.remove(listener);
    }

    private static void logSystem(int priority, Level level, String tag, String msg) {
        Log.println(priority, tag, msg);
        // The tag is folded into the message as "Tag: msg" because LogEntry has no tag field;
        // system entries carry no payload.
        add(new LogEntry(level, TransportType.SYSTEM, Direction.NONE, tag + ": " + msg, null, null));
    }

    private static void add(LogEntry entry) {
        synchronized (entries) {
            entries.add(entry);
            // At most MAX_ENTRIES are kept: the 1001st add drops the oldest entry, at index 0.
            if (entries.size() > MAX_ENTRIES) entries.remove(0);
        }
        // Listeners are called after the lock is released. From a background thread the call is
        // posted, so it can arrive after later entries are already in the list.
        onMainThread(() -> {
            for (LogListener listener : listeners) listener.onNewLogEntry(entry);
        });
    }

    private static void onMainThread(Runnable action) {
        // On the main thread the listeners run at once, inside the logging call; from any other
        // thread the work is posted to mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
