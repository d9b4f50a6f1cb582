/*
 * Holds one serving row as eight public strings and a long. The byte constructor reads them with
 * DataInputStream in the order ServingLogDB.addRecord writes them, and set fills them from values.
 */
package com.brimelix.mobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// One serving record of a food group and day
public final class ServingRecord {
    public String recordId;
    public String date;
    public String groupName;
    public String balance;
    public String lastServing;
    public String dailyGoal;
    public String servingsTaken;
    public String note;
    /**
     * The timestamp that ServingLogDB.matches compares against its threshold.
     */
    public long lastUpdated;

    public ServingRecord() {
    }

    /**
     * Unlike LogEntry, a short or broken record throws IOException out of the constructor;
     * ServingLogDB.matches and compare catch it.
     */
    public ServingRecord(byte[] candidate) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
        recordId = dis.readUTF();
        date = dis.readUTF();
        groupName = dis.readUTF();
        balance = dis.readUTF();
        lastServing = dis.readUTF();
        dailyGoal = dis.readUTF();
        servingsTaken = dis.readUTF();
        note = dis.readUTF();
        lastUpdated = dis.readLong();
        dis.close();
    }

    public final void set(String recordId, String date, String groupName, String balance, String lastServing,
            String dailyGoal, String servingsTaken, String note, long lastUpdated) {
        this.recordId = recordId;
        this.date = date;
        this.groupName = groupName;
        this.balance = balance;
        this.lastServing = lastServing;
        this.dailyGoal = dailyGoal;
        this.servingsTaken = servingsTaken;
        this.note = note;
        this.lastUpdated = lastUpdated;
    }
}
