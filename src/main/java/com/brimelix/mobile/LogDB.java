/*
 * Stores workout log entries in a record store, one record per entry, and returns enumerations
 * over them. Each entry is written as ten UTF strings and one long in a fixed order. The entry id
 * written first is meant to equal the record id: nextId supplies it, and updateEntry relies on it
 * to find the record to overwrite. enumerateAll sorts by descending entry id. enumerateByKey also
 * keeps only entries whose exercise name equals the key, which it holds in a field that matches
 * reads.
 */
package com.brimelix.mobile;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final public class LogDB implements RecordComparator, RecordFilter {

    private RecordStore recordStore;
    /**
     * Set by enumerateByKey just before enumerating and read by matches, so it always holds the
     * latest key.
     */
    private String filterValue;

    public LogDB(String rsname) {
        try {
            // Opening with create true makes the store if it is absent. On failure the error is
            // printed and recordStore stays null.
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse + " at LogDB LogDB class");
        }
    }

    public final void close() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println(e + " at close LogDB class");
        }
    }

    public final synchronized void addEntry(LogEntry logItem) {
        // Serialize the log entry to a byte array (record) using a
        // ByteArrayOutputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // This field order is the record format. The time is a long in ninth place, between
            // routine name and progress, and readers must follow the same order.
            dos.writeUTF(logItem.getEntryId());
            dos.writeUTF(logItem.getDate());
            dos.writeUTF(logItem.getExerciseName());
            dos.writeUTF(logItem.getSetNumber());
            dos.writeUTF(logItem.getWeight());
            dos.writeUTF(logItem.getReps());
            dos.writeUTF(logItem.getNote());
            dos.writeUTF(logItem.getRoutineName());
            dos.writeLong(logItem.getTime());
            dos.writeUTF(logItem.getProgress());
            dos.writeUTF(logItem.getWorkoutNote());
        } catch (IOException ioe) {
            System.out.println(ioe);
        }
        byte[] b = baos.toByteArray();

        // Add the byte array to the record store as a new record
        try {
            recordStore.addRecord(b, 0, b.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }

    }

    public final synchronized void updateEntry(LogEntry logItem) {
        // Serialize the log entry to a byte array (record) using a
        // ByteArrayOutputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(logItem.getEntryId());
            dos.writeUTF(logItem.getDate());
            dos.writeUTF(logItem.getExerciseName());
            dos.writeUTF(logItem.getSetNumber());
            dos.writeUTF(logItem.getWeight());
            dos.writeUTF(logItem.getReps());
            dos.writeUTF(logItem.getNote());
            dos.writeUTF(logItem.getRoutineName());
            dos.writeLong(logItem.getTime());
            dos.writeUTF(logItem.getProgress());
            dos.writeUTF(logItem.getWorkoutNote());
        } catch (IOException ioe) {
            System.out.println(ioe);
        }
        byte[] b = baos.toByteArray();

        // Replace the record whose id is the entry's id
        try {
            // The entry id text is used as the record id. Non-numeric text throws
            // NumberFormatException out of this method. An unknown id raises
            // InvalidRecordIDException, which is caught and printed.
            recordStore.setRecord(Integer.parseInt(logItem.getEntryId()), b, 0, b.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
        }

    }

    public final synchronized RecordEnumeration enumerateAll() throws RecordStoreNotOpenException {
        // A null filter keeps every record, while this object still sorts them.
        return recordStore.enumerateRecords(null, this, false);
    }

    public final synchronized RecordEnumeration enumerateByKey(String key) throws RecordStoreNotOpenException {
        this.filterValue = key;
        return recordStore.enumerateRecords(this, this, false);
    }

    public final boolean matches(byte[] candidate) {
        LogEntry entry = null;

        try {
            entry = new LogEntry(candidate);
        } catch (Exception e) {
            System.out.println(e);
        }

        // Return true if the entry's key equals the filter

        if (entry.getExerciseName().equals(this.filterValue)) {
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
        }
        // Lower ids FOLLOW, so ids 5 and 9 put record 9 first. An id not reached because of an
        // exception stays 0.
        if (id1 < id2) {
            return RecordComparator.FOLLOWS;
        }
        if (id1 > id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;
    }

    public final int nextId() {
        int id = -1;
        try {
            // This is the id the next addRecord will receive, so it serves as the entry id before
            // addEntry. It is -1 if the store cannot answer.
            id = recordStore.getNextRecordID();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        return id;
    }

    public final LogEntry lastEntry() {
        LogEntry le = null;
        int id = 0;
        try {
            id = recordStore.getNextRecordID();
            // Reads the record just below the next id, which is the newest one added. If that
            // record was deleted or the store is empty, the error is printed and null is returned.
            le = new LogEntry(recordStore.getRecord(id - 1));
        } catch (Exception e) {
            System.out.println(e);
        }
        return le;
    }

}
