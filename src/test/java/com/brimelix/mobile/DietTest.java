/*
 * Drives MobileDietMidlet through its screens in MicroEmulator with MidletTest's helpers. The
 * tests check list entries, titles, alerts and the ServingRecord rows in the myServingLog store.
 * Most tests begin with setUp on a clean phone. startWith instead writes rows for chosen days
 * straight into the store with ServingLogDB and starts the MIDlet again, so history and new-day
 * paths can be reached. Upload tests run SyncServer and can swap it for a delayed scripted reply
 * through answerOnce.
 */
package com.brimelix.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.brimelix.server.SyncServer;

public class DietTest extends MidletTest {
    /**
     * The first five entries of the day list at a 1600 goal before any serving: a header row, then
     * the four groups at their full balance.
     */
    static final String[] DAY_ROWS = {"Group...Serving", "Veg...5 ", "Fruits  ...5 ", "Carbo...6 ", "Protein...5 "};

    /** First start: sex, weight range and intro, to the day's rows. */
    void setUp(String sex, int weightRange) throws Exception {
        start(MobileDietMidlet.class, true);
        // Sex is chosen by its entry text, the weight range by list index.
        select(sex);
        select(weightRange);
        press("Ok");
    }

    /** Starts on a phone that holds the four rows of each given day (days from today) at the 1600 goal; the rows
     * of the first day have the note. */
    void startWith(String note, int... days) throws Exception {
        start(MobileDietMidlet.class, true);
        MobileDietMidlet.saveSetting(2, "3");
        ServingLogDB log = new ServingLogDB("myServingLog");
        String[][] rows = {{"Veg", "5"}, {"Fruits  ", "5"}, {"Carbo", "6"}, {"Protein", "5"}};
        // Each day gets four rows, where i / 4 picks the day and i % 4 the group. For example,
        // startWith("pizza", -1, 0) writes ids 1 to 4 for yesterday and 5 to 8 for today, and only
        // id 1 gets the note.
        for (int i = 0; i < days.length * 4; i++) {
            ServingRecord row = new ServingRecord();
            String[] group = rows[i % 4];
            // recordId comes from nextId before the add, so it equals the RMS id. balance and
            // dailyGoal both start at the group count, servingsTaken at 0, and lastUpdated is
            // 1000.
            row.set(Integer.toString(log.nextId()), day(days[i / 4]), group[0], group[1], "", group[1], "0", i == 0 ? note : "", 1000L);
            log.addRecord(row);
        }
        // Closed before the second start so the MIDlet opens the seeded rows.
        log.close();
        start(MobileDietMidlet.class, false);
    }

    static ServingRecord record(int id) throws Exception {
        return new ServingRecord(record("myServingLog", id));
    }

    /** The upload box's text once its job has ended, when the box has lost its Start command. */
    String uploaded() throws Exception {
        Displayable box = screen();
        // Polls at most 100 times, 100 ms apart (about ten seconds), and returns the text even if
        // the box still has more than one command.
        for (int i = 0; i < 100 && ((Vector<?>) call(box, "getCommands")).size() > 1; i++) {
            Thread.sleep(100);
        }
        return text();
    }

    void serving(int row, String size) throws Exception {
        select(row);
        select(size);
    }

    @Test
    public void firstStartSetsGoalAndDayRows() throws Exception {
        start(MobileDietMidlet.class, true);
        assertArrayEquals(new String[] {"Women", "Men"}, entries());
        select("Men");
        assertEquals("Weight", screen().getTitle());
        select("In between");
        press("Ok");
        assertEquals("Today Calorie Goal: 1600", screen().getTitle());
        String[] rows = entries();
        assertArrayEquals(DAY_ROWS, Arrays.copyOf(rows, 5));
        assertTrue(rows[5].startsWith("Last meal "));
        select(4);
        assertEquals("Serving Size", screen().getTitle());
    }

    @Test
    public void goalTableFollowsSexAndWeightRange() throws Exception {
        setUp("Women", 2);
        assertEquals("Today Calorie Goal: 1600", screen().getTitle());
        // setUp starts on a clean phone each time, so the second call is again a first start.
        setUp("Men", 2);
        assertEquals("Today Calorie Goal: 1800", screen().getTitle());
        // In the men's table at range 2, Carbo and Protein rise to 7 and 6.
        assertArrayEquals(new String[] {"Veg...5 ", "Fruits  ...5 ", "Carbo...7 ", "Protein...6 "},
            Arrays.copyOfRange(entries(), 1, 5));
    }

    @Test
    public void servingIsLoggedAndUndone() throws Exception {
        setUp("Men", 1);
        // Veg starts at 5. A serving of 2 leaves balance 3, shown with the last serving as (-2),
        // and record 1 stores balance 3, lastServing 2 and servingsTaken 2.
        serving(1, "2");
        assertEquals("Veg...3 (-2)", entries()[1]);
        ServingRecord veg = record(1);
        assertEquals(Arrays.asList("3", "2", "2"), Arrays.asList(veg.balance, veg.lastServing, veg.servingsTaken));
        // Undo restores balance 5, clears lastServing and sets servingsTaken back to 0.
        serving(1, "Undo last");
        assertEquals("Veg...5", entries()[1]);
        veg = record(1);
        assertEquals(Arrays.asList("5", "", "0"), Arrays.asList(veg.balance, veg.lastServing, veg.servingsTaken));
    }

    @Test
    public void halfServingsAndUndoWithNothingToUndo() throws Exception {
        setUp("Men", 1);
        serving(4, "0.5");
        serving(4, "1");
        // Servings of 0.5 and 1 leave 5 - 1.5 = 3.5. Only the last serving shows in brackets,
        // while servingsTaken adds up to 1.5.
        assertEquals("Protein...3.5 (-1)", entries()[4]);
        assertEquals("1.5", record(4).servingsTaken);
        // Fruits has nothing to undo, so its row and balance stay at 5.
        serving(2, "Undo last");
        assertEquals("Fruits  ...5 ", entries()[2]);
        assertEquals("5", record(2).balance);
        press("Delete all");
        press("Ok");
        assertEquals("Select", screen().getTitle());
    }

    @Test
    public void visualCueShowsTheChosenGroup() throws Exception {
        setUp("Men", 1);
        select(4);
        select("Visual Cue");
        assertEquals("1 Serving Size", screen().getTitle());
        StringItem cue = (StringItem) ((Form) screen()).get(0);
        assertEquals("Protein ", cue.getLabel());
        assertEquals("Meat the size of a deck of cards or 1 cup milk or 1/2 cup beans", cue.getText());
        press("Back");
        assertEquals("Serving Size", screen().getTitle());
    }

    @Test
    public void adjustedGoalRecomputesBalances() throws Exception {
        setUp("Men", 1);
        serving(1, "2");
        press("Adjust goal");
        assertEquals(2, list().getSelectedIndex());
        select("2000");
        assertEquals("Today Calorie Goal: 2000", screen().getTitle());
        // With 2 Veg servings already taken, the 2000 goal leaves Veg at 3 while the other
        // balances follow the new goals. The Carbo row, id 3, stores the new daily goal 8.
        assertArrayEquals(new String[] {"Veg...3", "Fruits  ...5", "Carbo...8", "Protein...7"},
            Arrays.copyOfRange(entries(), 1, 5));
        assertEquals("8", record(3).dailyGoal);
    }

    @Test
    public void dayNoteIsSaved() throws Exception {
        setUp("Men", 1);
        // Entry 5, after the four groups, opens the day note box; the note is stored on record 1,
        // the day's first row.
        select(5);
        type("salad");
        press("Ok");
        assertEquals("Today Calorie Goal: 1600", screen().getTitle());
        assertEquals("salad", record(1).note);
        select(5);
        assertEquals("salad", text());
    }

    @Test
    public void historyShowsDaysNewestFirstWithNotes() throws Exception {
        // Seeds yesterday with the note pizza (ids 1 to 4) and today with no note (ids 5 to 8).
        startWith("pizza", -1, 0);
        assertArrayEquals(DAY_ROWS, Arrays.copyOf(entries(), 5));
        press("History");
        assertArrayEquals(new String[] {day(0), "Veg...5", "Fruits  ...5", "Carbo...6", "Protein...5", "<Add Note>"},
            entries());
        select("<Add Note>");
        type("fish");
        press("Ok");
        // A note added from today's history goes to record 5, today's first row.
        assertEquals("Note: fish", entries()[5]);
        assertEquals("fish", record(5).note);
        // Choosing the date entry steps to the day before, which shows yesterday's note.
        select(0);
        assertArrayEquals(new String[] {day(-1), "Veg...5", "Fruits  ...5", "Carbo...6", "Protein...5", "Note: pizza"},
            entries());
        press("Cancel");
        assertEquals("Today Calorie Goal: 1600", screen().getTitle());
    }

    @Test
    public void historyOnTheFirstDayStartsFromToday() throws Exception {
        setUp("Men", 1);
        press("History");
        assertArrayEquals(new String[] {day(0), "Veg...5", "Fruits  ...5", "Carbo...6", "Protein...5", "<Add Note>"},
            entries());
    }

    @Test
    public void deleteAllStartsSetupAgain() throws Exception {
        setUp("Men", 1);
        serving(1, "2");
        press("Delete all");
        press("Ok");
        assertEquals("Select", screen().getTitle());
        select("Women");
        select(0);
        press("Ok");
        assertEquals("Today Calorie Goal: 1200", screen().getTitle());
        // Women at range 0 gives a 1200 goal, the header, four groups, the meal line and a Veg
        // balance of 4. nextId 5 after four new rows shows the ids restarted at 1 instead of
        // following the deleted rows.
        assertEquals(6, entries().length);
        assertEquals("4", record(1).balance);
        assertEquals(5, new ServingLogDB("myServingLog").nextId());
    }

    @Test
    public void servingsAreUploadedByFileAndNetwork() throws Exception {
        SyncServer.start();
        setUp("Men", 1);
        press("Upload");
        select("Via file");
        assertEquals("Enter username:", screen().getTitle());
        type("Ann");
        press("Ok");
        select("Via file");
        press("Start");
        assertTrue(uploaded().endsWith("...success!"));
        // Serving.txt starts with format 2 and a count of four rows; the first row's fields follow
        // the user name and today's date.
        assertFileStarts("Serving.txt", 2, 4, "Ann", day(0), "Veg", "5", "5", "0", "");
        press("Back");
        press("Upload");
        select("Via network");
        press("Start");
        // After the file upload, the network upload finds no newer rows.
        assertTrue(uploaded().endsWith("No new records to upload!"));
        press("Back");
        press("Upload");
        // A sync date at the epoch makes all four rows count as new again.
        select("Set sync date");
        ((DateField) ((Form) screen()).get(0)).setDate(new Date(0));
        press("Ok");
        select("Via network");
        assertEquals("Network Upload", screen().getTitle());
        press("Start");
        assertTrue(uploaded().contains("Upload Done!"));
        assertEquals(4, SyncServer.servings.get("Ann").size());
        assertEquals("Protein", SyncServer.servings.get("Ann").get(3)[1]);
        press("Back");
        serving(1, "1");
        press("Upload");
        select("Via network");
        // The reply is held back 3 s, yet Start must return within 2 s, so the upload cannot block
        // the command handler; uploaded then waits for it to finish.
        answerOnce(3000, "HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
        long started = System.currentTimeMillis();
        press("Start");
        assertTrue(System.currentTimeMillis() - started < 2000);
        assertTrue(uploaded().contains("Upload Done!"));
    }

    @Test
    public void newDayWithoutKeyAsksForOneAndRefusesWrongKey() throws Exception {
        startWith("", -1);
        assertEquals("Enter Key", screen().getTitle());
        // The wrong key is refused, and nextId 5 shows no rows were written for the new day. The
        // key screen returns after exit and restart.
        type("0000");
        press("Ok");
        assertEquals("How to get a key?", ((Form) screen()).get(0).getLabel());
        assertEquals(5, new ServingLogDB("myServingLog").nextId());
        press("Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MobileDietMidlet);
        start(MobileDietMidlet.class, false);
        assertEquals("Enter Key", screen().getTitle());
    }

    @Test
    public void laterStartTheSameDayKeepsTheRows() throws Exception {
        setUp("Men", 1);
        serving(1, "2");
        start(MobileDietMidlet.class, false);
        assertEquals("Today Calorie Goal: 1600", screen().getTitle());
        assertEquals("Veg...3 ", entries()[1]);
        String[] rows = entries();
        ((MobileDietMidlet) midlet).pauseApp();
        ((MobileDietMidlet) midlet).startApp();
        // A pause and resume must rebuild exactly the same entries.
        assertArrayEquals(rows, entries());
        press("Delete all");
        press("Ok");
        assertEquals("Select", screen().getTitle());
    }

    @Test
    public void exitClosesTheServingLog() throws Exception {
        setUp("Men", 1);
        press("Exit");
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof MobileDietMidlet);
        // RMS refuses to delete an open store, so this succeeds only if Exit closed the serving
        // log.
        RecordStore.deleteRecordStore("myServingLog");
    }
}
