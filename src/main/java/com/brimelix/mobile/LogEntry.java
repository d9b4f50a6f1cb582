/*
 * Holds one logged exercise set as eleven fields and rebuilds it from a record's bytes. The byte
 * constructor reads ten UTF strings and one long with DataInputStream, and set fills the same
 * fields from values. The getters only return fields, so after construction a LogEntry changes
 * only through set.
 */
package com.brimelix.mobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

final public class LogEntry {
    private String entryId;
    private String date;
    private String exerciseName;
    private String setNumber;
    private String weight;
    private String reps;
    private String note;
    private String routineName;
    private long time;
    private String progress;
    private String workoutNote;

    public LogEntry() {
    }

    /**
     * Fields must be read in exactly the order the record was written. If the bytes end early, the
     * IOException is printed and every field after the failing read stays null (time stays 0), and
     * the object is still returned.
     */
    public LogEntry(byte[] candidate) {
        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dis = new DataInputStream(bais);
        try {
            entryId = dis.readUTF();
            date = dis.readUTF();
            exerciseName = dis.readUTF();
            setNumber = dis.readUTF();
            weight = dis.readUTF();
            reps = dis.readUTF();
            note = dis.readUTF();
            routineName = dis.readUTF();
            // time is an 8-byte long between routineName and progress, so any writer must place it
            // at the same spot.
            time = dis.readLong();
            progress = dis.readUTF();
            workoutNote = dis.readUTF();
            dis.close();
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
    }

    /**
     * Replaces all eleven fields at once; the arguments follow the same order as the byte layout.
     */
    public final void set(String entryId, String date, String exerciseName, String setNumber, String weight,
            String reps, String note, String routineName, long time, String progress, String workoutNote) {
        this.entryId = entryId;
        this.date = date;
        this.exerciseName = exerciseName;
        this.setNumber = setNumber;
        this.weight = weight;
        this.reps = reps;
        this.note = note;
        this.routineName = routineName;
        this.time = time;
        this.progress = progress;
        this.workoutNote = workoutNote;
    }

    public final String getEntryId() {
        return entryId;
    }

    public final String getDate() {
        return date;
    }

    public final String getExerciseName() {
        return exerciseName;
    }

    public final String getSetNumber() {
        return setNumber;
    }

    public final String getWeight() {
        return weight;
    }

    public final String getReps() {
        return reps;
    }

    public final String getNote() {
        return note;
    }

    public final String getRoutineName() {
        return routineName;
    }

    public final long getTime() {
        return time;
    }

    public final String getProgress() {
        return progress;
    }

    public final String getWorkoutNote() {
        return workoutNote;
    }
}
