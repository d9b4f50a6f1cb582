/*
 * Keeps two-string messages in a record store, each encoded by RecordCodec with its own record id
 * as the first field. enumerateByValue lists the messages whose second field equals a value,
 * highest id first. It uses this object as both filter and comparator, with the value held in a
 * field. closeAndDeleteIfEmpty closes the store and deletes it when it holds no records.
 */
package com.brimelix.mobile;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

final public class MessageDB implements RecordComparator, RecordFilter {

    private RecordStore recordStore;
    private String filterValue;

    public MessageDB(String rsname) {
        try {
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }

    public final void closeAndDeleteIfEmpty() throws RecordStoreException {
        if (recordStore.getNumRecords() == 0) {
            // The name is read before closing, because a closed store no longer answers getName.
            String rsname = recordStore.getName();
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(rsname);
        } else {
            recordStore.closeRecordStore();
        }
    }

    public final synchronized void addMessage(String group, String name) {
        String id = null;
        try {
            // This is the id that addRecord below will assign, so the stored field matches the
            // record id. Synchronization keeps two calls through this object from taking the same
            // id.
            id = Integer.toString(recordStore.getNextRecordID());
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
        
        byte[] b = RecordCodec.encodeRecord(id, group, name);

        try {
            recordStore.addRecord(b, 0, b.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }

    public final synchronized RecordEnumeration enumerateByValue(String value) throws RecordStoreNotOpenException {
        this.filterValue = value;
        return recordStore.enumerateRecords(this, this, false);
    }

    public final boolean matches(byte[] candidate) {
        String secondField = null;
        secondField = RecordCodec.readSecondField(candidate);
        // Exact, case-sensitive equality with the value last set by enumerateByValue.
        if (secondField.equals(this.filterValue)) {
            return true;
        } else {
            return false;
        }
    }

    public final int compare(byte[] rec1, byte[] rec2) {
        String id1Text;
        String id2Text;
        int id1 = 0;
        int id2 = 0;
        try {
            id1Text = RecordCodec.readFirstField(rec1);
            id2Text = RecordCodec.readFirstField(rec2);

            id1 = Integer.parseInt(id1Text);
            id2 = Integer.parseInt(id2Text);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // Larger first-field ids come first. Ids that fail to parse count as 0.
        if (id1 < id2) {
            return RecordComparator.FOLLOWS;
        }
        if (id1 > id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;

    }
}
