/*
 * Wraps one received packet and gives it a single reader over its payload, created on first use
 * and shared by the four reader accessors. The static part stores each setting as an RMS record:
 * the key written with writeUTF, followed by the raw value. find scans a store for that key. The
 * load, save and remove calls open the store, act on the matching record and close it again.
 * Storage errors are swallowed, so a failed read returns null and a failed write gives no sign.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * An inbound packet (type and payload), and the static key/value settings kept in RMS.
 * Store 1 holds the images ("bg" keys and "logo"), store 0 everything else.
 */
public final class Message {

    public int type;
    private byte[] data;
    /**
     * One reader serves the whole message, so each read continues where the last one stopped.
     */
    private DataInputStream reader;

    public Message(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public final DataInputStream getData() {
        if (reader == null) {
            reader = new DataInputStream(new ByteArrayInputStream(data));
        }
        return reader;
    }

    public final DataInputStream getReader() {
        return getData();
    }

    public final DataInputStream reader() {
        return getData();
    }

    public final DataInputStream input() {
        return getData();
    }

    /**
     * Closes the reader and drops both the reader and the payload.
     */
    public final void release() {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
        reader = null;
        data = null;
    }

    private static String storeName(String key) {
        return key.startsWith("bg") || key.equals("logo") ? "rms1" : "rms0";
    }

    /** The id of the record holding key, or -1. */
    private static int find(RecordStore store, String key) throws Exception {
        // Reads the leading key of each record until one matches, so the cost grows with the
        // number of records; the enumeration is destroyed in the finally block even on an early
        // return.
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        try {
            while (records.hasNextElement()) {
                int id = records.nextRecordId();
                if (key.equals(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF())) {
                    return id;
                }
            }
        } finally {
            records.destroy();
        }
        return -1;
    }

    /**
     * Static synchronized like saveBytes, remove and reset, so these calls never use the stores at
     * the same time.
     */
    public static synchronized byte[] loadBytes(String key) {
        RecordStore store = null;
        try {
            // The store is created if it does not exist yet.
            store = RecordStore.openRecordStore(storeName(key), true);
            int id = find(store, key);
            if (id < 0) {
                return null;
            }
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
            // Skips the stored key, leaving the value, and on a byte-array stream available()
            // gives exactly that remainder. For key "a" the key takes 3 bytes, so a 10-byte record
            // yields a 7-byte value.
            in.readUTF();
            byte[] value = new byte[in.available()];
            in.readFully(value);
            return value;
        } catch (Exception e) {
            return null;
        } finally {
            close(store);
        }
    }

    public static synchronized void saveBytes(String key, byte[] value) {
        if (value == null) {
            // A null value deletes the key instead of storing it.
            remove(key);
            return;
        }
        RecordStore store = null;
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF(key);
            out.write(value);
            byte[] record = buffer.toByteArray();
            store = RecordStore.openRecordStore(storeName(key), true);
            int id = find(store, key);
            // An existing key is overwritten in place, so writes made here keep at most one record
            // per key.
            if (id < 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(id, record, 0, record.length);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    public static synchronized void remove(String key) {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(storeName(key), true);
            int id = find(store, key);
            if (id >= 0) {
                store.deleteRecord(id);
            }
        } catch (Exception e) {
        } finally {
            close(store);
        }
    }

    /** Deletes the whole record store "rms" + storeNumber. */
    public static synchronized void reset(int storeNumber) {
        try {
            // Deleting a store that is open or absent throws, and that error is ignored.
            RecordStore.deleteRecordStore("rms" + storeNumber);
        } catch (Exception e) {
        }
    }

    public static void deleteRecord(int storeNumber) {
        reset(storeNumber);
    }

    private static void close(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    public static String loadString(String key) {
        byte[] value = loadBytes(key);
        if (value == null) {
            return null;
        }
        try {
            // Stored strings are themselves writeUTF-encoded, so the value bytes begin with their
            // own length header.
            return new DataInputStream(new ByteArrayInputStream(value)).readUTF();
        } catch (IOException e) {
            return null;
        }
    }

    public static String readSetting(String key) {
        return loadString(key);
    }

    public static String readValue(String key) {
        return loadString(key);
    }

    public static String readString(String key) {
        return loadString(key);
    }

    public static void saveString(String key, String value) {
        if (value == null) {
            remove(key);
            return;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            new DataOutputStream(buffer).writeUTF(value);
            saveBytes(key, buffer.toByteArray());
        } catch (IOException e) {
        }
    }

    public static void writeSetting(String key, String value) {
        saveString(key, value);
    }

    public static void writeString(String key, String value) {
        saveString(key, value);
    }

    /** The stored number, or null when the key is absent or does not hold a number. */
    public static Integer loadInt(String key) {
        String value = loadString(key);
        if (value == null) {
            return null;
        }
        try {
            // Numbers are kept as decimal text: "42" gives 42, while "4x" gives null.
            return new Integer(Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer readInt(String key) {
        return loadInt(key);
    }

    public static void saveInt(String key, int value) {
        saveString(key, String.valueOf(value));
    }

    public static void writeInt(String key, int value) {
        saveInt(key, value);
    }
}
