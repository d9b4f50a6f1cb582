/*
 * Runs a daily food-serving tracker on a MIDP phone. Each day's four food-group counts are kept as
 * records in a record store wrapped by ServingLogDB, and up to four preference strings sit in a
 * second store. commandAction is the single dispatcher for every screen: it compares the shown
 * Displayable and the Command, then moves between lazily built screens. startApp opens the log and
 * either starts the first-run questions or lists today's rows, adding a new day's rows when the
 * date has changed. Edits, notes and settings are rewritten through short-lived record store
 * handles. Uploads send the records logged since a saved time, as a file or an HTTP POST, on a
 * separate thread.
 */
package com.brimelix.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * One object holds all the state and is the CommandListener of every screen, so the getters must
 * register it before a screen is shown.
 */
public class MobileDietMidlet extends MIDlet implements CommandListener {

    //Command
    private Command exitCommand;
    private Command exitCommand1;
    private Command exitCommand2;
    private Command deleteAllCommand;
    private Command backCommand1;
    private Command backCommand2;
    private Command backCommand3;
    private Command backCommand4;
    private Command backCommand5;
    private Command backCommand6;
    private Command backCommand7;
    private Command backCommand8;
    private Command backCommand9;
    private Command backCommand10;
    private Command okCommand1;
    private Command okCommand2;
    private Command okCommand3;
    private Command okCommand4;
    private Command okCommand6;
    private Command backCommand11;
    private Command cancelCommand1;
    private Command adjustGoalCommand;
    private Command noteCommand;
    private Command uploadCommand;
    private Command uploadViaFileCommand;
    private Command uploadViaNetworkCommand;
    private Command usernameCommand;
    private Command setSyncDateCommand;
    private Command startCommand;
    private Command okCommand7;
    private Command historyCommand1;
    private Command backCommand12;

    //TextField
    private TextField introField;
    private TextField textField2;

    //DeclareVariables
    private List mainList;
    private List servingSizeList;
    private List sexList;
    private List weightRangeList;
    private Form introForm;
    private Form visualCueForm;
    private Form deleteAllForm;
    private StringItem confirmItem;
    private StringItem visualCueItem;
    private Alert doneAlert;
    private List adjustGoalList;
    private TextBox enterKeyBox;
    private Form wrongKeyForm;
    private StringItem wrongKeyItem;
    /**
     * Opened in startApp and closed in pauseApp, destroyApp and the delete-all path. Every call
     * that uses it assumes startApp has run since the last close.
     */
    private ServingLogDB servingLog = null;
    private ServingRecord editRecord;
    private Calendar calendar;
    public long timestamp = -1;
    /**
     * Scratch values that addMealRecords fills and passes to ServingRecord.set for each new row;
     * nothing else reads them.
     */
    public String recordId, today, groupName, servingValue, extraValue, balanceValue, noteValue, zeroValue;
    private String lastDate = "";
    /**
     * Text of the last chosen serving size. saveEditLog sets it, and displayServingLog appends it
     * after every balance it lists.
     */
    private String servingText = "";
    private String goalText = "";
    private String separator = "";
    private String servingSuffix = "";
    private String historyDate;
    /**
     * Either "Main" or "History". It tells the note screen's Ok handler which screen to return to
     * and refresh.
     */
    private String returnTarget;
    private ServingRecord record;
    private ServingRecord noteRecord;
    /**
     * Row of GOAL_TABLE in use, 1 to 5. It is stored as setting 2 so it survives restarts.
     */
    private int goalIndex;
    /**
     * Record id of the first food-group row of the day being shown. List row k of the main list
     * maps to record recordIndex + k - 1, so with rows 9 to 12 for today, list row 3 edits record
     * 11.
     */
    private int recordIndex;
    /**
     * Copy of recordIndex taken before browsing history, because displayHistory overwrites
     * recordIndex with the browsed day's ids.
     */
    private int savedRecordIndex;
    /**
     * Highest record id in the log. displayServingLog walks backward from it to find today's rows.
     */
    private int dayIndex;
    /**
     * Live cursor over all log records while the history screen is open. It must be destroyed
     * before the store is closed or deleted.
     */
    private RecordEnumeration historyEnum;
    /**
     * Only records updated after this time are uploaded. It stays 0 until setting 4 holds a saved
     * time, so a first upload sends everything.
     */
    private long lastUploadTime = 0;
    private List syncList;
    private TextBox usernameBox;
    private Form setSyncDateForm;
    private DateField setSyncDateField;
    private TextBox writeToFileBox;
    private TextBox noteBox;
    private Form noWriteAccessForm;
    private StringItem noWriteAccessItem;
    private List historyList;
    private Ticker keyTicker;

    /**
     * Row 0 holds the column titles; rows 1 to 5 hold one calorie level and its servings for the
     * four groups in columns 1 to 4. The adjust-goal list and the first-run mapping rely on this
     * row order.
     */
    private static final String[][] GOAL_TABLE =
            {{"Level", "Veg", "Fruits  ", "Carbo", "Protein"}, //Servings
            {"1200", "4", "3", "4", "3"},
            {"1400", "4", "4", "5", "4"},
            {"1600", "5", "5", "6", "5"},
            {"1800", "5", "5", "7", "6"},
            {"2000", "5", "5", "8", "7"}};
    
    //~ Methods ****************************************************************

    private void showMain() {
        // Shows the main list, building it on first use.
        getDisplay().setCurrent(get_Main());
    }

    /**
     * Central router: every screen's commands arrive here. The outer chain picks the screen and
     * the inner tests pick the command; unmatched commands are ignored.
     */
    public void commandAction(Command command, Displayable displayable) {
        Display display = getDisplay();
        if (displayable == mainList) {
            if (command == exitCommand1) {
                exitMIDlet();
            } else if (command == deleteAllCommand) {
                display.setCurrent(get_DeleteAll());
            } else if (command == List.SELECT_COMMAND) {
                // Rows 1 to size-2 are the food groups. Row 0 is the "Group...Serving" header and
                // the last row is "Last meal". A group opens the serving-size list with "1"
                // preselected.
                if (mainList.getSelectedIndex() > 0 && mainList.getSelectedIndex() < mainList.size() - 1) {
                    display.setCurrent(get_ServingSize());
                    get_ServingSize().setSelectedIndex(1, true);
                } else if (mainList.getSelectedIndex() == mainList.size() - 1) {
                    returnTarget = "Main";
                    get_Note().setString(restoreNote(recordIndex));
                    display.setCurrent(get_Note());
                } else {
                    display.setCurrent(get_Intro());
                }
            } else if (command == adjustGoalCommand) {
                // Preselects the current level; goalIndex 1 to 5 maps to list rows 0 to 4.
                get_AdjustGoal().setSelectedIndex(goalIndex - 1, true);
                display.setCurrent(get_AdjustGoal());

            } else if (command == uploadCommand) {
                display.setCurrent(get_SyncList());

            } else if (command == historyCommand1) {
                //display History option
                try {
                    // History pages through a fresh enumeration of the whole log. If this fails,
                    // historyEnum keeps whatever it held before.
                    historyEnum = servingLog.enumerateAll();
                } catch (Exception e) {
                    System.out.println(e + " at history generate");
                }
                // Browsing starts at today's date string. savedRecordIndex lets Cancel restore the
                // main list's mapping afterwards.
                historyDate = today;
                savedRecordIndex = recordIndex;
                displayHistory();
                display.setCurrent(get_History());
            }
        } else if (displayable == deleteAllForm) {
            if (command == backCommand1) {
                display.setCurrent(get_Main());
            } else if (command == okCommand1) {
                //delete all record in servinglogdb
                try {
                    // The cursor and the open store must be released before deleteRecordStore,
                    // which fails on a store that is still open.
                    if (historyEnum != null) {
                        historyEnum.destroy();
                    }
                    servingLog.close();
                    servingText = "";
                    // Only the serving log is erased. The settings store, with username, goal, key
                    // and sync time, is left in place.
                    RecordStore.deleteRecordStore("myServingLog");
                } catch (Exception e) {
                    System.out.println(e + " at delete all log");
                }
                // Clears the rows and reruns startApp. With the store gone, nextId is 1, so the
                // first-run sex question appears again.
                get_Main().deleteAll();
                startApp();
            }
        } else if (displayable == servingSizeList) {
            if (command == backCommand2) {
                display.setCurrent(get_Main());
            } else if (command == List.SELECT_COMMAND) {
                String serving = servingSizeList.getString(servingSizeList.getSelectedIndex());
                // The list labels decide the action, so they must match the strings appended in
                // get_ServingSize.
                if (serving.equals("Undo last")) { //Undo the last serving size
                    // Maps the selected main-list row to its record id, as described for
                    // recordIndex.
                    saveEditLog(recordIndex + get_Main().getSelectedIndex() - 1, 2);
                    display.setCurrent(get_Main());
                    return;
                } else if (serving.equals("Visual Cue")) {
                    // Main-list rows 1 to 4 are the four groups in GOAL_TABLE column order, so the
                    // selected row picks the cue text.
                    int id = get_Main().getSelectedIndex();
                    switch (id) { //display specific key-item
                        case 1:
                            get_visualcuestring().setLabel("Vegatables");
                            get_visualcuestring().setText("1 cup cook or 2 cups raw");
                            break;
                        case 2:
                            get_visualcuestring().setLabel("Fruits ");
                            get_visualcuestring().setText("The size of a tennis ball");
                            break;
                        case 3:
                            get_visualcuestring().setLabel("Carbohydrates");
                            get_visualcuestring().setText("1/2 cup grain or 1/2 bagel " + "or 1 slice bread");
                            break;
                        case 4:
                            get_visualcuestring().setLabel("Protein ");
                            get_visualcuestring().setText("Meat the size of a deck of cards or " + "1 cup milk or 1/2 cup beans");
                            break;
                    }//end switch
                    display.setCurrent(get_VisualCue());
                    return;
                } else { //Modify one serving size
                    // Any other row is "0.5", "1" or "2"; saveEditLog parses that label as the
                    // amount eaten.
                    saveEditLog(recordIndex + get_Main().getSelectedIndex() - 1, 1);
                    display.setCurrent(get_Main());
                    return;
                }
            }
        } else if (displayable == sexList) {
            if (command == cancelCommand1) {
                exitMIDlet();
            } else if (command == List.SELECT_COMMAND) {
                // Any choice moves on to the weight question. The answer is read later from the
                // list's selection, not here.
                display.setCurrent(get_WeightRange());
            }
        } else if (displayable == weightRangeList) {
            if (command == backCommand3) {
                display.setCurrent(get_Sex());
                return;
            }
            // Every command other than Back, including a selection, continues to the introduction
            // form.
            display.setCurrent(get_Intro());
        } else if (displayable == introForm) {
            if (command == okCommand2) {
                // The first-run setup only happens while the log is empty. After that, the intro
                // form's Ok just returns to the main list.
                if (servingLog.nextId() == 1) { //save startup setting for the first screen
                    // Women get levels 1 to 3 and men 2 to 4, by weight row. For example, Men with
                    // "In between" (row 1) gives 3, which is "1600".
                    if (get_Sex().getSelectedIndex() == 0) {
                        goalText = Integer.toString(get_WeightRange().getSelectedIndex() + 1);
                    } else {
                        goalText = Integer.toString(get_WeightRange().getSelectedIndex() + 2);
                    }
                    saveSetting(2, goalText);
                    goalIndex = Integer.parseInt(goalText);
                    // goalText is first the level number for saving, then it is replaced by the
                    // calorie label from column 0.
                    goalText = GOAL_TABLE[goalIndex][0];
                    get_Main().setTitle("Today Calorie Goal: " + goalText);
                    addMealRecords();
                    // After adding the rows, the highest id is the last new record, which is where
                    // displayServingLog starts walking back.
                    dayIndex = servingLog.nextId() - 1;
                    displayServingLog();
                }
                display.setCurrent(get_Main());
            }
        } else if (displayable == visualCueForm) {
            if (command == backCommand4) {
                // Back from the visual cue reselects "1" so a stray Select does not record a
                // different amount.
                get_ServingSize().setSelectedIndex(1, true);
                display.setCurrent(get_ServingSize());
            }
        } else if (displayable == adjustGoalList) {
            if (command == backCommand5) {
                display.setCurrent(get_Main());
            } else if (command == List.SELECT_COMMAND) {
                // List row r stands for GOAL_TABLE row r + 1. For example, choosing "1800" (row 3)
                // sets goalIndex 4.
                goalIndex = get_AdjustGoal().getSelectedIndex() + 1;
                goalText = GOAL_TABLE[goalIndex][0];
                mainList.setTitle("Today Calorie Goal: " + goalText);
                saveSetting(2, Integer.toString(goalIndex));
                // Recomputes each of today's four rows against the new goal. Loop value i is both
                // the table column and the main-list row.
                for (int i = 1; i < GOAL_TABLE[goalIndex].length; i++) {
                    saveEditLog(recordIndex + i - 1, 3);
                }
                display.setCurrent(get_Main());
            }
        } else if (displayable == enterKeyBox) {
            if (command == okCommand3) {
                // A valid key unlocks a new day: its rows are added and listed just as startApp
                // would have done.
                if (checkActivation(get_EnterKey().getString())) {
                    addMealRecords();
                    dayIndex = servingLog.nextId() - 1;
                    displayServingLog();
                    showMain();
                } else {
                    display.setCurrent(get_WrongKey());

                }
            }
        } else if (displayable == wrongKeyForm) {
            if (command == exitCommand2) {
                exitMIDlet();
            }
        } else if (displayable == syncList) {
            if (command == backCommand6) {
                display.setCurrent(get_Main());
            } else if (command == List.SELECT_COMMAND) {
                switch (get_SyncList().getSelectedIndex()) {
                    case 0:
                        // Both upload methods send setting 1 as the username, so an empty setting
                        // sends the user to the username box first.
                        if (readSetting(1).equals("")) {
                            display.setCurrent(get_Username());
                        } else {
                            display.setCurrent(get_WriteToFile());
                        }
                        break;
                    case 1:
                        if (readSetting(1).equals("")) {
                            display.setCurrent(get_Username());
                        } else {
                            // The box title is the only signal the upload thread uses to choose
                            // network over file.
                            get_WriteToFile().setTitle("Network Upload");
                            display.setCurrent(get_WriteToFile());
                        }
                        break;
                    case 2:
                        get_Username().setString(readSetting(1));
                        display.setCurrent(get_Username());
                        break;
                    case 3:
                        // Prefills the date field with the saved sync time, or the epoch (0) when
                        // none is saved.
                        if (!readSetting(4).equals("")) {
                            lastUploadTime = Long.parseLong(readSetting(4));
                        } //show the saved sync time
                        Date date = new Date(lastUploadTime);
                        get_SetSyncDateField().setDate(date);
                        display.setCurrent(get_SetSyncDate());
                        break;
                }
            }
        } else if (displayable == usernameBox) {
            if (command == okCommand4) {
                saveSetting(1, get_Username().getString());
                display.setCurrent(get_SyncList());
            } else if (command == backCommand7) {
                display.setCurrent(get_SyncList());
            }
        } else if (displayable == writeToFileBox) {
            if (command == startCommand) {
                //upload in a thread of its own, not in the event thread
                new Thread() {
                    public void run() {
                        if (get_WriteToFile().getTitle().equals("Network Upload")) {
                            UploadViaNetwork();
                        } else {
                            WriteToFile();
                        }
                    }
                }.start();
            } else if (command == backCommand8) {
                // Dropping the box means the next visit builds a fresh one with its default file
                // title and an empty log, so a "Network Upload" title does not linger.
                writeToFileBox = null;
                display.setCurrent(get_Main());
            }
        } else if (displayable == setSyncDateForm) {
            if (command == backCommand9) {
                display.setCurrent(get_SyncList());
            } else if (command == okCommand6) {
                // The chosen date becomes the cutoff; only records updated after it are sent on
                // the next upload.
                saveSetting(4, Long.toString(get_SetSyncDateField().getDate().getTime()));
                display.setCurrent(get_SyncList());
            }
        } else if (displayable == noteBox) {
            if (command == okCommand7) {
                try {
                    // The note is always saved to recordIndex. From the main list that is today's
                    // first record; from history it is the browsed day's first record.
                    saveNote(recordIndex);
                } catch (Exception e) {
                    System.out.println(e + " at saveNote...");
                }

                // returnTarget was set when the note box was opened. Any other value leaves the
                // note box on screen.
                if (returnTarget.equals("Main")) {
                    display.setCurrent(get_Main());
                } else if (returnTarget.equals("History")) {
                    String note = restoreNote(recordIndex);
                    int size = get_History().size();
                    // The last history row is either "<Add Note>" or "Note: ...". Comparing its
                    // first five characters tells which, and the row is switched to match the
                    // saved text.
                    if ((get_History().getString(size - 1).substring(0, 5)).equals("<Add ")) {
                        if (!note.equals("")) {
                            get_History().set(size - 1, "Note: " + note, null);
                            get_History().setSelectedIndex(0, true);
                        }
                    } else if ((get_History().getString(size - 1).substring(0, 5)).equals("Note:")) {
                        if (note.equals("")) {
                            get_History().set(size - 1, "<Add Note>", null);
                            get_History().setSelectedIndex(0, true);
                        } else {
                            get_History().set(size - 1, "Note: " + note, null);
                        }
                    }
                    get_History().setSelectedIndex(0, true);
                    display.setCurrent(get_History());
                }
            }

        } else if (displayable == noWriteAccessForm) {
            if (command == backCommand11) {
                exitMIDlet();
            }

        } else if (displayable == historyList) {
            if (command == backCommand12) {
                // Restores the main list's record mapping and frees the cursor, since the next
                // History command creates a new one.
                recordIndex = savedRecordIndex;
                historyEnum.destroy();
                historyEnum = null;
                display.setCurrent(get_Main());
            } else if (command == List.SELECT_COMMAND) {
                // Row 0 shows the date; selecting it pages to the next date when the cursor has
                // more records.
                if (get_History().getSelectedIndex() == 0) {
                    if (historyEnum.hasNextElement()) {
                        displayHistory();
                    }
                } else if ((get_History().getString(get_History().getSelectedIndex()).substring(0, 5)).equals("<Add ")) {
                    returnTarget = "History";
                    get_Note().setString("");
                    display.setCurrent(get_Note());
                } else if ((get_History().getString(get_History().getSelectedIndex()).substring(0, 5)).equals("Note:")) {
                    returnTarget = "History";
                    get_Note().setString(restoreNote(recordIndex));
                    display.setCurrent(get_Note());
                }
            }
        }
    }

    /**
     * Returns the display for this application.
     * @return the display for this application.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }
    /**
     *  Exit MIDlet.
     */
    public void exitMIDlet() {
        // notifyDestroyed does not call destroyApp, so it is called here first to close the log
        // and cursor.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }
    /** This method initializes Command-Object.
     */
    public Command get_exitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand;
    }

    /** This method initializes List-Object.
     */
    public List get_Main() {
        // Like every get_ method here, it creates the object on first call and returns the same
        // instance afterwards. Rows are added by displayServingLog, not here.
        if (mainList == null) {
            mainList = new List("Today Calorie Goal: ", List.IMPLICIT);
            mainList.addCommand(get_exitCommand1());
            mainList.addCommand(get_deleteall());
            mainList.addCommand(get_adjustGoal());
            mainList.addCommand(get_upload());
            mainList.addCommand(get_historyCommand1());
            mainList.setCommandListener(this);
        }
        return mainList;
    }

    public Command get_exitCommand1() {
        // Typed BACK although labelled "Exit"; commandAction treats it as exit on the main list.
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.BACK, 1);
        }
        return exitCommand1;
    }

    public Command get_deleteall() {
        if (deleteAllCommand == null) {

            deleteAllCommand = new Command("Delete all", Command.ITEM, 5);
        }
        return deleteAllCommand;
    }

    /** This method initializes Form-Object.
     */
    public Form get_DeleteAll() {
        if (deleteAllForm == null) {
            deleteAllForm = new Form("Delete All", new Item[]{get_stringItem1()});
            deleteAllForm.addCommand(get_okCommand1());
            deleteAllForm.addCommand(get_backCommand1());
            deleteAllForm.setCommandListener(this);
        }
        return deleteAllForm;
    }

    /** This method initializes StringItem-Object.
     */
    public StringItem get_stringItem1() {
        if (confirmItem == null) {
            confirmItem = new StringItem("Confirm", "Do you want to erase all log?");
        }
        return confirmItem;
    }

    public Command get_okCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Ok", Command.OK, 1);
        }
        return okCommand1;
    }

    public Command get_backCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 1);
        }
        return backCommand1;
    }

    public Alert get_Done() {
        if (doneAlert == null) {
            doneAlert = new Alert(null, "Done!", null, AlertType.INFO);
            doneAlert.setTimeout(700);
        }
        return doneAlert;
    }

    /** This method initializes List-Object.
     */
    public List get_ServingSize() {
        // Row order matters: commandAction preselects row 1 ("1"), and saveEditLog parses rows 0
        // to 2 as numbers.
        if (servingSizeList == null) {
            servingSizeList = new List("Serving Size", List.IMPLICIT);
            servingSizeList.addCommand(get_backCommand2());
            servingSizeList.setCommandListener(this);
            servingSizeList.append("0.5", null);
            servingSizeList.append("1", null);
            servingSizeList.append("2", null);
            servingSizeList.append("Visual Cue", null);
            servingSizeList.append("Undo last", null);
        }
        return servingSizeList;
    }
    public Command get_backCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 1);
        }
        return backCommand2;
    }

    public List get_Sex() {
        if (sexList == null) {
            sexList = new List("Select", List.IMPLICIT);
            sexList.addCommand(get_cancelCommand1());
            sexList.setCommandListener(this);
            sexList.append("Women", null);
            sexList.append("Men", null);
        }
        return sexList;
    }
    /**
     * Row order feeds the goal mapping in commandAction (row + 1 or row + 2).
     */
    public List get_WeightRange() {
        if (weightRangeList == null) {
            weightRangeList = new List("Weight", List.IMPLICIT);
            weightRangeList.addCommand(get_backCommand3());
            weightRangeList.setCommandListener(this);
            weightRangeList.append("Below 250lb (113kg)", null);
            weightRangeList.append("In between", null);
            weightRangeList.append("Above 300lb (136kg)", null);
        }
        return weightRangeList;
    }
    public Command get_cancelCommand1() {
        if (cancelCommand1 == null) {
            cancelCommand1 = new Command("Cancel", Command.CANCEL, 1);
        }
        return cancelCommand1;
    }
    public Command get_backCommand3() {
        if (backCommand3 == null) {
            backCommand3 = new Command("Back", Command.BACK, 1);
        }
        return backCommand3;
    }

    /** This method initializes Form-Object.
     */
    public Form get_Intro() {
        if (introForm == null) {
            introForm = new Form("Thank You Very Much", new Item[]{get_textField1()});
            introForm.addCommand(get_okCommand2());
            introForm.setCommandListener(this);
        }
        return introForm;
    }
    public TextField get_textField1() {
        if (introField == null) {
            introField = new TextField("How it work?", "Mobile Diet indicates number of food servings " + "required for the day. At each meal, select the food group you " + "consume. Aim to have zero balance  for each group at the end " + "of the day. Once you reach your small weight goal or find your " + "weight changing too fast, adjust your daily calorie goal. Visit " + "www.dietapp.example/fitness for update.", 500, TextField.ANY);
        }
        return introField;
    }

    public Command get_okCommand2() {
        if (okCommand2 == null) {
            okCommand2 = new Command("Ok", Command.OK, 1);
        }
        return okCommand2;
    }
    /** This method initializes Form-Object.
     */
    public Form get_VisualCue() {
        if (visualCueForm == null) {
            visualCueForm = new Form("1 Serving Size", new Item[]{get_visualcuestring()});
            visualCueForm.addCommand(get_backCommand4());
            visualCueForm.setCommandListener(this);
        }
        return visualCueForm;
    }
    public TextField get_textField2() {
        if (textField2 == null) {
            textField2 = new TextField("textField2", null, 120, TextField.ANY);
        }
        return textField2;
    }
    public StringItem get_visualcuestring() {
        if (visualCueItem == null) {
            visualCueItem = new StringItem("Vegetables", "1 cup cook or 2 cups raw");
        }
        return visualCueItem;
    }
    public Command get_backCommand4() {
        if (backCommand4 == null) {
            backCommand4 = new Command("Back", Command.BACK, 1);
        }
        return backCommand4;
    }

    public Command get_adjustGoal() {
        if (adjustGoalCommand == null) {
            adjustGoalCommand = new Command("Adjust goal", Command.ITEM, 4);
        }
        return adjustGoalCommand;
    }

    public List get_AdjustGoal() {
        if (adjustGoalList == null) {
            // The five entries must stay in the same order as GOAL_TABLE rows 1 to 5.
            adjustGoalList = new List("Set Calorie Goal", List.IMPLICIT);
            adjustGoalList.addCommand(get_backCommand5());
            adjustGoalList.setCommandListener(this);
            adjustGoalList.append("1200", null);
            adjustGoalList.append("1400", null);
            adjustGoalList.append("1600", null);
            adjustGoalList.append("1800", null);
            adjustGoalList.append("2000", null);
        }
        return adjustGoalList;
    }
    public Command get_backCommand5() {
        if (backCommand5 == null) {
            backCommand5 = new Command("Back", Command.BACK, 1);
        }
        return backCommand5;
    }
    public TextBox get_EnterKey() {
        if (enterKeyBox == null) {
            enterKeyBox = new TextBox("Enter Key", "", 120, TextField.ANY);
            enterKeyBox.addCommand(get_okCommand3());
            enterKeyBox.setCommandListener(this);
            enterKeyBox.setTicker(get_ticker1());
        }
        return enterKeyBox;
    }
    public Command get_okCommand3() {
        if (okCommand3 == null) {
            okCommand3 = new Command("Ok", Command.OK, 1);
        }
        return okCommand3;
    }
    public Form get_WrongKey() {
        if (wrongKeyForm == null) {
            wrongKeyForm = new Form("Mobile Diet", new Item[]{get_stringItem2()});
            wrongKeyForm.addCommand(get_exitCommand2());
            wrongKeyForm.setCommandListener(this);
        }
        return wrongKeyForm;
    }

    public StringItem get_stringItem2() {
        if (wrongKeyItem == null) {
            wrongKeyItem = new StringItem("How to get a key?", "Visit www.dietapp.example/fitness for a key.");
        }
        return wrongKeyItem;
    }
    public Command get_exitCommand2() {
        if (exitCommand2 == null) {
            exitCommand2 = new Command("Exit", Command.EXIT, 1);
        }
        return exitCommand2;
    }

    public Ticker get_ticker1() {
        if (keyTicker == null) {
            keyTicker = new Ticker("Visit www.dietapp.example/fitness for an activation code");
        }
        return keyTicker;
    }

    public List get_SyncList() {
        if (syncList == null) {
            // The four entries match cases 0 to 3 of the syncList switch in commandAction.
            syncList = new List("Upload", List.IMPLICIT, new String[]{"Via file", "Via network", "Username", "Set sync date"}, new Image[]{null, null, null, null});
            syncList.addCommand(get_backCommand6());
            syncList.setCommandListener(this);
            syncList.setSelectedFlags(new boolean[]{false, false, false, false});
        }
        return syncList;
    }

    public Command get_itemCommand2() {
        if (uploadViaFileCommand == null) {
            uploadViaFileCommand = new Command("Upload via file", Command.ITEM, 1);
        }
        return uploadViaFileCommand;
    }
    public Command get_itemCommand3() {
        if (uploadViaNetworkCommand == null) {
            uploadViaNetworkCommand = new Command("Upload via netork", Command.ITEM, 1);
        }
        return uploadViaNetworkCommand;
    }
    public Command get_itemCommand4() {
        if (usernameCommand == null) {
            usernameCommand = new Command("Username", Command.ITEM, 1);
        }
        return usernameCommand;
    }
    public Command get_itemCommand5() {
        if (setSyncDateCommand == null) {
            setSyncDateCommand = new Command("Set sync date", Command.ITEM, 1);
        }
        return setSyncDateCommand;
    }
    public Command get_backCommand6() {
        if (backCommand6 == null) {
            backCommand6 = new Command("Back", Command.BACK, 1);
        }
        return backCommand6;
    }
    public TextBox get_Username() {
        if (usernameBox == null) {
            usernameBox = new TextBox("Enter username:", "", 120, TextField.ANY);
            usernameBox.addCommand(get_okCommand4());
            usernameBox.addCommand(get_backCommand7());
            usernameBox.setCommandListener(this);
        }
        return usernameBox;
    }
    public Command get_okCommand4() {
        if (okCommand4 == null) {
            okCommand4 = new Command("Ok", Command.OK, 1);
        }
        return okCommand4;
    }
    public Command get_backCommand7() {
        if (backCommand7 == null) {
            backCommand7 = new Command("Back", Command.BACK, 1);
        }
        return backCommand7;
    }
    /**
     * Upload progress messages are written into this box through TextBoxWriter.appendLine. The
     * title selects file or network upload.
     */
    public TextBox get_WriteToFile() {
        if (writeToFileBox == null) {
            writeToFileBox = new TextBox("To serving.txt", "", 300, TextField.ANY);
            writeToFileBox.addCommand(get_startCommand());
            writeToFileBox.addCommand(get_backCommand8());
            writeToFileBox.setCommandListener(this);
        }
        return writeToFileBox;
    }
    public Command get_startCommand() {
        if (startCommand == null) {
            startCommand = new Command("Start", Command.OK, 1);
        }
        return startCommand;
    }
    public Command get_backCommand8() {
        if (backCommand8 == null) {
            backCommand8 = new Command("Back", Command.BACK, 1);
        }
        return backCommand8;
    }

    public Form get_SetSyncDate() {
        if (setSyncDateForm == null) {
            setSyncDateForm = new Form("Set Sync Date", new Item[]{get_SetSyncDateField()});
            setSyncDateForm.addCommand(get_okCommand6());
            setSyncDateForm.addCommand(get_backCommand9());
            setSyncDateForm.setCommandListener(this);
        }
        return setSyncDateForm;
    }
    public DateField get_SetSyncDateField() {
        if (setSyncDateField == null) {
            setSyncDateField = new DateField("Sync from", DateField.DATE_TIME);
        }
        return setSyncDateField;
    }
    public Command get_okCommand6() {
        if (okCommand6 == null) {
            okCommand6 = new Command("Ok", Command.OK, 1);
        }
        return okCommand6;
    }
    public Command get_backCommand9() {
        if (backCommand9 == null) {
            backCommand9 = new Command("Back", Command.BACK, 1);
        }
        return backCommand9;
    }
    public Command get_upload() {
        if (uploadCommand == null) {
            uploadCommand = new Command("Upload", Command.ITEM, 2);
        }
        return uploadCommand;
    }

    public Command get_noteCommand() {
        if (noteCommand == null) {
            noteCommand = new Command("Note", Command.ITEM, 3);
        }
        return noteCommand;
    }
    public TextBox get_Note() {
        if (noteBox == null) {
            noteBox = new TextBox("Enter note:", "", 300, TextField.ANY);
            noteBox.addCommand(get_okCommand7());
            noteBox.setCommandListener(this);
        }
        return noteBox;
    }
    public Command get_okCommand7() {
        if (okCommand7 == null) {
            okCommand7 = new Command("Ok", Command.OK, 1);
        }
        return okCommand7;
    }
    public Form get_NoWriteAccess() {
        if (noWriteAccessForm == null) {
            noWriteAccessForm = new Form("Instruction", new Item[]{get_stringItem3()});
            noWriteAccessForm.addCommand(get_backCommand11());
            noWriteAccessForm.setCommandListener(this);
        }
        return noWriteAccessForm;
    }
    public StringItem get_stringItem3() {
        if (noWriteAccessItem == null) {
            noWriteAccessItem = new StringItem("No write access", "Exit application > " + "goto application folder > scroll to application > " + " Options > Application access > Data access > Add and edit data > " + "Select Ask every time. Try again!");
        }
        return noWriteAccessItem;
    }
    public Command get_backCommand10() {
        if (backCommand10 == null) {
            backCommand10 = new Command("Back", Command.BACK, 1);
        }
        return backCommand10;
    }
    public Command get_backCommand11() {
        if (backCommand11 == null) {
            backCommand11 = new Command("Exit", Command.BACK, 1);
        }
        return backCommand11;
    }
    /**
     * Filled by displayHistory: a date row, that date's groups, then one note row.
     */
    public List get_History() {
        if (historyList == null) {
            historyList = new List("History", List.IMPLICIT);
            historyList.addCommand(get_backCommand12());
            historyList.setCommandListener(this);
            historyList.setSelectedFlags(new boolean[]{});
        }
        return historyList;
    }
    public Command get_backCommand12() {
        if (backCommand12 == null) {
            backCommand12 = new Command("Cancel", Command.BACK, 1);
        }
        return backCommand12;
    }

    public Command get_historyCommand1() {
        if (historyCommand1 == null) {
            historyCommand1 = new Command("History", Command.ITEM, 1);
        }
        return historyCommand1;
    }


    /**
     * Also rerun after delete-all and on resume after pauseApp; each run opens a new ServingLogDB.
     */
    public void startApp() {
        try {
            servingLog = new ServingLogDB("myServingLog");
            calendar = Calendar.getInstance();
            today = getDateFormated(calendar);
            // An empty log means first run, so the setup questions start with sex.
            if (servingLog.nextId() == 1) {
                getDisplay().setCurrent(get_Sex());
            } else {
                //restore the saved goal and the date of the last log
                dayIndex = servingLog.nextId() - 1;
                // The newest record's date tells whether today's rows exist. goalIndex comes back
                // from setting 2.
                record = servingLog.lastRecord();
                lastDate = record.date;
                goalIndex = Integer.parseInt(readSetting(2));
                goalText = GOAL_TABLE[goalIndex][0];

                //daily refresh: add serving log refresh
                if (today.equals(lastDate)) {
                    displayServingLog();
                } else {
                    // A new day needs a key only when no key is saved (setting 3 empty) and the
                    // cutoff date has passed; otherwise the new day's rows are added at once.
                    if ((readSetting(3)).equals("") && (betaexpire())) {
                        //set testing expiry date in betaexpire() method
                        getDisplay().setCurrent(get_EnterKey());
                        return;
                    } else {
                        addMealRecords();
                        dayIndex = servingLog.nextId() - 1;
                        displayServingLog();
                    }
                }
                showMain();
            }
        } catch (Exception e) {
            System.out.println(e + " at startup...");
        }
    }

    /**
     * Builds a fixed cutoff date and returns true when the calendar field, set in startApp, is
     * after it, so it must not run before startApp.
     */
    public boolean betaexpire() {
        Calendar date = Calendar.getInstance();
        date.set(Calendar.MONTH, Calendar.MARCH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        date.set(Calendar.YEAR, 2007);
        calendar.getTime();
        //true once the trial date has passed
        return date.before(calendar);
    }

    /**
     * Closes the log and empties the main list.
     */
    public void pauseApp() {
        //startApp opens the log and lists the day's rows again at resume
        servingLog.close();
        get_Main().deleteAll();
    }
    /**
     * The cursor is destroyed before the log is closed. Failures are only printed, so exiting goes
     * on.
     */
    public void destroyApp(boolean unconditional) {
        try {
            if (historyEnum != null) {
                historyEnum.destroy();
            }
            servingLog.close();

        } catch (Exception e) {
            System.out.println(e + " at destroyApp theServingLogDB");
        }
    }

    //Return the calendar's date as String
    public String getDateFormated(Calendar cal) {
        // Formats as weekday, month and two-digit day, for example "Sun Jan 05". This string is
        // the day key stored in and compared against records.
        String theDateString = null;
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                theDateString = "Sun ";
                break;
            case Calendar.MONDAY:
                theDateString = "Mon ";
                break;
            case Calendar.TUESDAY:
                theDateString = "Tue ";
                break;
            case Calendar.WEDNESDAY:
                theDateString = "Wed ";
                break;
            case Calendar.THURSDAY:
                theDateString = "Thu ";
                break;
            case Calendar.FRIDAY:
                theDateString = "Fri ";
                break;
            case Calendar.SATURDAY:
                theDateString = "Sat ";
                break;
        }
        switch (cal.get(Calendar.MONTH)) {
            case Calendar.JANUARY:
                theDateString += "Jan ";
                break;
            case Calendar.FEBRUARY:
                theDateString += "Feb ";
                break;
            case Calendar.MARCH:
                theDateString += "Mar ";
                break;
            case Calendar.APRIL:
                theDateString += "Apr ";
                break;
            case Calendar.MAY:
                theDateString += "May ";
                break;
            case Calendar.JUNE:
                theDateString += "Jun ";
                break;
            case Calendar.JULY:
                theDateString += "Jul ";
                break;
            case Calendar.AUGUST:
                theDateString += "Aug ";
                break;
            case Calendar.SEPTEMBER:
                theDateString += "Sep ";
                break;
            case Calendar.OCTOBER:
                theDateString += "Oct ";
                break;
            case Calendar.NOVEMBER:
                theDateString += "Nov ";
                break;
            case Calendar.DECEMBER:
                theDateString += "Dec ";
                break;
        }
        String dateString;
        // Pads one-digit days, so the 5th gives "05" and the string length stays fixed.
        if ((dateString = Integer.toString(cal.get(Calendar.DAY_OF_MONTH))).length() == 1) {
            dateString = "0" + dateString;
        }
        theDateString += dateString;

        return theDateString;
    }

    //add the day's serving entries, one per food group
    private void addMealRecords() {
        // Adds one record per food group at the current goal level, starting with the goal as the
        // balance, each with the next free id.
        for (int i = 1; i < GOAL_TABLE[goalIndex].length; i++) {
            record = new ServingRecord();
            recordId = Integer.toString(servingLog.nextId());
            groupName = GOAL_TABLE[0][i];
            servingValue = GOAL_TABLE[goalIndex][i];
            extraValue = "";
            balanceValue = servingValue;
            zeroValue = "0";
            noteValue = "";
            // Every new row gets the time the calendar field was last set, not the current time.
            timestamp = calendar.getTime().getTime();
            record.set(recordId, today, groupName, servingValue, extraValue, balanceValue, zeroValue, noteValue, timestamp);
            servingLog.addRecord(record);
        }
    }

    //display the List of servingLog records
    private void displayServingLog() {
        try {
            // lastMeal keeps the largest lastUpdated seen; it starts at 0, which shows the epoch
            // time if no record is read.
            long lastUpdate, lastMeal = 0;
            get_Main().setTitle("Today Calorie Goal: " + goalText);
            get_Main().append("Group...Serving", null);
            // Walks ids downward from the newest. Inserting each match at row 1 leaves the rows in
            // ascending id order under the header, and recordIndex ends at the lowest id of today.
            for (int i = dayIndex; i > 0; i--) {
                record = new ServingRecord(servingLog.getRecord(i));
                // The time check runs before the date check, so the first older record read just
                // before the break also counts toward the last-meal time.
                if ((lastUpdate = record.lastUpdated) > lastMeal) {
                    lastMeal = lastUpdate;
                }
                if (record.date.equals(today)) {
                    separator = "...";
                    get_Main().insert(1, record.groupName + separator + record.balance + " " + servingText, null);
                    recordIndex = Integer.parseInt(record.recordId);
                } else {
                    break;
                }
            }
            Date date = new Date(lastMeal);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            String min;
            // Only minutes are padded; 8:05 shows as "8:05" and 14:30 as "14:30".
            if ((min = Integer.toString(cal.get(Calendar.MINUTE))).length() == 1) {
                min = "0" + min;
            }
            String time = Integer.toString(cal.get(Calendar.HOUR_OF_DAY)) + ":" + min;
            get_Main().append("Last meal " + time, null);
            // Focuses the first group row so Select goes straight to serving entry.
            get_Main().setSelectedIndex(1, true);
        } catch (Exception e) {
            System.out.println(e + " at displayservinglog...");
        }
    }

    //save Edit Log for the entry
    private void saveEditLog(int id, int operation) {
        // Rewrites one log record after a serving change (1), an undo (2) or a goal change (3).
        // Each branch changes the balance and servings taken, then it writes the record back and
        // updates the matching main-list row.
        float newServing = 0, newBalance = 0;
        int goal = 0;
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream os = null;

        try {
            // Opens its own handle on the log store and closes it at the end. The id must exist;
            // otherwise the catch only prints and closes.
            rs = RecordStore.openRecordStore("myServingLog", true);

            editRecord = new ServingRecord(rs.getRecord(id));
            baos = new ByteArrayOutputStream();
            os = new DataOutputStream(baos);
            os.writeUTF(editRecord.recordId);
            os.writeUTF(editRecord.date);
            os.writeUTF(editRecord.groupName);
            // Turns a record id back into its main-list row, the reverse of the recordIndex
            // mapping.
            int index = id - recordIndex + 1;
            // Eating lowers the balance and raises the servings taken. For example, balance 4 and
            // servings taken 1 with "0.5" give 3.5 and 1.5.
            if (operation == 1) { //save adjust serving
                servingText = get_ServingSize().getString(get_ServingSize().getSelectedIndex());
                newServing = Float.parseFloat(servingText); //set newServing 0.5, 1, 2

                newBalance = Float.parseFloat(editRecord.balance) - newServing;
                newServing += Float.parseFloat(editRecord.servingsTaken);
            } else if (operation == 2) { //undo last serving
                servingText = "";
                // Undo adds back the stored last serving. It then stores "" as the last serving,
                // so a second undo fails to parse and the catch leaves the record and the row as
                // they were.
                newServing = Float.parseFloat(editRecord.lastServing);
                newBalance = Float.parseFloat(editRecord.balance) + newServing;
                newServing = Float.parseFloat(editRecord.servingsTaken) - newServing;

            } else { //set new daily goal
                servingText = "";
                goal = Integer.parseInt(GOAL_TABLE[goalIndex][index]);
                newServing = Float.parseFloat(editRecord.servingsTaken);
                newBalance = goal - newServing;
            }

            separator = "...";
            String newBal = Float.toString(newBalance);
            String newServ = Float.toString(newServing);
            int index1, index2;
            // Cuts from the first ".0", so "3.0" shows as "3" while "3.5" is kept.
            if ((index1 = newBal.indexOf(".0")) > -1) {
                newBal = newBal.substring(0, index1);
            }
            if ((index2 = newServ.indexOf(".0")) > -1) {
                newServ = newServ.substring(0, index2);
            }
            // Only a serving change shows the amount in the row, for example "Veg...3.5 (-0.5)".
            servingSuffix = operation == 1 ? (" (-" + servingText + ")") : "";
            // A goal change addresses its row by computed index, because the loop in commandAction
            // is not driven by the selection; the other operations use the selected row.
            if (operation == 3) {
                mainList.set(index, editRecord.groupName + separator + newBal + servingSuffix, null);
                os.writeUTF(newBal);
                os.writeUTF(servingText);
                os.writeUTF(Integer.toString(goal));
            } else {
                mainList.set(mainList.getSelectedIndex(), editRecord.groupName + separator + newBal + servingSuffix, null);
                os.writeUTF(newBal);
                os.writeUTF(servingText);
                os.writeUTF(editRecord.dailyGoal);
            }
            os.writeUTF(newServ);
            os.writeUTF(editRecord.note);
            calendar = Calendar.getInstance();
            timestamp = calendar.getTime().getTime();
            os.writeLong(timestamp);

            byte[] data = baos.toByteArray();

            // The fields are written in the same order saveNote writes them. The record is
            // replaced at its own stored id.
            rs.setRecord(Integer.parseInt(editRecord.recordId), data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e + " at saveEditLog");
            // Closes the handle if an error occurred after opening.
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
        }
    }

    //read preference settings
    private static String readSetting(int recordId) {
        // Reads setting n from the settings store: 1 username, 2 goal level, 3 key, 4 last sync
        // time. Any failure, including a missing record, returns "".
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream is = null;
        String myText = "";

        try {
            rs = RecordStore.openRecordStore("myServingSetting", true);
            byte[] data = rs.getRecord(recordId);
            bais = new ByteArrayInputStream(data);
            is = new DataInputStream(bais);
            myText = is.readUTF();
            is.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e + "at restoreMainList...");
        }
        return myText;
    }

    //save preference change
    public static void saveSetting(int recordId, String saveText) {

        // Writes setting n as one UTF string, creating the store if needed.
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream os = null;
        byte[] data = null;

        try {
            rs = RecordStore.openRecordStore("myServingSetting", true);
            baos = new ByteArrayOutputStream();
            os = new DataOutputStream(baos);
            os.writeUTF(saveText);
            data = baos.toByteArray();

            rs.setRecord(recordId, data, 0, data.length);
        } catch (InvalidRecordIDException irie) {//id doesn't exist --> save
            try { //create dummy records
                // Record ids are handed out in order, so adding until the next id passes recordId
                // makes that id exist.
                for (int i = rs.getNextRecordID(); i < (recordId + 1); i++) { //create dummy record
                    ByteArrayOutputStream dummyBaos = new ByteArrayOutputStream();
                    DataOutputStream dummyOs = new DataOutputStream(dummyBaos);
                    dummyOs.writeUTF(""); //fill in the empty record
                    byte[] dummyData = dummyBaos.toByteArray();
                    rs.addRecord(dummyData, 0, dummyData.length);
                    dummyOs.close();
                    dummyBaos.close();
                } //end for loop

                rs.setRecord(recordId, data, 0, data.length);
            } catch (Exception e) {
                System.out.println(irie + "at saveMySetting InvalidRecordId...");
            }
        } catch (Exception e) {
            System.out.println(e + "at saveMySetting...");
        }
        // Closes everything in one try; if any of them is null, the rest are skipped.
        try {
            os.close();
            baos.close();
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    //verify activation key
    private boolean checkActivation(String sentKey) {
        // The key must be four characters: two for a day and two for a month. It is accepted only
        // if the date built from it is within a week of now.
        try {
            // Any length other than 4 is rejected before parsing; non-digits fail in parseInt and
            // return false through the catch.
            if (sentKey.length() != 4) {
                return false;
            }
            //time interval for activation i.e 1 week
            long timeMillis = 10080 * 60 * 1000;

            // For example, "1234" splits into day 12 and month 34, which becomes 33 after the
            // minus one.
            String day = sentKey.substring(0, 2);
            String month = sentKey.substring(2);
            int key_day = Integer.parseInt(day);
            int key_month = Integer.parseInt(month) - 1;

            // The day and month fields of today's calendar are set from the key with fixed
            // offsets; the year and time of day stay as they are now.
            Calendar activationDate = Calendar.getInstance();
            activationDate.set(Calendar.MONTH, key_month - 47);
            activationDate.set(Calendar.DAY_OF_MONTH, key_day - 12);

            Calendar cal = Calendar.getInstance();

            int d = activationDate.get(Calendar.DAY_OF_MONTH);
            int m = activationDate.get(Calendar.MONTH);
            int y = activationDate.get(Calendar.YEAR);
            int cd = cal.get(Calendar.DAY_OF_MONTH);
            int cm = cal.get(Calendar.MONTH);
            int cy = cal.get(Calendar.YEAR);

            // The gap counts in either direction. The limit above is 10080 minutes, which is
            // 604,800,000 ms, or seven days.
            long diff = Math.abs(cal.getTime().getTime() - activationDate.getTime().getTime());
            if (diff >= timeMillis) {
                return false;
            }
            //save key
            saveSetting(3, get_EnterKey().getString());
            // On success the typed key is stored as setting 3, so later new days no longer ask for
            // it.
            return true;
        } catch (Exception e) {
            System.out.println(e + " at activation...");
            return false;
        }
    }

    /**
     * Writes the records changed since the last sync to a Serving.txt file on the phone. It runs
     * on the upload thread and reports progress into the upload box.
     */
    public void WriteToFile() {
        try {
            boolean Have_FCAPI = false;
            TextBoxWriter.appendLine("Check new meal...", get_WriteToFile());
            if (!readSetting(4).equals("")) {
                lastUploadTime = Long.parseLong(readSetting(4));
            }
            FileConnection fileToWrite = null;
            DataOutputStream os = null;
            ServingRecord aRecord = null;
            // Only records newer than the cutoff are enumerated; with none, the Start command is
            // removed and nothing is written.
            RecordEnumeration e = servingLog.enumerateSince(lastUploadTime);
            if (e.numRecords() == 0) {
                TextBoxWriter.appendLine("No new records to upload!", get_WriteToFile());
                get_WriteToFile().removeCommand(get_startCommand());
                e.destroy();
                return;
            }

            TextBoxWriter.appendLine("Check File Connection API...", get_WriteToFile());
            // The FileConnection optional package sets this system property when present, so its
            // absence ends the upload through the generic catch.
            Have_FCAPI = System.getProperty("microedition.io.file.FileConnection.version") != null;
            if (!Have_FCAPI) {
                throw new RuntimeException("File Connection API is not available");
            }
            TextBoxWriter.appendLine("Found File Connection!", get_WriteToFile());

            String platform = System.getProperty("microedition.platform");

            String printPhoto = null;
            // Picks the system property for the picture folder on platforms whose name starts with
            // "So", and the graphics folder otherwise.
            if (platform.substring(0, 2).equals("So")) { //Sony Ericsson
                printPhoto = "fileconn.dir.photos";
            } else {
                printPhoto = "fileconn.dir.graphics";
            }
            String rootLocation = System.getProperty(printPhoto);
            // Any previous export is deleted, so the file holds only this upload.
            fileToWrite = (FileConnection) Connector.open(rootLocation + "Serving.txt");
            if (fileToWrite.exists()) {
                fileToWrite.delete();
            }
            fileToWrite.create();

            // open a file for writing
            os = fileToWrite.openDataOutputStream();
            TextBoxWriter.appendLine("Start writing...", get_WriteToFile());
            // Layout: format number 2, the record count, the username, then six UTF fields and a
            // long per record. The network upload sends the same bytes.
            os.writeInt(2); // write the format version first
            //write total number of records
            os.writeInt(e.numRecords());
            // write the username
            os.writeUTF(readSetting(1));
            // write serving records to the file
            while (e.hasPreviousElement()) {
                // The cursor is read from its end backward, so records go out in reverse
                // enumeration order.
                aRecord = new ServingRecord(e.previousRecord());
                os.writeUTF(aRecord.date); //recordDate
                os.writeUTF(aRecord.groupName); //group name
                os.writeUTF(aRecord.balance); //remaining balance
                os.writeUTF(aRecord.dailyGoal); //daily goal
                os.writeUTF(aRecord.servingsTaken); //servings taken
                os.writeUTF(aRecord.note); //note
                os.writeLong(aRecord.lastUpdated); //last updated
            }

            os.flush();
            os.close(); //close the output stream
            fileToWrite.close();
            e.destroy();
            TextBoxWriter.appendLine("Finish writing serving.txt file to", get_WriteToFile());
            TextBoxWriter.appendLine("phone graphics or picture folder!", get_WriteToFile());
            // Only a full write moves the cutoff to now, so a failed export resends the same
            // records next time.
            saveSetting(4, Long.toString(System.currentTimeMillis()));
        } catch (SecurityException se) {
            TextBoxWriter.appendLine("No Data Access...", get_WriteToFile());
            getDisplay().setCurrent(get_NoWriteAccess());
            return;
        } catch (Exception e) {
            TextBoxWriter.appendLine("FAILED with" + e.getClass() + ":" + e.getMessage(), get_WriteToFile());
            return;
        }
        TextBoxWriter.appendLine("Please copy serving.txt to PC", get_WriteToFile());
        TextBoxWriter.appendLine("and upload at www.dietapp.example/fitness  ...success!", get_WriteToFile());
        get_WriteToFile().removeCommand(get_startCommand());
    }

    /**
     * POSTs the same record stream as the file export to a fixed HTTP address and checks the
     * response.
     */
    public void UploadViaNetwork() {
        HttpConnection httpConn = null;
        DataOutputStream os = null;
        ServingRecord aRecord = null;
        RecordEnumeration e = null;
        try {
            TextBoxWriter.appendLine("Checking new records...", get_WriteToFile());
            if (!readSetting(4).equals("")) {
                lastUploadTime = Long.parseLong(readSetting(4));
            }
            // An empty result returns early; the finally block still destroys the cursor and
            // removes Start.
            e = servingLog.enumerateSince(lastUploadTime);
            if (e.numRecords() == 0) {
                TextBoxWriter.appendLine("No new records to upload!", get_WriteToFile());
                e.destroy();
                return;
            }
            TextBoxWriter.appendLine("Check Network Connection API...", get_WriteToFile());

            String url_ = "http://www.dietapp.example:8080/WorkOut/MWTServer";
            // The request body is written through the connection's output stream; getResponseCode
            // sends the request and waits for the reply.
            httpConn = (HttpConnection) Connector.open(url_);
            httpConn.setRequestMethod(HttpConnection.POST);
            os = httpConn.openDataOutputStream();
            TextBoxWriter.appendLine("Start writing...", get_WriteToFile());
            os.writeInt(2); // write the format version first
            //write total number of records
            os.writeInt(e.numRecords());
            // write the username
            os.writeUTF(readSetting(1));
            // write serving records to the outputstream
            while (e.hasPreviousElement()) {
                aRecord = new ServingRecord(e.previousRecord());
                os.writeUTF(aRecord.date); //recordDate
                os.writeUTF(aRecord.groupName); //group name
                os.writeUTF(aRecord.balance); //remaining balance
                os.writeUTF(aRecord.dailyGoal); //daily goal
                os.writeUTF(aRecord.servingsTaken); //servings taken
                os.writeUTF(aRecord.note); //note
                os.writeLong(aRecord.lastUpdated); //last updated
            }

            os.flush();
            //error checking after sending 
            int error = httpConn.getResponseCode();
            // Any status other than 200 goes to the generic catch, so the cutoff is not moved.
            if (error != HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " + error);
            }
            TextBoxWriter.appendLine("Upload Done!", get_WriteToFile());
            TextBoxWriter.appendLine("View your records at www.dietapp.example/fitness now.", get_WriteToFile());
            // The cutoff moves to now only after the server answers 200.
            saveSetting(4, Long.toString(System.currentTimeMillis()));
        } catch (SecurityException se) {
            TextBoxWriter.appendLine("No Network Access...", get_WriteToFile());
            return;
        } catch (Exception e1) {
            TextBoxWriter.appendLine("FAILED with" + e1.getClass() + ":" + e1.getMessage(), get_WriteToFile());
            return;
        } finally {
            // Runs on every exit path; the later closes are skipped if an earlier one throws.
            try {
                if (httpConn != null) {
                    httpConn.close();
                }
                if (os != null) {
                    os.close();
                }
                if (e != null) {
                    e.destroy();
                }
            } catch (Exception e2) {
                System.out.println(e2 + "... at http send");
            }
            // Start is removed whatever the outcome, so a retry needs a new visit, which rebuilds
            // the box.
            get_WriteToFile().removeCommand(get_startCommand());
        }
    }

    //read record's note
    private String restoreNote(int id) {
        // Returns the note stored in record id. On failure it returns the note of whatever record
        // noteRecord held from an earlier call.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("myServingLog", true);
            noteRecord = new ServingRecord(rs.getRecord(id));
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println(e + "at restoreNote... ");
        }
        // noteRecord is a field, so the last read record stays cached between calls.
        return noteRecord.note;
    }

    //save record's note
    private void saveNote(int id) throws Exception {
        // Rewrites record id with the note box text, keeping every other field. Store errors
        // propagate to commandAction, which prints them.
        RecordStore rs = RecordStore.openRecordStore("myServingLog", true);
        noteRecord = new ServingRecord(rs.getRecord(id));
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);
        try {

            os.writeUTF(noteRecord.recordId);
            os.writeUTF(noteRecord.date);
            os.writeUTF(noteRecord.groupName);
            os.writeUTF(noteRecord.balance);
            os.writeUTF(noteRecord.lastServing);
            os.writeUTF(noteRecord.dailyGoal);
            os.writeUTF(noteRecord.servingsTaken);
            os.writeUTF(get_Note().getString());
            os.writeLong(noteRecord.lastUpdated);

        } catch (IOException e) {
            System.out.println(e + " at write note outstream");
        }
        // The bytes written so far are stored even if a write above failed.
        byte[] data = baos.toByteArray();
        rs.setRecord(Integer.parseInt(noteRecord.recordId), data, 0, data.length);
        rs.closeRecordStore();

    }

    /**
     * Shows one day of the log from historyEnum. After it runs, historyDate holds the next day to
     * show and the cursor points at that day's first record.
     */
    private void displayHistory() {
        try {
            // The page is rebuilt from scratch: header row with the date, group rows, then one
            // note row.
            get_History().deleteAll();
            get_History().append(historyDate, null);
            String note;
            // Reads records while their date matches. Each match is inserted at row 1, and
            // recordIndex is updated so notes apply to this day.
            while (historyEnum.hasNextElement()) {
                record = new ServingRecord(historyEnum.nextRecord());
                if (record.date.equals(historyDate)) {
                    separator = "...";
                    get_History().insert(1, record.groupName + separator + record.balance, null);
                    recordIndex = Integer.parseInt(record.recordId);
                } else {
                    // The first record of another date ends the page. Stepping back once makes the
                    // next call read that record again as the start of the new day.
                    historyDate = record.date;
                    historyEnum.previousRecord();
                    break;
                }
            }

            // The note row reflects the last matched record's note; an empty note gives "<Add
            // Note>", which commandAction recognises by its prefix.
            if ((note = restoreNote(recordIndex)).equals("")) {
                get_History().append("<Add Note>", null);
            } else {
                get_History().append("Note: " + note, null);
            }
            get_History().setSelectedIndex(0, true);
        } catch (Exception e) {
            System.out.println(e + " at displayhistory...");
        }
    }
}
