/*
 * Lists log entries recorded after a cutoff time, lowest id first. enumerateSince saves the cutoff
 * in a field that matches reads, and compare orders by numeric entry id. Both rebuild a LogEntry
 * from the record bytes. closeAndDeleteIfEmpty closes the store and deletes it when it is empty.
 */
package com.brimelix.mobile;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final public class TimeRecordDB implements RecordComparator, RecordFilter {

    private RecordStore recordStore;
    /**
     * Cutoff in the units of LogEntry.getTime. Each enumerateSince call replaces it.
     */
    private long since;

    public TimeRecordDB(String rsname) {
        try {
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }

    public final void closeAndDeleteIfEmpty() throws RecordStoreException {
        if (recordStore.getNumRecords() == 0) {
            String rsname = recordStore.getName();
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(rsname);
        } else {
            recordStore.closeRecordStore();
        }
    }

    public final synchronized RecordEnumeration enumerateSince(long since) throws RecordStoreNotOpenException {
        this.since = since;
        return recordStore.enumerateRecords(this, this, false);
    }

    public final boolean matches(byte[] candidate) {
        LogEntry entry = null;
        try {
            entry = new LogEntry(candidate);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }

        // Only strictly later entries match, so an entry whose time equals the cutoff is left out.
        if (entry.getTime() > since) {
            return true;
        } else {
            return false;
        }
    }

    public final int compare(byte[] rec1, byte[] rec2) {
        LogEntry le1 = null;
        LogEntry le2 = null;
        int id1 = 0;
        int id2 = 0;
        try {
            le1 = new LogEntry(rec1);
            le2 = new LogEntry(rec2);
            id1 = Integer.parseInt(le1.getEntryId());
            id2 = Integer.parseInt(le2.getEntryId());
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // Ascending order: ids 9 and 5 put record 5 first. Ids that fail to parse count as 0.
        if (id1 > id2) {
            return RecordComparator.FOLLOWS;
        }
        if (id1 < id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;
    }
}
