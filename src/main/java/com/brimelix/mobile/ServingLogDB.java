/*
 * Keeps ServingRecord rows in an RMS record store. addRecord writes a row's fields in the order
 * ServingRecord's byte constructor reads them. The enumerate methods use this object both as the
 * comparator, putting higher recordIds first, and as the filter, keeping rows with lastUpdated
 * after a threshold. That threshold lives in since: enumerateSince sets it and matches reads it,
 * under the same synchronized lock. Store errors are printed rather than thrown, except in
 * getRecord and the two enumerate methods.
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

// The serving log store: one ServingRecord per food group and day
public final class ServingLogDB implements RecordComparator, RecordFilter {

    /**
     * Stays null when the constructor cannot open the store.
     */
    private RecordStore recordStore;
    private long since;

    /**
     * Opens the named store, creating it when it does not exist.
     */
    public ServingLogDB(String rsname) {
        try {
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse + " at ServingLogDB ServingLogDB class");
            rse.printStackTrace();
        }
    }

    public final void close() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println(rse + " at close ServingLogDB class");
        }
    }

    public final synchronized void addRecord(ServingRecord record) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(record.recordId);
            dos.writeUTF(record.date);
            dos.writeUTF(record.groupName);
            dos.writeUTF(record.balance);
            dos.writeUTF(record.lastServing);
            dos.writeUTF(record.dailyGoal);
            dos.writeUTF(record.servingsTaken);
            dos.writeUTF(record.note);
            dos.writeLong(record.lastUpdated);
        } catch (IOException ioe) {
            System.out.println(ioe);
        }
        byte[] b = baos.toByteArray();
        try {
            recordStore.addRecord(b, 0, b.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }

    public final byte[] getRecord(int id) throws RecordStoreException {
        return recordStore.getRecord(id);
    }

    // all records, newest first
    public final synchronized RecordEnumeration enumerateAll() throws RecordStoreNotOpenException {
        return recordStore.enumerateRecords(null, this, false);
    }

    /**
     * Returns the id the next addRecord will get, or -1 if the store cannot be asked.
     */
    public final int nextId() {
        int id = -1;
        try {
            id = recordStore.getNextRecordID();
        } catch (Exception e) {
            System.out.println(e);
        }
        return id;
    }

    /**
     * Reads the row with id nextId() - 1, the newest id handed out: with rows 1 to 4 stored,
     * nextId is 5 and row 4 is read. On an empty store, or when that row was deleted, the read
     * fails and null is returned.
     */
    public final ServingRecord lastRecord() {
        ServingRecord record = null;
        try {
            record = new ServingRecord(recordStore.getRecord(nextId() - 1));
        } catch (Exception e) {
            System.out.println(e);
        }
        return record;
    }

    // records last updated after since, newest first
    public final synchronized RecordEnumeration enumerateSince(long since) throws RecordStoreNotOpenException {
        this.since = since;
        return recordStore.enumerateRecords(this, this, false);
    }

    /**
     * The test is strictly greater, so a row whose lastUpdated equals since is left out, and a row
     * that cannot be parsed is dropped.
     */
    public final boolean matches(byte[] candidate) {
        try {
            return new ServingRecord(candidate).lastUpdated > since;
        } catch (IOException ioe) {
            System.out.println(ioe);
            return false;
        }
    }

    /**
     * A recordId that fails to parse counts as 0. If the first one fails, the second is never
     * parsed, so both stay 0 and compare EQUIVALENT.
     */
    public final int compare(byte[] rec1, byte[] rec2) {
        int id1 = 0;
        int id2 = 0;
        try {
            id1 = Integer.parseInt(new ServingRecord(rec1).recordId);
            id2 = Integer.parseInt(new ServingRecord(rec2).recordId);
        } catch (Exception e) {
            System.out.println(e);
        }
        if (id1 < id2) {
            // A smaller id follows, so rows with ids 2 and 5 come out with 5 first.
            return RecordComparator.FOLLOWS;
        }
        if (id1 > id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;
    }
}
