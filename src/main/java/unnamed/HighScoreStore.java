package unnamed;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * A record store whose records are plain text. Failures are printed and leave the store closed.
 */
public class HighScoreStore {
    RecordStore recordStore;

    /**
     * Opens the named store, creating it if it does not exist.
     */
    public void open(String name) {
        try {
            this.recordStore = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        try {
            if (this.recordStore != null) {
                this.recordStore.closeRecordStore();
                this.recordStore = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of each record of the open store.
     */
    public Vector getRecords() {
        Vector records = new Vector();
        try {
            RecordEnumeration enumeration = this.recordStore.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
                records.addElement(new String(enumeration.nextRecord()));
            }
            enumeration.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * Deletes the named store with all its records.
     */
    public static void deleteRecords(String name) {
        try {
            RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
