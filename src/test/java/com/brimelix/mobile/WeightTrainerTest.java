/*
 * Drives MobileWeightTrainer through its screens in MicroEmulator with the MidletTest helpers. The
 * tests check list entries, titles, alerts, record stores, written files and what SyncServer
 * received. startWith writes LogEntry records into the myLog store through LogDB on a clean phone
 * and restarts the MIDlet, so earlier workouts take one call to set up; record and records read
 * the stores back. A few tests go around the screens: one shows a screen from a private method,
 * one sets a timer's start time through reflection, and one opens the log store classes directly
 * to check the order and filter of their enumerations.
 */
package com.brimelix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.brimelix.server.SyncServer;

public class WeightTrainerTest extends MidletTest {
    /**
     * Exercise names end with a space, and both lists and records hold them that way.
     */
    static final String BENCH = "Barbell Bench Presses ";

    /** The Main list line of a workout: "Dec 10 Thu Routine 1". */
    static String line(int days, String routine) {
        String date = day(days);
        // Reorders day's text so the part after the weekday comes first, followed by the
        // three-letter weekday.
        return date.substring(4) + " " + date.substring(0, 3) + " " + routine;
    }

    /** Starts on a clean phone past the welcome form, logs the sets given as (days, routine, exercise, set, weight,
     * reps, note) and starts again. */
    void startWith(Object... sets) throws Exception {
        start(MobileWeightTrainer.class, true);
        LogDB log = new LogDB("myLog");
        // Every seven values make one entry, so fourteen values log two sets. The id is nextId
        // before the add and the time is 1000 + i, so the first three entries get times 1000, 1007
        // and 1014, with empty progress and workout note.
        for (int i = 0; i < sets.length; i += 7) {
            LogEntry entry = new LogEntry();
            // sets[i + 1], the routine, goes into the routineName slot near the end of set's
            // arguments.
            entry.set(Integer.toString(log.nextId()), day((Integer) sets[i]), (String) sets[i + 2], (String) sets[i + 3],
                (String) sets[i + 4], (String) sets[i + 5], (String) sets[i + 6], (String) sets[i + 1], 1000L + i, "", "");
            log.addEntry(entry);
        }
        log.close();
        start(MobileWeightTrainer.class, false);
    }

    static LogEntry record(int id) throws Exception {
        return new LogEntry(record("myLog", id));
    }

    static int records(String name) throws Exception {
        // Opened with create, so a missing store counts 0 records.
        RecordStore store = RecordStore.openRecordStore(name, true);
        int count = store.getNumRecords();
        store.closeRecordStore();
        return count;
    }

    /**
     * Adds one record holding a single long to the progress store; each call adds another record.
     */
    static void saveProgress(long count) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeLong(count);
        RecordStore store = RecordStore.openRecordStore("progress", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** Main > <New WorkOut> > Routine 1, with the exercise added to it and chosen. */
    void openExercise(String group, String exercise) throws Exception {
        // Index 0 is the new-workout entry. The exercise is chosen once on its group list and once
        // on the routine list.
        select(0);
        select("Routine 1");
        select("<Add Item>");
        select(group);
        select(exercise);
        select(exercise);
    }

    void logFirstSet(String weight, String reps) throws Exception {
        type(weight);
        press("Ok");
        type(reps);
        press("Save");
    }

    /** Chooses on the rest list once its timer has shown the first count, which resets the selection. */
    void rest(String entry) throws Exception {
        Thread.sleep(300);
        select(entry);
    }

    void fill(String weight, String reps) throws Exception {
        // Items 0 and 1 of the set form are its weight and reps fields.
        Form form = (Form) screen();
        ((TextField) form.get(0)).setString(weight);
        ((TextField) form.get(1)).setString(reps);
    }

    String lastItem() throws Exception {
        Form form = (Form) screen();
        return ((StringItem) form.get(form.size() - 1)).getText();
    }

    void userName(String name) throws Exception {
        press("Synchronisation");
        select("User name");
        type(name);
        press("Ok");
    }

    @Test
    public void firstStartCreatesExercisesAndRoutines() throws Exception {
        start(MobileWeightTrainer.class, true);
        assertEquals("weightlog.example", screen().getTitle());
        // The exercise store holds 45 exercises on first start, before the welcome form is
        // confirmed.
        assertEquals(45, records("myExercise"));
        press("Ok");
        assertArrayEquals(new String[] {"<New WorkOut>"}, entries());
        select(0);
        assertArrayEquals(new String[] {"Routine 1", "Routine 2", "Routine 3", "No Routine"}, entries());
    }

    @Test
    public void laterStartListsWorkoutsWithUserAndProgress() throws Exception {
        // Two workouts, from two days ago and yesterday; the main list shows the newest first,
        // below the new-workout entry.
        startWith(-2, "Routine 1", BENCH, "1", "50", "8", "", -1, "Routine 2", "Pull-Ups ", "1", "", "6", "");
        userName("Ann");
        // The progress count is written while the MIDlet runs and read on the next start, whose
        // title shows it after the user name.
        saveProgress(5);
        start(MobileWeightTrainer.class, false);
        assertEquals("Ann ( 5 )", screen().getTitle());
        assertArrayEquals(new String[] {"<New WorkOut>", line(-1, "Routine 2"), line(-2, "Routine 1")}, entries());
    }

    @Test
    public void routinesAreAddedAndRenamed() throws Exception {
        startWith();
        select(0);
        press("Add  Routine");
        // The added routine is named after its position, 5, after the four built-in entries.
        assertArrayEquals(new String[] {"Routine 1", "Routine 2", "Routine 3", "No Routine", "Routine 5"}, entries());
        select("Routine 2");
        assertEquals("Routine 2", screen().getTitle());
        assertArrayEquals(new String[] {"<Add Item>", "<Rename>"}, entries());
        select("<Rename>");
        type("Legs");
        press("Ok");
        assertEquals("Legs", entries()[1]);
    }

    @Test
    public void routineIsBuiltAndErased() throws Exception {
        startWith();
        openExercise("Chest", "Dumbbell Flyes ");
        press("Back");
        press("Back");
        select("Routine 1");
        // Insert leads to the group list. Here "Back" is the muscle group that holds Pull-Ups,
        // which then lands at the top of the routine.
        press("Insert");
        select("Back");
        select("Pull-Ups ");
        assertArrayEquals(new String[] {"Pull-Ups ", "Dumbbell Flyes ", "<Add Item>", "<Rename>"}, entries());
        // Delete removes the selected Pull-Ups, as the reopened routine shows.
        press("Delete");
        press("Back");
        select("Routine 1");
        assertArrayEquals(new String[] {"Dumbbell Flyes ", "<Add Item>", "<Rename>"}, entries());
        // Delete on the <Add Item> entry leaves the list unchanged.
        list().setSelectedIndex(2, true);
        press("Delete");
        assertArrayEquals(new String[] {"Dumbbell Flyes ", "<Add Item>", "<Rename>"}, entries());
        press("Delete All");
        press("Ok");
        assertArrayEquals(new String[] {"<Add Item>", "<Rename>"}, entries());
        select("<Add Item>");
        select("Abs");
        select("Cable Crunches ");
        press("Back");
        select("Routine 1");
        assertArrayEquals(new String[] {"Cable Crunches ", "<Add Item>", "<Rename>"}, entries());
    }

    @Test
    public void customExerciseIsListedUnderItsGroup() throws Exception {
        startWith();
        select(0);
        select("Routine 1");
        select("<Add Item>");
        select("Abs");
        select("<Add New>");
        type("Plank");
        press("Ok");
        String[] abs = entries();
        // A new exercise is listed second to last in its own group and does not appear in another
        // group.
        assertEquals("Plank", abs[abs.length - 2]);
        press("Back");
        select("Chest");
        assertFalse(Arrays.asList(entries()).contains("Plank"));
    }

    @Test
    public void firstSetIsLoggedAndEmptyRepsAsked() throws Exception {
        startWith();
        openExercise("Chest", BENCH);
        assertEquals("Set 1 Weight:", screen().getTitle());
        type("40");
        press("Ok");
        // Saving with empty reps shows an alert and logs nothing.
        press("Save");
        assertEquals("Please enter repetitions. ", alert());
        assertEquals(0, records("myLog"));
        type("12");
        press("Save");
        assertEquals("Rest for Round 1", screen().getTitle());
        LogEntry set = record(1);
        // Record 1 holds today's date, the exercise, set 1, the typed weight and reps, and the
        // routine it was logged under.
        assertEquals(Arrays.asList(day(0), BENCH, "1", "40", "12", "Routine 1"), Arrays.asList(set.getDate(),
            set.getExerciseName(), set.getSetNumber(), set.getWeight(), set.getReps(), set.getRoutineName()));
    }

    @Test
    public void restTimerCountsAndReturns() throws Exception {
        startWith();
        openExercise("Chest", BENCH);
        logFirstSet("40", "12");
        Thread.sleep(1500);
        // After 1.5 s, the elapsed count in entry 2 reads between 0:01 and 0:09.
        assertTrue(entries()[2].matches("0:0[1-9]"));
        press("Timer");
        // The Timer box offers 60 as the break. Setting it to 1 makes the next set form replace
        // the rest list by itself within 2.5 s.
        assertEquals("60", text());
        type("1");
        press("Go");
        assertEquals("Rest", screen().getTitle().substring(0, 4));
        Thread.sleep(2500);
        assertEquals("Set 2 Weight", ((Form) screen()).get(0).getLabel());
        press("Save");
        // <Continue> ends the rest early.
        rest("<Continue>");
        assertEquals("Set 3 Weight", ((Form) screen()).get(0).getLabel());
        press("Timer");
        type("0");
        press("Go");
        Thread.sleep(1500);
        press("Save");
        // With a 0 s break, the third save ends with this alert and returns to the routine.
        assertEquals("Well Done!\nRound 4", alert());
        assertEquals("Routine 1", screen().getTitle());
        // After a restart, the set count carries on from the stored sets, so the next form is set
        // 4.
        start(MobileWeightTrainer.class, false);
        select(0);
        select("Routine 1");
        select(BENCH);
        select("<Add another set>");
        press("Timer");
        type("60");
        press("Go");
        rest("<Continue>");
        assertEquals("Set 4 Weight", ((Form) screen()).get(0).getLabel());
    }

    @Test
    public void furtherSetsShowProgressAndLastEntryIsEdited() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "", -1, "Routine 1", BENCH, "2", "45", "8", "");
        openExercise("Chest", BENCH);
        select("<Start exercise>");
        fill("55", "10");
        press("Save");
        // Yesterday's set 1 was 50 x 8, so 55 x 10 is +5 weight and +2 reps, stored as " (+5)
        // (+2r)" on record 3.
        assertEquals("Excellent Progress!\n", entries()[3]);
        assertEquals(" (+5) (+2r)", record(3).getProgress());
        rest("<Continue>");
        // Editing the last entry rewrites record 3 instead of adding a record, and 11 reps makes
        // the mark +3r.
        press("Edit Last Entry");
        assertEquals("Set 1 Weight", ((Form) screen()).get(0).getLabel());
        fill("55", "11");
        press("Save");
        assertEquals(3, records("myLog"));
        assertEquals("11", record(3).getReps());
        assertEquals(" (+5) (+3r)", record(3).getProgress());
    }

    @Test
    public void setNoteIsSavedFromRestLogFormAndTodayList() throws Exception {
        startWith();
        openExercise("Chest", BENCH);
        logFirstSet("40", "12");
        // A note added from the rest list goes to the set just logged, record 1.
        rest("<Add Note>");
        type("easy");
        press("Ok");
        assertEquals("easy", record(1).getNote());
        rest("<Continue>");
        // The set form's Note box opens with the stored note.
        press("Note");
        assertEquals("easy", text());
        type("easy, go up");
        press("Ok");
        assertEquals("easy, go up", record(1).getNote());
        press("Cancel");
        select(BENCH);
        select("Note: easy, go up");
        // Saving an empty note clears it, and the today list shows <Add Note> again.
        type("");
        press("Ok");
        assertEquals("", record(1).getNote());
        assertEquals("<Add Note>", entries()[1]);
    }

    @Test
    public void sameExerciseAgainTodayShowsTodayWorkout() throws Exception {
        startWith();
        openExercise("Chest", BENCH);
        logFirstSet("40", "12");
        rest("<Continue>");
        press("Cancel");
        select(BENCH);
        // Repeating the exercise on the same day shows today's sets, with an entry to add another
        // set.
        assertArrayEquals(new String[] {"<Add another set>", "<Add Note>", BENCH, "40 x 12 reps"}, entries());
        select("<Add another set>");
        assertEquals("Set 2 Weight", ((Form) screen()).get(0).getLabel());
    }

    @Test
    public void earlierWorkoutShowsPreviousWorkoutHistoryAndProgress() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "heavy", -1, "Routine 1", BENCH, "2", "50", "6", "");
        openExercise("Chest", BENCH);
        // With sets from yesterday, the exercise opens on the previous workout, with its sets in
        // order and its note last.
        assertEquals("Previous Workout", screen().getTitle());
        assertArrayEquals(new String[] {"<Start exercise>", BENCH, "50 x 8 reps", "50 x 6 reps", "Note: heavy"},
            entries());
        press("History");
        assertEquals(day(-1), screen().getTitle());
        press("Cancel");
        press("Progress");
        assertEquals("Progress", screen().getTitle());
        press("Cancel");
        // History and Progress both return to the previous workout on Cancel.
        assertEquals("Previous Workout", screen().getTitle());
    }

    @Test
    public void viewLogStepsThroughExercisesToWorkoutNote() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "", -1, "Routine 1", BENCH, "2", "55", "6", "",
            -1, "Routine 1", "Pull-Ups ", "1", "", "10", "wide");
        select(line(-1, "Routine 1"));
        // A workout's log shows one exercise at a time. Choosing the first entry steps to the next
        // exercise, and after the last exercise to the workout note.
        assertArrayEquals(new String[] {BENCH, "50 x 8 reps", "55 x 6 reps"}, entries());
        select(0);
        // An empty weight still shows as " x 10 reps".
        assertArrayEquals(new String[] {"Pull-Ups ", " x 10 reps", "Note: wide"}, entries());
        select(0);
        assertArrayEquals(new String[] {"<Workout Note>"}, entries());
        select(0);
        type("good day");
        press("Ok");
        assertArrayEquals(new String[] {"Note: good day"}, entries());
        // The workout note is stored on record 1, the workout's first entry.
        assertEquals("good day", record(1).getWorkoutNote());
    }

    @Test
    public void loggedSetIsEdited() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "", -1, "Routine 1", BENCH, "2", "62.5", "8", "");
        select(line(-1, "Routine 1"));
        select("62.5 x 8 reps");
        fill("70", "12");
        press("Save");
        assertEquals("70 x 12 reps", entries()[2]);
        assertEquals("70", record(2).getWeight());
        assertEquals("12", record(2).getReps());
        // Editing a logged set changes only that record, so record 1 keeps 50.
        assertEquals("50", record(1).getWeight());
    }

    @Test
    public void historyStepsOneOlderWorkoutAtATime() throws Exception {
        startWith(-3, "Routine 1", BENCH, "1", "40", "8", "", -2, "Routine 1", BENCH, "1", "45", "8", "",
            -1, "Routine 1", BENCH, "1", "50", "8", "");
        openExercise("Chest", BENCH);
        press("History");
        assertEquals(day(-1), screen().getTitle());
        assertEquals("50 x 8 reps", entries()[1]);
        // Choosing the first entry of a history day steps to the next older workout.
        select(0);
        assertEquals(day(-2), screen().getTitle());
        select(0);
        assertEquals(day(-3), screen().getTitle());
        assertEquals("40 x 8 reps", entries()[1]);
    }

    @Test
    public void progressListsRepsPerWeightAndJourneyComparesWorkouts() throws Exception {
        startWith(-2, "Routine 1", BENCH, "1", "50", "8", "", -2, "Routine 1", BENCH, "2", "50", "6", "",
            -1, "Routine 1", BENCH, "1", "57.5", "8", "", -1, "Routine 1", BENCH, "2", "50", "10", "");
        select(line(-1, "Routine 1"));
        press("Progress");
        // Progress puts workouts in columns by date and sets in rows. Set 1 was 50 x 8 and then
        // 57.5 x 8; set 2 was 50 x 6 and then 50 x 10.
        assertArrayEquals(new String[] {BENCH, day(-2).substring(4) + "   " + day(-1).substring(4),
            "50 x 8\t 57.5 x 8", "50 x 6\t 50 x 10"}, entries());
        select(0);
        // Choosing the header lists reps by weight, heaviest first. 57.5 was lifted once; for 50
        // the reps run 6, 8, 10, each with its date.
        assertArrayEquals(new String[] {BENCH, "   Weight: 57.5", "8 reps   " + day(-1).substring(4)}, entries());
        select(0);
        assertArrayEquals(new String[] {BENCH, "   Weight: 50", "6 reps   " + day(-2).substring(4),
            "8 reps   " + day(-2).substring(4), "10 reps   " + day(-1).substring(4)}, entries());
    }

    @Test
    public void workoutsAreDeletedOneOrAll() throws Exception {
        startWith(-2, "Routine 1", BENCH, "1", "50", "8", "", -1, "Routine 2", BENCH, "1", "55", "8", "");
        list().setSelectedIndex(2, true);
        press("Delete");
        press("Ok");
        // Deleting entry 2, the older workout, removes its one record.
        assertArrayEquals(new String[] {"<New WorkOut>", line(-1, "Routine 2")}, entries());
        assertEquals(1, records("myLog"));
        press("Delete all workouts");
        press("Ok");
        // Deleting all removes the myLog store itself and leaves only the new-workout entry.
        assertArrayEquals(new String[] {"<New Workout>"}, entries());
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("myLog"));
        openExercise("Chest", BENCH);
        logFirstSet("40", "12");
        rest("<Continue>");
        press("Cancel");
        press("Back");
        press("Setting");
        // The Setting list offers the same delete-all.
        select("<Delete all workouts>");
        assertArrayEquals(new String[] {"<New Workout>"}, entries());
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("myLog"));
    }

    @Test
    public void userNameIsAskedForAndSaved() throws Exception {
        startWith();
        press("Synchronisation");
        select("Sync via network");
        // Network sync without a user name asks for one first; after saving, the next start shows
        // the name in the title.
        assertEquals("Please enter user name and sync again.", alert());
        assertEquals("User Name", screen().getTitle());
        type("Ann");
        press("Ok");
        assertEquals("User name saved", alert());
        start(MobileWeightTrainer.class, false);
        assertEquals("Ann Main", screen().getTitle());
    }

    @Test
    public void newSetsAreWrittenToWorkoutFile() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "heavy", -1, "Routine 1", BENCH, "2", "55", "6", "");
        userName("Ann");
        select("Sync via file");
        press("Start");
        assertTrue(text().endsWith("...success!"));
        // Workout.txt starts with format 1 and a count of two records. After the user name come
        // the date, routine, exercise, note, set, weight and reps, as the seeded values show.
        assertFileStarts("Workout.txt", 1, 2, "Ann", day(-1), "Routine 1", BENCH, "heavy", "1", "50", "8");
        press("Back");
        press("Synchronisation");
        select("Sync via file");
        press("Start");
        // A second file sync finds nothing newer.
        assertTrue(text().endsWith("No new records to upload!"));
    }

    @Test
    public void newSetsAreUploadedOverNetwork() throws Exception {
        SyncServer.start();
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "heavy", -1, "Routine 1", BENCH, "2", "55", "6", "");
        userName("Bea");
        // The scripted server answers 500, so the first network sync reports a connection error; a
        // restarted SyncServer then takes both sets.
        answerOnce(0, "HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
        select("Sync via network");
        assertTrue(lastItem().startsWith("Error in network connection"));
        press("Ok");
        press("Synchronisation");
        SyncServer.start();
        select("Sync via network");
        assertEquals("Sync Statistic", screen().getTitle());
        assertTrue(lastItem().startsWith("2 sets of exercise uploaded."));
        // The server keeps the second set with time 1007, which is 1000 + 7 from startWith's
        // second group of seven.
        assertArrayEquals(new String[] {day(-1), "Routine 1", BENCH, "", "2", "55", "6", "1007", "", ""},
            SyncServer.weightSets.get("Bea").get(1));
        press("Ok");
        press("Delete all workouts");
        press("Ok");
        assertFalse(Arrays.asList(RecordStore.listRecordStores()).contains("myLog"));
    }

    @Test
    public void downloadIsGatedAndReplacesWorkoutsAndRoutines() throws Exception {
        SyncServer.start();
        // The server holds two sets for this user, while the phone has one older workout in
        // Routine 3.
        SyncServer.weightSets.put("Dan", new ArrayList<>(Arrays.asList(
            new String[] {day(-2), "Routine 1", BENCH, "", "1", "50", "8", "1", "", ""},
            new String[] {day(-1), "Routine 2", "Pull-Ups ", "", "1", "", "9", "2", "", "ok"})));
        startWith(-3, "Routine 3", "Leg Presses ", "1", "90", "10", "");
        select(0);
        press("Back");
        userName("Dan");
        select("Download");
        assertEquals("Enter Key", screen().getTitle());
        Method downloadBox = MobileWeightTrainer.class.getDeclaredMethod("getDownloadBox");
        downloadBox.setAccessible(true);
        // Download first asks for a key, so the test shows the download box directly through the
        // private method.
        Display.getDisplay(midlet).setCurrent((Displayable) downloadBox.invoke(midlet));
        // The chunked reply announces a chunk of hex 100, which is 256 bytes, but sends only four
        // before closing. The download therefore fails and the local log keeps its one record.
        answerOnce(0, "HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n100\r\n\0\0\0\2");
        press("start");
        assertTrue(text().contains("FAILED"));
        assertEquals(1, records("myLog"));
        SyncServer.start();
        press("start");
        // A good download replaces the local workouts and routines with those from the server.
        assertArrayEquals(new String[] {"<New Workout>", line(-1, "Routine 2"), line(-2, "Routine 1")}, entries());
        assertEquals(2, records("myLog"));
        select(0);
        assertArrayEquals(new String[] {"Routine 1", "Routine 2"}, entries());
        select("Routine 2");
        assertArrayEquals(new String[] {"Pull-Ups ", "<Add Item>", "<Rename>"}, entries());
    }

    @Test
    public void syncIsResetAndStartsFromSetDate() throws Exception {
        SyncServer.start();
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "");
        userName("Cid");
        select("Sync via network");
        press("Ok");
        press("Synchronisation");
        // Reset Sync makes the one set upload again, and a sync date at the epoch uploads it a
        // third time, so the server holds three copies. A date a minute ahead leaves nothing to
        // send.
        press("Reset Sync");
        press("Ok");
        select("Sync via network");
        assertTrue(lastItem().startsWith("1 sets of exercise uploaded."));
        press("Ok");
        press("Synchronisation");
        press("Set Sync Date");
        ((DateField) ((Form) screen()).get(0)).setDate(new Date(0));
        press("Ok");
        select("Sync via network");
        assertTrue(lastItem().startsWith("1 sets of exercise uploaded."));
        assertEquals(3, SyncServer.weightSets.get("Cid").size());
        press("Ok");
        press("Synchronisation");
        press("Set Sync Date");
        ((DateField) ((Form) screen()).get(0)).setDate(new Date(System.currentTimeMillis() + 60000));
        press("Ok");
        select("Sync via network");
        assertEquals("No new record to uploaded", lastItem());
    }

    @Test
    public void newSetsAreSentThroughComPort() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "");
        userName("Eve");
        select("Sync via COM port");
        assertTrue(text().endsWith("SUCCEEDED."));
        // COM0.txt in the emulator folder gets one caret-separated line holding the user name, the
        // set's fields and its time 1000.
        assertEquals("1^1^Eve^" + day(-1) + "^Routine 1^" + BENCH + "^^1^50^8^1000^^^",
            new String(Files.readAllBytes(new File(HOME, "COM0.txt").toPath())));
        press("Ok");
        assertEquals("Sync", screen().getTitle());
    }

    @Test
    public void wrongActivationKeyStaysRefused() throws Exception {
        startWith();
        // With a progress count of 8, the next start asks for an activation key. A wrong key
        // clears the box, and the prompt returns after a restart.
        saveProgress(8);
        start(MobileWeightTrainer.class, false);
        assertEquals("Enter Activation Key", screen().getTitle());
        type("0000");
        press("Activate");
        assertEquals("Enter Activation Key", screen().getTitle());
        assertEquals("", text());
        start(MobileWeightTrainer.class, false);
        assertEquals("Enter Activation Key", screen().getTitle());
    }

    @Test
    public void settingListAsksForKeyAndRefusesWrongOne() throws Exception {
        startWith();
        select(0);
        press("Setting");
        select("<Activate>");
        assertEquals("Enter Key", screen().getTitle());
        type("0000");
        press("Ok");
        assertEquals("Enter Key", screen().getTitle());
        // A wrong key from the Setting list writes nothing to myActivate.
        assertEquals(0, records("myActivate"));
    }

    @Test
    public void exitSavesSevenMainListLines() throws Exception {
        Object[] sets = new Object[63];
        // Nine workouts, from nine days ago to one day ago, each with one set.
        for (int i = 0; i < 9; i++) {
            System.arraycopy(new Object[] {i - 9, "Routine 1", BENCH, "1", "50", "8", ""}, 0, sets, i * 7, 7);
        }
        startWith(sets);
        String[] lines = entries();
        // The main list shows the new-workout entry and only the seven newest workouts.
        assertEquals(8, lines.length);
        press("Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MobileWeightTrainer);
        // Exit saves those seven lines to mainList; with myLog deleted, the next start rebuilds
        // the same list from them.
        assertEquals(7, records("mainList"));
        RecordStore.deleteRecordStore("myLog");
        start(MobileWeightTrainer.class, false);
        assertArrayEquals(lines, entries());
    }

    @Test
    public void feedbackAndProgressMarksFollowThePreviousWorkout() throws Exception {
        startWith(-1, "Routine 1", BENCH, "1", "50", "8", "", -1, "Routine 1", BENCH, "2", "50", "8", "",
            -1, "Routine 1", BENCH, "3", "50", "8", "");
        openExercise("Chest", BENCH);
        select("<Start exercise>");
        press("Save");
        // Yesterday's sets were all 50 x 8. A save without filling gives "Very Good!" and no mark,
        // 52.5 x 8 gives " (+2.5)", and 45 x 7 gives "Well Done!" and no mark.
        assertEquals("Very Good!\n", entries()[3]);
        rest("<Continue>");
        fill("52.5", "8");
        press("Save");
        assertEquals("Solid Improvement!\n", entries()[3]);
        rest("<Continue>");
        fill("45", "7");
        press("Save");
        assertEquals("Well Done!\n", entries()[3]);
        assertEquals(Arrays.asList("", " (+2.5)", ""),
            Arrays.asList(record(4).getProgress(), record(5).getProgress(), record(6).getProgress()));
    }

    @Test
    public void logStoresOrderAndFilterEntries() throws Exception {
        // Ids 1 to 4 are today Routine 1 bench, today Routine 11 bench, yesterday Routine 1 bench
        // and today Routine 1 pull-ups, with times 1000, 1007, 1014 and 1021.
        startWith(0, "Routine 1", BENCH, "1", "50", "8", "", 0, "Routine 11", BENCH, "1", "60", "6", "",
            -1, "Routine 1", BENCH, "1", "60", "10", "", 0, "Routine 1", "Pull-Ups ", "1", "", "9", "");
        // The date and routine filter keeps ids 4 and 1 and excludes set 2 of Routine 11.
        assertArrayEquals(new int[] {4, 1}, ids(new ViewLogDB("myLog").enumerateByFilter(day(0) + " Routine 1")));
        // LogDB returns the three bench sets with the highest id first, while ProgressDB returns
        // the same sets in the order 2, 3, 1.
        assertArrayEquals(new int[] {3, 2, 1}, ids(new LogDB("myLog").enumerateByKey(BENCH)));
        assertArrayEquals(new int[] {2, 3, 1}, ids(new ProgressDB("myLog").enumerateByKey(BENCH)));
        // Since 1000 keeps times 1007, 1014 and 1021, which are strictly later, in ascending id
        // order.
        assertArrayEquals(new int[] {2, 3, 4}, ids(new TimeRecordDB("myLog").enumerateSince(1000L)));
    }

    @Test
    public void restEndsOnceTheWholeElapsedTimePassesTheBreak() throws Exception {
        startWith();
        // A rest list built by hand, with entry 2 as the time display, is shown before the timer
        // is made.
        List rest = new List("Rest", List.IMPLICIT, new String[] {"<Continue>", "<Add Note>", "0:00", ""}, null);
        Display.getDisplay(midlet).setCurrent(rest);
        ElapsedTimer timer = new ElapsedTimer(rest, Display.getDisplay(midlet), new Form("Next"), "60");
        Field started = ElapsedTimer.class.getDeclaredField("startMillis");
        started.setAccessible(true);
        // Backdating the start by 59.5 s shows 0:59 and keeps the rest screen. 61.5 s is past the
        // 60 s break, so the display resets to 0:00 and the next form is shown.
        started.setLong(timer, System.currentTimeMillis() - 59500);
        timer.run();
        assertEquals("0:59", rest.getString(2));
        assertEquals("Rest", screen().getTitle());
        started.setLong(timer, System.currentTimeMillis() - 61500);
        timer.run();
        assertEquals("0:00", rest.getString(2));
        assertEquals("Next", screen().getTitle());
    }

    static int[] ids(RecordEnumeration records) throws Exception {
        int[] ids = new int[records.numRecords()];
        for (int i = 0; i < ids.length; i++) {
            // Reads each enumerated record's entry id in the enumeration's order.
            ids[i] = Integer.parseInt(new LogEntry(records.nextRecord()).getEntryId());
        }
        return ids;
    }
}
