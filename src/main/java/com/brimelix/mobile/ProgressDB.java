/*
 * Ranks logged sets of one exercise from a store of log entries. enumerateByKey saves the exercise
 * name, matches keeps entries with that name, and compare puts the heaviest first. Both callbacks
 * rebuild a LogEntry from the raw record bytes on every call, parsing weight and reps from its
 * text fields. close releases the store.
 */
package com.brimelix.mobile;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final public class ProgressDB implements RecordComparator, RecordFilter {

    private RecordStore recordStore;
    /**
     * Exercise name read by matches. Each enumerateByKey call replaces it.
     */
    private String key;

    public ProgressDB(String rsname) {
        try {
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse + " at ProgressDB ProgressDB class");
            rse.printStackTrace();
        }
    }

    public final void close() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e + " at close ProgressDB class");
            e.printStackTrace();
        }
    }

    public final synchronized RecordEnumeration enumerateByKey(String key) throws RecordStoreNotOpenException {
        this.key = key;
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

        if (entry.getExerciseName().equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    // Orders by weight descending, then reps ascending, then id ascending
    public final int compare(byte[] rec1, byte[] rec2) {
        LogEntry le1 = null;
        LogEntry le2 = null;
        int id1 = 0;
        int id2 = 0;
        float weight1 = 0;
        float weight2 = 0;
        int reps1 = 0;
        int reps2 = 0;

        try {
            le1 = new LogEntry(rec1);
            le2 = new LogEntry(rec2);
            id1 = Integer.parseInt(le1.getEntryId());
            id2 = Integer.parseInt(le2.getEntryId());
            weight1 = Float.parseFloat(le1.getWeight());
            weight2 = Float.parseFloat(le2.getWeight());
            reps1 = Integer.parseInt(le1.getReps());
            reps2 = Integer.parseInt(le2.getReps());
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // Weights 60 and 50 put the 60 record first. At equal weight, 5 reps come before 8, and
        // full ties put the lower id first. A field that fails to parse, and every field after it,
        // stays 0.
        if (weight1 < weight2) {
            return RecordComparator.FOLLOWS;
        }
        if (weight1 > weight2) {
            return RecordComparator.PRECEDES;
        }
        if (reps1 > reps2) {
            return RecordComparator.FOLLOWS;
        }
        if (reps1 < reps2) {
            return RecordComparator.PRECEDES;
        }
        if (id1 > id2) {
            return RecordComparator.FOLLOWS;
        }
        if (id1 < id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;
    }
}
