/*
 * Opens or creates a named record store, adds one three-field record per pair of strings, and
 * closes the store. Returns whether every add succeeded.
 */
package com.brimelix.mobile;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordWriter {
    private RecordWriter() {
    }

    // records holds pairs of values; each pair is stored as one record together with its id
    static boolean writeRecords(String recordStoreName, String[] records) {
        RecordStore rs;
        boolean result = true;
        try {
            rs = RecordStore.openRecordStore(recordStoreName, true);
        } catch (RecordStoreException rse) {
            // The store never opened, so there is nothing to close.
            return false;
        }
        byte[] b;
        // Steps by two, so an odd length throws ArrayIndexOutOfBoundsException at the last
        // element. For example, {"a","b","c","d"} adds two records.
        for (int i = 0; i < records.length; i += 2) {
            String id = null;
            try {
                // Taken just before adding, so the id field equals the record's own id.
                id = Integer.toString(rs.getNextRecordID());
            } catch (Exception e) {
                System.out.println(e);
                e.printStackTrace();
            }
            b = RecordCodec.encodeRecord(id, records[i], records[i + 1]);
            try {
                rs.addRecord(b, 0, b.length);
            } catch (RecordStoreException rse) {
                // The first failed add stops the loop. Records added before it remain, and the
                // store is still closed below.
                result = false;
                break;
            }
        }
        try {
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
            System.out.println(rse);
            rse.printStackTrace();
        }
        return result;
    }
}
