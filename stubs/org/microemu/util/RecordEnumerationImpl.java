// Stand-in for MicroEmulator's own RecordEnumerationImpl, which keeps one cursor starting at the first record.
// This one follows the MIDP RecordEnumeration contract that the MIDlets rely on: after creation or reset() the
// first previousRecord() is the last record, and nextRecord() then previousRecord() gives the record before.
// It stands ahead of the host jar on the test and run classpaths (pom.xml) and stays out of the suite jar.
package org.microemu.util;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;

public class RecordEnumerationImpl implements RecordEnumeration {
    private final RecordStoreImpl recordStore;
    private final RecordFilter filter;
    private final RecordComparator comparator;
    private boolean keepUpdated;
    private final Vector<Integer> ids = new Vector<>();
    private int current = -1; // -1: before the first and after the last record

    public RecordEnumerationImpl(RecordStoreImpl recordStore, RecordFilter filter, RecordComparator comparator,
            boolean keepUpdated) {
        this.recordStore = recordStore;
        this.filter = filter;
        this.comparator = comparator;
        this.keepUpdated = keepUpdated;
        rebuild();
    }

    public void rebuild() {
        ids.clear();
        Vector<byte[]> records = new Vector<>();
        try {
            for (int id = 1; id < recordStore.getNextRecordID(); id++) {
                byte[] record;
                try {
                    record = recordStore.getRecord(id);
                } catch (InvalidRecordIDException deleted) {
                    continue;
                }
                if (filter != null && !filter.matches(record)) {
                    continue;
                }
                int at = records.size();
                while (comparator != null && at > 0
                        && comparator.compare(records.get(at - 1), record) == RecordComparator.FOLLOWS) {
                    at--;
                }
                records.add(at, record);
                ids.add(at, id);
            }
        } catch (RecordStoreException e) {
            throw new IllegalStateException(e.toString());
        }
        current = -1;
    }

    public int numRecords() {
        return ids.size();
    }

    public byte[] nextRecord() throws RecordStoreException {
        return recordStore.getRecord(nextRecordId());
    }

    public int nextRecordId() throws InvalidRecordIDException {
        if (!hasNextElement()) {
            throw new InvalidRecordIDException();
        }
        return ids.get(++current);
    }

    public byte[] previousRecord() throws RecordStoreException {
        return recordStore.getRecord(previousRecordId());
    }

    public int previousRecordId() throws InvalidRecordIDException {
        if (!hasPreviousElement()) {
            throw new InvalidRecordIDException();
        }
        current = current == -1 ? ids.size() - 1 : current - 1;
        return ids.get(current);
    }

    public boolean hasNextElement() {
        return current < ids.size() - 1;
    }

    public boolean hasPreviousElement() {
        return current == -1 ? !ids.isEmpty() : current > 0;
    }

    public void reset() {
        current = -1;
    }

    public void keepUpdated(boolean keepUpdated) {
        this.keepUpdated = keepUpdated;
        if (keepUpdated) {
            rebuild();
        }
    }

    public boolean isKeptUpdated() {
        return keepUpdated;
    }

    public void destroy() {
        ids.clear();
        current = -1;
    }
}
