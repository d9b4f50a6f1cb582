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

/**
 * Record store for routines. It filters on routine name and sorts by routine id.
 */
final public class RoutineDB implements RecordComparator, RecordFilter {
    private RecordStore recordStore;
    private String filterValue;

    /**
     * Leaves recordStore null, so every other method works only on an instance built with a store
     * name.
     */
    public RoutineDB() {

    }

    /**
     * Constructor for the RoutineDB object - Create a record store if none
     * exists.
     */
    public RoutineDB(String rsname) {
        try {
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
    }

    /**
     * The id the next addRecord will receive. Returns -1 when the store cannot be queried.
     */
    public final int nextId() {
        int id = -1;
        try {
            id = recordStore.getNextRecordID();
        } catch (Exception e) {
            System.out.println(e + " at routinedb getnextid...");
        }
        return id;
    }

    /**
     * Close the record store and delete it if it has no records.
     */
    public final void closeAndDeleteIfEmpty() throws RecordStoreException {
        // Delete is called only after close, because deleting a store that is still open fails.
        // The name is read first, because getName throws once the store is closed.
        if (recordStore.getNumRecords() == 0) {
            String rsname = recordStore.getName();
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(rsname);
        } else {
            recordStore.closeRecordStore();
        }
    }

    /**
     * Add a record to the record store that holds the routine's id, name,
     * item count and items, serialized with a DataOutputStream wrapping a
     * ByteArrayOutputStream.
     */
    public final synchronized void addRoutine(Routine routine) {
        // Serialize the routine to a byte array (record) using a
        // ByteArrayOutputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {

            // Layout is int id, UTF name, int count, then count UTF items. compare() and matches()
            // decode records with Routine(byte[]), so that constructor has to read this same
            // order. Example: id 3, name "Legs", no items gives 4 + 6 + 4 = 14 bytes.
            dos.writeInt(routine.getId());
            dos.writeUTF(routine.getName());
            dos.writeInt(routine.getCount());
            // getCount() must not exceed the size of the items vector. Otherwise elementAt throws
            // ArrayIndexOutOfBoundsException, which this catch does not handle.
            for (int i = 0; i < routine.getCount(); i++) {
                dos.writeUTF(routine.getItems().elementAt(i).toString());
            }
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
        byte[] b = baos.toByteArray();

        // Add the byte array to the record store as a new record
        try {
            // The store assigns the record id. updateRoutine looks records up by routine id, so
            // the routine id has to match this record id, for example by taking it from nextId()
            // first.
            recordStore.addRecord(b, 0, b.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }

    }

    public final synchronized void updateRoutine(Routine routine) {
        // Serialize the routine to a byte array (record) using a
        // ByteArrayOutputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {

            dos.writeInt(routine.getId());
            dos.writeUTF(routine.getName());
            dos.writeInt(routine.getCount());
            for (int i = 0; i < routine.getCount(); i++) {
                dos.writeUTF(routine.getItems().elementAt(i).toString());
            }
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
        byte[] b = baos.toByteArray();

        // Replace the record whose id is the routine's id
        try {
            // The routine id is used as the record id. If no record has that id, setRecord throws,
            // the exception is printed, and the store stays unchanged.
            recordStore.setRecord(routine.getId(), b, 0, b.length);
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }

    }

    /**
     * Return an enumeration of all the records in the record store, sorted by
     * descending id and not filtered.
     */
    public final synchronized RecordEnumeration enumerateAll() throws RecordStoreNotOpenException {
        // A null filter lets every record through.
        return recordStore.enumerateRecords(null, this, false);
    }

    /**
     * Return an enumeration of the records whose name equals the given name,
     * sorted by descending id.
     */
    public final synchronized RecordEnumeration enumerateByName(String name) throws RecordStoreNotOpenException {
        // Shares a lock with building the enumeration, because matches() reads this field.
        this.filterValue = name;
        return recordStore.enumerateRecords(this, this, false);
    }

    /**
     * Orders records by descending routine id.
     */
    public final int compare(byte[] rec1, byte[] rec2) {
        Routine s1 = null;
        Routine s2 = null;
        int id1 = 0;
        int id2 = 0;
        try {
            s1 = new Routine(rec1);
            s2 = new Routine(rec2);
            id1 = s1.getId();
            id2 = s2.getId();
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // The larger id comes first: ids 3, 7, 5 enumerate as 7, 5, 3.
        if (id1 < id2) {
            return RecordComparator.FOLLOWS;
        }
        if (id1 > id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;

    }

    /**
     * Return a boolean to indicate whether the routine name in the supplied
     * byte array (record) equals the String that is set as the filter.
     */
    public final boolean matches(byte[] candidate) {
        Routine routine = null;

        try {
            routine = new Routine(candidate);
        } catch (Exception e) {
            System.out.println(e);
            e.printStackTrace();
        }

        // Return true if the routine name equals the filter

        if (routine.getName().equals(this.filterValue)) {
            return true;
        } else {
            return false;
        }

    }
}
