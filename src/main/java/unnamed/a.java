package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

// The serving log store: one record of c per food group and day
public final class a implements RecordComparator, RecordFilter {

    private RecordStore recordStore;
    private long since;

    public a(String rsname) {
        try {
            recordStore = RecordStore.openRecordStore(rsname, true);
        } catch (RecordStoreException rse) {
            System.out.println(rse + " at a a class");
            rse.printStackTrace();
        }
    }

    public final void a() {
        try {
            recordStore.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println(rse + " at close a class");
        }
    }

    public final synchronized void a(c record) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(record.a);
            dos.writeUTF(record.b);
            dos.writeUTF(record.c);
            dos.writeUTF(record.d);
            dos.writeUTF(record.e);
            dos.writeUTF(record.f);
            dos.writeUTF(record.g);
            dos.writeUTF(record.h);
            dos.writeLong(record.a_2);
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

    public final byte[] a(int id) throws RecordStoreException {
        return recordStore.getRecord(id);
    }

    // all records, newest first
    public final synchronized RecordEnumeration a_2() throws RecordStoreNotOpenException {
        return recordStore.enumerateRecords(null, this, false);
    }

    public final int a_3() {
        int id = -1;
        try {
            id = recordStore.getNextRecordID();
        } catch (Exception e) {
            System.out.println(e);
        }
        return id;
    }

    public final c a_4() {
        c record = null;
        try {
            record = new c(recordStore.getRecord(a_3() - 1));
        } catch (Exception e) {
            System.out.println(e);
        }
        return record;
    }

    // records last updated after since, newest first
    public final synchronized RecordEnumeration a(long since) throws RecordStoreNotOpenException {
        this.since = since;
        return recordStore.enumerateRecords(this, this, false);
    }

    public final boolean matches(byte[] candidate) {
        try {
            return new c(candidate).a_2 > since;
        } catch (IOException ioe) {
            System.out.println(ioe);
            return false;
        }
    }

    public final int compare(byte[] rec1, byte[] rec2) {
        int id1 = 0;
        int id2 = 0;
        try {
            id1 = Integer.parseInt(new c(rec1).a);
            id2 = Integer.parseInt(new c(rec2).a);
        } catch (Exception e) {
            System.out.println(e);
        }
        if (id1 < id2) {
            return RecordComparator.FOLLOWS;
        }
        if (id1 > id2) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;
    }
}
