package com.brimelix.mobile;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Enumerates the entries of one day and routine, newest id first. The object is its own filter and
 * comparator.
 */
final public class ViewLogDB implements RecordComparator, RecordFilter {

  private RecordStore recordStore;
  private String filterText;

  /**
   * Constructor for the ViewLogDB object - Create a record store if none exists.
   */
  public ViewLogDB(String rsname) {
    try {
      recordStore = RecordStore.openRecordStore(rsname, true);
    } catch (RecordStoreException rse) {
      System.out.println(rse + " at viewLog class open");
      rse.printStackTrace();
    }
  }

  public final void close() throws RecordStoreException {
    recordStore.closeRecordStore();
  }


  /**
   * Return an enumeration of all the records in the record store that have
   * entry matching the filter parameter.
   */
  public final synchronized RecordEnumeration enumerateByFilter(String filter) throws RecordStoreNotOpenException {
    // matches reads this field, so it must be set before enumerateRecords is called.
    this.filterText = filter;
    return recordStore.enumerateRecords(this, this, false);
  }

  /**
   * Return a boolean to indicate whether the supplied byte array (record)
   * has the date and activity given by the filter.
   */
  public final boolean matches(byte[] candidate) {
    LogEntry entry = null;

    try {
      entry = new LogEntry(candidate);

    } catch (Exception e) {
      System.out.println(e);
      e.printStackTrace();
    }

   String filterText = this.filterText;
    // The filter is split at its third space: the part before it is the
    // date, the part after it the activity.

    int spaceCount = 0;
    int thirdSpacePos = 0;
    for (int pos = 0; pos < filterText.length(); pos++) {
      if (filterText.charAt(pos) == ' ') {
        spaceCount++;
        // Only the third space splits the filter, so later spaces stay in the activity. "Thu Dec
        // 10 Routine 1" gives the date "Thu Dec 10" and the activity "Routine 1". With fewer than
        // three spaces the position stays 0: the date becomes empty and the activity starts at
        // index 1.
        if (spaceCount == 3)
          thirdSpacePos = pos;
      }
    }
    String filterDatePart = filterText.substring(0, thirdSpacePos);
    
    filterText = this.filterText;
    spaceCount = 0;
    thirdSpacePos = 0;
    for (int pos = 0; pos < filterText.length(); pos++) {
      if (filterText.charAt(pos) == ' ') {
        spaceCount++;
        if (spaceCount == 3)
          thirdSpacePos = pos;
      }
    }
    String filterActivity = filterText.substring(thirdSpacePos + 1);
    // Return true if both date and activity equal those of the entry

    if (entry.getDate().equals(filterDatePart) && entry.getRoutineName().equals(filterActivity)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * A failed delete is printed and not thrown, so the caller cannot tell it failed.
   */
  public final void deleteRecord(int id) {
    try {
      recordStore.deleteRecord(id);
    } catch (Exception e) {
      System.out.println(e);
      e.printStackTrace();
    }
  }

  /**
   * Orders records by descending entry id.
   */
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
    // Reversing the test puts the higher, newer id first.
    if (id1 < id2) {
      return RecordComparator.FOLLOWS;
    }
    if (id1 > id2) {
      return RecordComparator.PRECEDES;
    }
    return RecordComparator.EQUIVALENT;

  }
}
