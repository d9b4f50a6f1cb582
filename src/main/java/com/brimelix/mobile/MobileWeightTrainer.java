/*
 * A phone weight-training log built as one MIDlet whose commandAction receives the commands of its
 * screens, works out which screen raised each one, and moves the user between lazily built lists,
 * forms and text boxes. Each saved set becomes one record in the "myLog" record store; routines,
 * exercises, settings, the user name, a progress counter and the last sync time each live in their
 * own record stores. Logging runs from the routine list through the exercise route list to the
 * first-weight or log-entry screens, then to a rest countdown and back. Fields such as setNumber,
 * todayNoteIndex, pastWeights, roundCount and returnContext carry the state from one step to the
 * next. Saved workouts can be browsed, annotated and edited, and the sets logged since the last
 * sync can be uploaded over HTTP, written to a file or sent through a COM port, or replaced by a
 * download.
 */
package com.brimelix.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.io.CommConnection;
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
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Each list, form and text box built here is given this object as its CommandListener, so
 * commandAction tells screens apart by comparing the Displayable it receives with the fields that
 * hold them.
 */
public class MobileWeightTrainer extends MIDlet implements CommandListener {
    /**
     * Shared by the log entry form and the rest list, so the rest length can be changed from
     * either screen; choosing it opens a new rest-seconds box.
     */
    private Command timerCommand = new Command("Timer", Command.ITEM, 5);
    private Command goCommand = new Command("Go", Command.OK, 1);
    /**
     * Only the activation box built in showStartScreen carries this command; the box from
     * getKeyBox uses keyOkCommand, which commandAction handles in its keyBox branch.
     */
    private Command activateCommand = new Command("Activate", Command.OK, 1);

    private TextBox breakSecondsBox;
    private List mainList;
    private Command exitCommand;
    private List routineList;
    private TextBox renameRoutineBox;
    private List exerciseList;
    private Command backExerciseCommand;
    private Command backRoutineCommand;
    private List exerciseRouteList;
    private Command backRouteCommand;
    private Command saveEntryCommand;
    private Command cancelEntryCommand;
    private Alert savedAlert;
    private TextField repetitionsField;
    private Form logEntryForm;
    private TextField weightField;
    private List viewLogList;
    private Command cancelViewLogCommand;
    private List muscleGroupList;
    private Command backMuscleCommand;
    private Form welcomeForm;
    private StringItem welcomeItem;
    private Command welcomeOkCommand;
    private Ticker welcomeTicker;
    private Command renameOkCommand;
    private TextBox exerciseNameBox;
    private Alert doneAlert;
    private Command exerciseNameOkCommand;
    private Form eraseAllForm;
    private StringItem eraseAllItem;
    private Command eraseOkCommand;
    private Command eraseBackCommand;
    private Alert helpAlert;
    private List settingList;
    private Command settingBackCommand;
    private Command settingCommand;
    private Command editLastCommand;
    private TextBox keyBox;
    private Ticker keyTicker;
    private Command keyOkCommand;
    private Alert activatedAlert;
    private Command deleteItemCommand;
    private Command deleteAllCommand;
    private TextBox userNameBox;
    private Command userNameBackCommand;
    private Form deleteAllForm;
    private StringItem deleteAllItem;
    private Command deleteAllOkCommand;
    private Command deleteAllBackCommand;
    private List syncList;
    private Command syncCommand;
    private Command syncBackCommand;
    private Alert noUserNameAlert;
    private Command userNameOkCommand;
    private Alert userNameSavedAlert;
    private Form syncStatForm;
    private Command syncStatOkCommand;
    private TextBox detailsBox;
    private Command detailsOkCommand;
    private TextBox workoutFileBox;
    private Command startCommand;
    private Command workoutFileBackCommand;
    private Command resetSyncCommand;
    private Form resetSyncForm;
    private StringItem resetSyncItem;
    private Command resetOkCommand;
    private Command resetCancelCommand;
    private List previousWorkoutList;
    private Command previousBackCommand;
    private List todayWorkoutList;
    private Command todayBackCommand;
    private TextBox firstWeightBox;
    private TextBox repsBox;
    private Command firstWeightBackCommand;
    private Command repsBackCommand;
    private Command firstWeightOkCommand;
    private Command repsSaveCommand;
    private Command noteCommand;
    private Command deleteWorkoutCommand;
    private Form deleteWorkoutForm;
    private StringItem deleteWorkoutItem;
    private Command deleteWorkoutOkCommand;
    private Command deleteWorkoutBackCommand;
    private List historyList;
    private Command historyCancelCommand;
    private Form dataAccessForm;
    private StringItem dataAccessItem;
    private Command dataAccessExitCommand;
    private List progressList;
    private Command progressCancelCommand;
    private Command historyCommand;
    private TextBox noteBox;
    private Command noteOkCommand;
    private Command addRoutineCommand;
    private Command progressCommand;
    private Command previousHistoryCommand;
    private Command insertCommand;
    private Command deleteAllItemsCommand;
    private Command addNoteCommand;
    private TextBox workoutNoteBox;
    private Command workoutNoteOkCommand;
    private List journeyList;
    private Command journeyBackCommand;
    private Form editForm;
    private TextField editWeightField;
    private TextField editRepsField;
    private Command editSaveCommand;
    private Command editCancelCommand;
    private Form syncDateForm;
    private DateField syncDateField;
    private Command syncDateOkCommand;
    private Command setSyncDateCommand;
    private Command syncDateCancelCommand;
    private Command progressViewCommand;
    private TextBox downloadBox;
    private Command downloadBackCommand;
    private Command downloadStartCommand;

    /**
     * Hold the currentRoutine selected. All exercise to workout is under this
     * routine.
     */
    private Routine currentRoutine = null;

    /**
     * Exercise names of the current routine in display order, so element i matches row i of
     * exerciseRouteList and the placeholder rows follow the items; loadExerciseRoute replaces it
     * with the routine's stored items.
     */
    private Vector exerciseItems;

    /**
     * Holding different Routines.
     */
    private RoutineDB routineStore = null;

    /**
     * Holding the opened LogEntry (a pair of weight and reps of an exercise
     * activity) for current workout
     */
    private LogEntry currentEntry = null;

    /**
     * Cursor record while loadHistoryWeights walks historyEnum one set at a time.
     */
    private LogEntry historyEntry = null;
    /**
     * Last log record parsed by readNote, readWorkoutNote, saveNote or saveWorkoutNote; both
     * readers return their note from it.
     */
    private LogEntry noteEntry = null;

    /**
     * Holding workout logs.
     */
    private LogDB logStore = null;
    /**
     * Opened when a saved workout is opened or deleted from the main list; closed by Cancel on the
     * view log list or after a deletion.
     */
    private ViewLogDB viewLogStore = null;

    // number of the set being entered
    private int setNumber;
    /**
     * Name of the selected routine, written into every new set record and used as the name when
     * the routine is saved back after edits.
     */
    private String routineName;
    /**
     * Exercise chosen on the route list; it is the lookup key in loadPastWeight and the exercise
     * name stored in each new set record.
     */
    private String currentExercise;
    /**
     * Exercise name used as the key for the history, progress and journey screens, taken from row
     * 0 of the view log list or row 1 of the previous workout list.
     */
    private String selectedWorkout;
    /**
     * Reset to "Well Done!" on each save and replaced by the comparison with the previous workout;
     * shown by the saved alert and as the last row of a newly built rest list.
     */
    private String feedbackMessage = "Well Done!\n";

    // sets indexed by set number
    private Vector pastWeights;
    /**
     * Sets logged today for the current exercise, indexed by set number with slot 0 unused, or
     * null when none were logged today; loadFirstAndLastWeights reuses it for the workout block it
     * reads first.
     */
    private Vector todayWeights;
    /**
     * Weight of the same set in the previous workout as set by prepareLogEntry, or "" when there
     * is none; a save measures its weight gain against it.
     */
    private String lastWeight;
    private String lastReps;
    /**
     * Date of the workout shown on the history list, used as that list's title.
     */
    private String historyTitle;
    /**
     * Cursor over the records of the workout opened from the main list, read with previousRecord
     * and shared between the select handler and loadWorkoutDetails so each call continues where
     * the last one stopped.
     */
    private RecordEnumeration workoutEnum;
    /**
     * Cursor over every record of selectedWorkout; each loadHistoryWeights call takes one more
     * workout from it.
     */
    private RecordEnumeration historyEnum;

    /**
     * Exercise whose sets are being listed on the view log; after loadWorkoutDetails it names the
     * exercise of the record that was already read past that block.
     */
    private String lastExercise;
    private String selectedItem;

    /**
     * Text of the row picked on the rest list.
     */
    private String restSelection;
    /**
     * Tells the screens shared between flows (note box, edit form, history and progress lists)
     * where to return; the values used are "Log Entry", "View Log", "Timer", "Today Workout" and
     * "Previous Workout".
     */
    private String returnContext;

    // to handle exercise lists
    private MessageDB exerciseStore = null;
    /**
     * Muscle group picked on the muscle list; it selects which exercises are listed and is the
     * group a newly named exercise is filed under.
     */
    private String selectedMuscle;

    /**
     * Route list row where the next chosen exercise is inserted; the rename handler also uses it
     * to remember the routine list selection across a refresh.
     */
    private int insertIndex = 0;
    /**
     * Exercise list selection kept so it can be restored after the list is rebuilt with a newly
     * added exercise.
     */
    private int selectedExerciseIndex = 0;

    /**
     * Set by Edit Last Entry; the next save then overwrites the last log record instead of adding
     * one, and the flag is cleared.
     */
    private boolean editingLast = false;
    /**
     * Count of log records read by loadWorkoutSummary, including records merged into an existing
     * row.
     */
    private int entryCount;

    /**
     * The "lastSyncTime" store as opened by ensureSyncStore; record 1 holds the last sync time as
     * eight bytes, and each caller closes the store itself.
     */
    private RecordStore syncStore = null;
    /**
     * Milliseconds read from syncStore and passed to enumerateSince to pick the records to send.
     */
    private long lastSyncTime = -1L;

    /**
     * Set by uploadViaHttp so syncOnline can tell a finished upload from a failed one.
     */
    private boolean uploadSucceeded = false;

    /**
     * Whether today's workout row has already been added to the main list during this routine
     * session; cleared when a routine is picked and when all workouts are deleted.
     */
    private boolean progressWritten = false;

    /**
     * Cursor record while showProgressList walks progressEnum.
     */
    private LogEntry progressEntry = null;

    /**
     * Opened for the progress list and closed by its Cancel command.
     */
    private ProgressDB progressStore = null;
    private RecordEnumeration progressEnum;

    /**
     * Record id of the set-1 record of the exercise in focus; set notes are read from and written
     * into that record, and the save, load and history paths each reset it.
     */
    private int todayNoteIndex = 0;

    /**
     * Record id of the set picked for editing on the view log list, written by the edit form's
     * Save.
     */
    private int editIndex = 0;

    /**
     * Record id of set 1 of the previous workout, whose note is shown on the previous workout
     * list.
     */
    private int lastNoteIndex = 0;

    /**
     * Record id of the first record read from an opened workout; the workout note is stored in
     * that record.
     */
    private int workoutIndex = 0;

    /**
     * Progress count read at start-up; above 7, with no activation setting stored, the activation
     * box is shown before the main list.
     */
    private int activationLevel = 0;
    /**
     * Stored user name cut to at most 12 characters plus a trailing space and put in front of list
     * titles; "" when no name is stored.
     */
    private String userPrefix = "";

    /**
     * Highest set number the weight vectors can hold; they are sized maxRounds + 1 so that set n
     * sits at index n.
     */
    private int maxRounds = 10;

    /**
     * Number of sets a list shows, or, while logging, the set after which the flow returns to the
     * route list; it starts at 3 when nothing earlier decides otherwise.
     */
    private int roundCount;
    /**
     * Assigned only in the keyBox branch of commandAction; it decides whether Download asks for a
     * key and whether the setting list offers <Activate>.
     */
    private boolean activated = false;

    /**
     * Dates shown in the journey list.
     */
    private String firstDate = null;
    /**
     * Date shown next to firstDate in the journey header; both come from loadFirstAndLastWeights.
     */
    private String lastWorkoutDate = null;
    /**
     * Set to null when a rest ends, so the next rest gets a new list carrying the current feedback
     * message.
     */
    private List restList;

    /**
     * Control the timer
     */
    private Timer timer;

    /**
     * Rest countdown task
     */
    private TimerTask timerTask;
    /**
     * Screen shown when a rest ends, either the log entry form for the next set or the route list
     * after the last round; the countdown task also receives it.
     */
    private Screen returnScreen;

    /**
     * This is to call the home view.
     */
    private void showStartScreen(){
	// Builds the main list title from the stored user name and progress count; for example, with
	// nine progress steps stored the title is the name prefix followed by "( 9 )", and with no
	// count it is the prefix followed by "Main".
	try{
	    userPrefix = readUserName();
	    if (userPrefix.length()>0){
		// Names of up to 12 characters are kept whole; a longer name keeps its first 12, so a
		// 20-character name turns into 12 characters plus the separating space.
		if (userPrefix.length()<13)
		    userPrefix = userPrefix + " ";
		else  userPrefix = userPrefix.substring(0,12) + " ";
	    }
	    
	    String proVal;
	    proVal=readProgressCount();
	    if (proVal.length()>0){
	     	getMainList().setTitle(userPrefix + "( " + proVal + " )");
	     	// The same count decides below whether the activation box comes first.
	     	activationLevel=Integer.parseInt(proVal);
	    }
	    else
		    getMainList().setTitle(userPrefix + "Main");
	}
	catch (Exception e1){
	    // A failed read of the name or count leaves the default "Main" title and activationLevel
	    // at 0.
	    System.out.println(e1 + " at initialize...");
	}	
	// Only when more than 7 progress steps are stored and setting 2 is still empty does a new
	// activation box replace the main list; in every other case the main list is shown.
	if (activationLevel > 7){
	    // Setting 2 is the activation flag; activateCommand writes "1" there when the key matches.
	    if (readSetting(2).equals("")){
		// activate is off, thus request for activation key
		keyBox = new TextBox("Enter Activation Key",null,120,TextField.ANY);
		keyBox.addCommand(activateCommand);
		keyBox.setCommandListener(this);
		Ticker ticker = new Ticker("$0.99 only! Visit www.weightlog.example/fitness to purchase a key!");
		keyBox.setTicker(ticker);
		Display.getDisplay(this).setCurrent(keyBox);
	    } else
		Display.getDisplay(this).setCurrent(getMainList());
	} else 
	    Display.getDisplay(this).setCurrent(getMainList());
    }

    /**
     * Load last set of workout information for exercise previously selected
     */
    private void loadWorkoutSummary(){
	// Appends one main list row per run of consecutive log records with the same date and routine,
	// stopping at 7 rows; six records of "Tue Mar 05" under Routine 1 followed by records of "Mon
	// Mar 04" under Routine 2 give the rows "Mar 05 Tue Routine 1" and "Mar 04 Mon Routine 2".
	// Only neighbouring records merge, because each row is compared with the previous one alone.
	try{
	    int noOfItems = 0;
	    entryCount=0;
	    // The log store is opened on each call and closed again once the rows are built.
	    logStore = new LogDB("myLog");
	    RecordEnumeration enumeration;
	    enumeration = logStore.enumerateAll();
	    String prevItem="";
	    String curItem="";
	    // The limit of 7 counts rows, not records, so a long workout still gives one row.
	    while ((enumeration.hasNextElement()) && (noOfItems<7)){
		    currentEntry = new LogEntry(enumeration.nextRecord());
		    entryCount++;
		    curItem = formatWorkoutDate(currentEntry.getDate()) + " " + currentEntry.getRoutineName();
		    if (!prevItem.equals(curItem)){
			    getMainList().append(curItem,null);
			    prevItem=curItem;
			    noOfItems++;
		    }
	    }
	    // Row 0 is the new-workout placeholder, which sits in the list before this method runs.
	    getMainList().setSelectedIndex(0,true);
	    logStore.close();
	    enumeration.destroy();
	}
	catch (Exception e1)
	    {
		    System.out.println(e1 + "at getWorkoutSummary...");
	    }
    }
    
    /**
     * Moves the weekday of a getDateString date to the end: "Tue Mar 05" becomes "Mar 05 Tue". The
     * fixed widths of that format are what make substring(4) and substring(0,3) land on the right
     * parts.
     */
    private static String formatWorkoutDate(String inDate){
	return (inDate.substring(4) + " " + inDate.substring(0,3));
    }
    
    /**
     * Turns a main list row back into the stored date followed by the routine: "Mar 05 Tue Routine
     * 1" gives "Tue " + "Mar 05 " + "Routine 1", that is "Tue Mar 05 Routine 1", which is the
     * filter used to find that workout's records.
     */
    private static String reorderDateString(String inDate){
	return inDate.substring(7,11)+inDate.substring(0,7)+inDate.substring(11);
    }

    /**
     * Handles the timer and activation commands first, then branches on the screen that raised the
     * command; most branches end by choosing the next screen, and several leave returnContext or
     * returnScreen set so a later screen knows where to go back.
     */
    public void commandAction(Command command, Displayable s) {
	// The rest length box is prefilled with setting 1 and accepts at most 4 digits.
	if (command == timerCommand){
	    breakSecondsBox = new TextBox("Enter break in seconds",readSetting(1),4,TextField.NUMERIC);
	    breakSecondsBox.addCommand(goCommand);
	    breakSecondsBox.setCommandListener(this);
	    Ticker ticker = new Ticker("Enter 0 to remove timer. Set your vibration active on your phone general profile. Join our Facebook on http://www.weightlog.example/fitness!");
	    breakSecondsBox.setTicker(ticker);
	    Display.getDisplay(this).setCurrent(breakSecondsBox);
	} else if (command == goCommand) {
	    // An empty box is stored as "0", the value the save paths read as "no rest timer".
	    if (breakSecondsBox.getString().equals(""))
		    breakSecondsBox.setString("0");
	    saveSetting(1,breakSecondsBox.getString());
	    // Any running countdown is cancelled before a new one starts, so two timers never update
	    // the rest list at once.
	    if (timer != null){
		    timer.cancel();
		    timer = null;
		    timerTask.cancel();
	    }
	    // The new countdown starts at once, ticks every 1000 ms with the seconds just entered, and
	    // returns to whatever returnScreen already held.
	    timerTask = new ElapsedTimer(getRestList(), getDisplay(), returnScreen,breakSecondsBox.getString());
	    timer = new Timer();
	    timer.schedule(timerTask,0,1000);
	    getDisplay().setCurrent(getRestList());
	} else if (command == activateCommand){
	    // A key equal to the fixed key string writes "1" to setting 2, so later starts skip the
	    // activation box; any other text only clears the field.
	    if (keyBox.getString().equals("1247")){
		    saveSetting(2,"1");
		    getDisplay().setCurrent(getMainList());
	    } else 
		    keyBox.setString("");
	} else if (s == exerciseList) {
	    // Back returns to the muscle group list, the screen that led here.
	    if (command == backExerciseCommand) {
		getDisplay().setCurrent(getMuscleGroupList());
	    } else if (command == List.SELECT_COMMAND) {
		// The <Add New> row opens the box for naming a new exercise; any other row is inserted
		// into the routine.
		String selectedExercise = getExerciseList().getString(getExerciseList().getSelectedIndex());
		if (selectedExercise == "<Add New>"){
		    getDisplay().setCurrent(getExerciseNameBox());
		} else {
		    // A routine with no stored items has no vector yet, so the first insert creates one.
		    if (exerciseItems == null) {
			exerciseItems = new Vector();
		    }
		    String item = getExerciseList().getString(getExerciseList().getSelectedIndex());
		    // The same index goes into the vector and into the route list, which keeps item i and
		    // row i matched.
		    exerciseItems.insertElementAt(item, insertIndex);
		    // The routine is saved right away with its item count equal to the new vector size.
		    currentRoutine.set(currentRoutine.getId(), routineName,exerciseItems.size(), exerciseItems);
		    routineStore.updateRoutine(currentRoutine);
		    getExerciseRouteList().insert(insertIndex, selectedExercise, null);
		    getExerciseRouteList().setSelectedIndex(insertIndex, true);
		    getDisplay().setCurrent(getExerciseRouteList());
		}
	   }
	} else if (s == routineList) {
	    if (command == backRoutineCommand) {
		try{
		    // The log store was opened when the new-workout row was chosen; an exception here, for
		    // example on a store that was never opened, is only printed.
		    logStore.close();
		}
		catch (Exception e1){
		    System.out.println(e1+"at RoutineList back");
		}
		getDisplay().setCurrent(getMainList());
	    } else if (command == List.SELECT_COMMAND) {
		String selectedRoutine = getRoutineList().getString(getRoutineList().getSelectedIndex());
		// Picking "No Routine" clears its stored items every time, so that routine always starts
		// out empty.
		if (selectedRoutine.equals("No Routine")){
		    try {
			// The enumeration is walked to its end, so currentRoutine holds the last record walked
			// before its items are cleared.
			RecordEnumeration enumeration = routineStore.enumerateByName(selectedRoutine);
			while (enumeration.hasPreviousElement()) {
			    currentRoutine = new Routine(enumeration.previousRecord());
			}
		    } catch (Exception exc) {
		    }
		    currentRoutine.set(currentRoutine.getId(), selectedRoutine, 0, null);
		    routineStore.updateRoutine(currentRoutine);
		}
		// Cleared so that the first set saved under this routine adds a main list row again.
		progressWritten = false;
		refreshExerciseRoute();
		getDisplay().setCurrent(getExerciseRouteList());
	    } else if (command == addRoutineCommand){
		// The new routine takes the next id and is named after it, so with a next id of 5 it
		// becomes "Routine 5".
		routineStore = new RoutineDB("myRoutine");
		currentRoutine = new Routine();        
		currentRoutine.set(routineStore.nextId(), "Routine " + Integer.toString(routineStore.nextId()), 0, null);
		routineStore.addRoutine(currentRoutine);
		try {
		    routineStore.closeAndDeleteIfEmpty();
		} catch (Exception exc) { }
		// Setting the list to null makes getRoutineList rebuild it from the store, new routine
		// included.
		routineList = null;
		getDisplay().setCurrent(getRoutineList());
	    } else if (command == settingCommand) {
		getDisplay().setCurrent(getSettingList());
	    }
	} else if (s == mainList) {
	    if (command == exitCommand) {
		exitApp();
	    } else if (command == List.SELECT_COMMAND) {
		// Row 0 starts a new workout; any other row is a saved workout to view.
		switch (getMainList().getSelectedIndex()) {
		case 0:getDisplay().setCurrent(getRoutineList());
		    logStore = new LogDB("myLog");
		    break;
		default: viewLogStore = new ViewLogDB("myLog");
			    try {
				// The row text is turned back into the stored date and routine to filter that
				// workout's records.
				workoutEnum = viewLogStore.enumerateByFilter(reorderDateString(getMainList().getString(getMainList().getSelectedIndex())));
				// The first record read fixes the first exercise to list and, through its entry
				// id, workoutIndex, the record that carries the workout note; with no records the
				// screen stays as it is.
				if (workoutEnum.hasPreviousElement()) {
				    currentEntry = new LogEntry(workoutEnum.previousRecord());
				    lastExercise = currentEntry.getExerciseName();
				    workoutIndex = Integer.parseInt(currentEntry.getEntryId());
				    loadWorkoutDetails();
				} else
				    return;
				getDisplay().setCurrent(getViewLogList());
			    } catch (Exception e1) {
				System.out.println(e1);
			    }
			    break;
		}
	    } else if (command == deleteAllCommand){
		getDisplay().setCurrent(getDeleteAllForm());
	    } else if (command == syncCommand){
		getDisplay().setCurrent(getSyncList());
	    } else if (command == deleteWorkoutCommand){
		getDisplay().setCurrent(getDeleteWorkoutForm());
	    }
	} else if (s == exerciseRouteList) {
	    if (command == backRouteCommand) {
		getDisplay().setCurrent(getRoutineList());
	    } else if (command == List.SELECT_COMMAND) {
		// The placeholder rows at the end lead to editing screens; any other row is an exercise to
		// log.
		selectedItem = getExerciseRouteList().getString(getExerciseRouteList().getSelectedIndex());
		if (selectedItem == "<Add Item>"){
		    insertIndex = getExerciseRouteList().getSelectedIndex();
		    getDisplay().setCurrent(getMuscleGroupList());
		} else if (selectedItem == "<Rename>"){
		    getDisplay().setCurrent(getRenameBox());
		} else if (selectedItem == "<Clear>"){
		    getDisplay().setCurrent(getEraseAllForm());
		} else {
		    // After loading today's and the previous sets of the exercise, the first-weight box
		    // opens when there are none, today's list when sets were logged today, and the
		    // previous workout list otherwise.
		    currentExercise = getExerciseRouteList().getString(getExerciseRouteList().getSelectedIndex());
		    getLogEntryForm().setTitle(currentExercise);
		    loadPastWeight();
		    if (pastWeights==null && todayWeights==null){
			    getDisplay().setCurrent(getFirstWeightBox());
		    }
		    else{
			    if (todayWeights!=null){
				    showTodayWorkout();
				    getDisplay().setCurrent(getTodayWorkoutList());
			    }
			    else{
				    showPreviousWorkout();
				    getDisplay().setCurrent(getPreviousWorkoutList());
			    }
		    }
		}
	    } else if (command == deleteItemCommand && exerciseItems != null
		    && getExerciseRouteList().getSelectedIndex() < exerciseItems.size()){
		// only an item row: the <Add Item> and <Rename> rows below the items stay
		exerciseItems.removeElementAt(getExerciseRouteList().getSelectedIndex());
		// The routine is saved with the shortened vector before the row leaves the list.
		currentRoutine.set(currentRoutine.getId(), routineName,
		exerciseItems.size(), exerciseItems);
		routineStore.updateRoutine(currentRoutine);
		getExerciseRouteList().delete(getExerciseRouteList().getSelectedIndex());
	    } else if (command == deleteAllItemsCommand){
		getDisplay().setCurrent(getEraseAllForm());
	    } else if (command == insertCommand){
		// The new exercise is inserted at the selected row, above the exercise that was there.
		insertIndex = getExerciseRouteList().getSelectedIndex();
		getDisplay().setCurrent(getMuscleGroupList());
	    }
	} else if (s == logEntryForm) {
	    if (command == saveEntryCommand) {
		// Repetitions are required; the weight may be empty and then counts as 0 in the
		// comparisons below.
		if (!getRepetitionsField().getString().equals("")) {
		    currentEntry = new LogEntry();
		    String entryId;
		    // editing the last entry overwrites the last record
		    if (editingLast)
			entryId = Integer.toString(logStore.nextId() - 1);
		    else
			entryId = Integer.toString(logStore.nextId());
		    // When set 1 is saved, the id this save is about to take becomes todayNoteIndex, so
		    // the exercise's set note lives in its set-1 record.
		    if (setNumber == 1)
			todayNoteIndex = logStore.nextId();
		    // The date in getDateString form groups the sets of a workout; the millisecond time is
		    // what the sync code filters on.
		    Calendar calendar = Calendar.getInstance();
		    String todayDate = getDateString(calendar);
		    String setText = Integer.toString(setNumber);
		    String weight = getWeightField().getString();
		    String reps = getRepetitionsField().getString();
		    long time = calendar.getTime().getTime();
		    // The weight gain is measured against the same set of the previous workout; with a
		    // last weight of 60 and 62.5 entered it is 2.5, and with either value empty it is 0.
		    float weightGain;
		    if (!lastWeight.equals("") && !weight.equals(""))
			weightGain = Float.parseFloat(weight) - Float.parseFloat(lastWeight);
		    else
			weightGain = 0.0F;
		    int repsGain;
		    // The rep gain is 0 when the previous workout had no such set; with 8 reps last time
		    // and 10 now it is 2.
		    if (lastReps.equals(""))
			repsGain = 0;
		    else
			repsGain = Integer.parseInt(reps) - Integer.parseInt(lastReps);
		    // The progress text is appended to the set line wherever sets are listed; 65 after 60
		    // and 10 after 8 reps give " (+5) (+2r)".
		    String progress = "";
		    // Each positive gain adds one to the stored progress count, so a set that beats both
		    // weight and reps adds two.
		    if (weightGain > 0.0F) {
			incrementProgress();
			String gainText = Float.toString(weightGain);
			// Float.toString gives "5.0" for a whole gain, which is cut to "5"; a gain such as
			// "2.5" is kept.
			int index = gainText.indexOf(".0");
			if (index > -1)
			    gainText = gainText.substring(0, index);
			progress = " (+" + gainText + ")";
		    }
		    if (repsGain > 0) {
			incrementProgress();
			progress = progress + " (+" + Integer.toString(repsGain) + "r)";
		    }
		    // The values follow the stored record layout; the note and workout note start empty
		    // and are filled later through the note boxes.
		    currentEntry.set(entryId, todayDate, currentExercise, setText, weight, reps, "", routineName, time, progress, "");
		    // Finishing an edit puts Edit Last Entry back on the form, having been removed when
		    // the edit began, and overwrites the last record.
		    if (editingLast) {
			editingLast = false;
			logEntryForm.addCommand(getEditLastCommand());
			logStore.updateEntry(currentEntry);
		    } else
			logStore.addEntry(currentEntry);
		    // compare against the same set of the previous workout
		    feedbackMessage = "Well Done!\n";
		    // Against the same set of the previous workout: equal weight and reps give "Very
		    // Good!", more of both "Excellent Progress!", more of either "Solid Improvement!", and
		    // anything else keeps "Well Done!". For example 60 x 8 last time and 60 x 10 now gives
		    // "Solid Improvement!".
		    WeightSet previous;
		    if (pastWeights != null && setNumber < pastWeights.size() && (previous = (WeightSet) pastWeights.elementAt(setNumber)) != null) {
			float previousWeight = 0.0F;
			if (previous.getWeight().compareTo("") != 0)
			    previousWeight = Float.parseFloat(previous.getWeight());
			int previousReps = Integer.parseInt(previous.getReps());
			float newWeight = 0.0F;
			if (getWeightField().getString().compareTo("") != 0)
			    newWeight = Float.parseFloat(getWeightField().getString());
			int newReps = Integer.parseInt(getRepetitionsField().getString());
			if (newWeight == previousWeight && newReps == previousReps)
			    feedbackMessage = "Very Good!\n";
			else if (newWeight > previousWeight && newReps > previousReps)
			    feedbackMessage = "Excellent Progress!\n";
			else if (newWeight > previousWeight || newReps > previousReps)
			    feedbackMessage = "Solid Improvement!\n";
		    }
		    // The first save of a routine session inserts today's workout as row 1 under the
		    // placeholder, unless row 1 already shows it; each inserted row also adds one to the
		    // progress count. With only the placeholder present, no row is added on this path.
		    if (!progressWritten) {
			String mainItem = formatWorkoutDate(todayDate) + " " + routineName;
			String firstItem = getMainList().size() > 1 ? getMainList().getString(1) : "";
			if (getMainList().size() > 1 && !mainItem.equals(firstItem)) {
			    incrementProgress();
			    getMainList().insert(1, mainItem, null);
			}
			progressWritten = true;
		    }
		    // setNumber moves to the next set; when the set just saved equals roundCount the rest
		    // ends on the route list, otherwise the form is refilled for the next set.
		    setNumber++;
		    if (setNumber - 1 == roundCount)
			returnScreen = getExerciseRouteList();
		    else {
			prepareLogEntry();
			returnScreen = getLogEntryForm();
		    }
		    // A rest setting of "0" skips the countdown: a short alert shows the feedback and then
		    // the return screen.
		    if (readSetting(1).equals("0")) {
			getDisplay().setCurrent(getSavedAlert(), returnScreen);
			return;
		    }
		    // The countdown uses the stored seconds, and the title names the round just saved, so
		    // after set 2 it reads "Rest for Round 2".
		    timerTask = new ElapsedTimer(getRestList(), getDisplay(), returnScreen, readSetting(1));
		    getRestList().setTitle("Rest for Round " + Integer.toString(setNumber - 1));
		    timer = new Timer();
		    timer.schedule(timerTask, 0L, 1000L);
		    getDisplay().setCurrent(getRestList());
		    return;
		}
		// Without repetitions nothing is saved and the help alert returns to the form.
		getDisplay().setCurrent(getHelpAlert(), getLogEntryForm());
	    } else if (command == cancelEntryCommand) {
		getDisplay().setCurrent(getExerciseRouteList());
	    } else if (command != null) {
		if (command == editLastCommand) {
		    // Works only once a set has been saved in this run: it steps back one set, fills the
		    // fields from the last record and hides the command until the next save, so only one
		    // edit can be pending.
		    if (setNumber > 1) {
			setNumber--;
			prepareLogEntry();
			currentEntry = logStore.lastEntry();
			getWeightField().setString(currentEntry.getWeight());
			getRepetitionsField().setString(currentEntry.getReps());
			logEntryForm.removeCommand(getEditLastCommand());
			editingLast = true;
		    }
		} else if (command == noteCommand) {
		    // The set note is read from and saved to the set-1 record of the current exercise.
		    returnContext = "Log Entry";
		    getNoteBox().setString(readNote(todayNoteIndex));
		    getDisplay().setCurrent(getNoteBox());
		}
	    }
	} else if (s == viewLogList) {
	    // Setting the list to null after closing the store and cursor means the next workout view
	    // gets a new list with all its commands, which the workout-note view removes.
	    if (command == cancelViewLogCommand) {
		try {
		    viewLogStore.close();
		    workoutEnum.destroy();
		} catch (Exception e1) {
		    System.out.println(e1);
		    e1.printStackTrace();
		}
		viewLogList = null;
		getDisplay().setCurrent(getMainList());
	    } else if (command == List.SELECT_COMMAND) {
		// Row 0 moves through the opened workout: next exercise while records remain, then the
		// workout note view.
		if (getViewLogList().getSelectedIndex() == 0) {
		    // the first set of the next exercise may be read already
		    if (workoutEnum.hasPreviousElement() || getViewLogList().size() > 1 && !lastExercise.equals(getViewLogList().getString(0))) {
			loadWorkoutDetails();
			getDisplay().setCurrent(getViewLogList());
			return;
		    }
		    // The workout note placeholder opens an empty note box; a shown note opens the box
		    // with the stored text.
		    if (getViewLogList().getString(0).equals("<Workout Note>")) {
			getWorkoutNoteBox().setString("");
			getDisplay().setCurrent(getWorkoutNoteBox());
			return;
		    }
		    if (getViewLogList().getString(0).startsWith("Note:")) {
			getWorkoutNoteBox().setString(readWorkoutNote(workoutIndex));
			getDisplay().setCurrent(getWorkoutNoteBox());
			return;
		    }
		    // After the last exercise, History and Note are removed because both act on one
		    // exercise, and the list switches to the workout note.
		    viewLogList.removeCommand(getHistoryCommand());
		    viewLogList.removeCommand(getAddNoteCommand());
		    showWorkoutNote();
		    getDisplay().setCurrent(getViewLogList());
		    return;
		}
		// The "<Add " row starts a new set note and a "Note:" row edits the stored one; both are
		// saved into the todayNoteIndex record.
		if (getViewLogList().getString(getViewLogList().getSelectedIndex()).substring(0, 5).equals("<Add ")) {
		    returnContext = "View Log";
		    getNoteBox().setString("");
		    getDisplay().setCurrent(getNoteBox());
		    return;
		}
		if (getViewLogList().getString(getViewLogList().getSelectedIndex()).substring(0, 5).equals("Note:")) {
		    returnContext = "View Log";
		    getNoteBox().setString(readNote(todayNoteIndex));
		    getDisplay().setCurrent(getNoteBox());
		    return;
		}
		returnContext = "View Log";
		// Row 1 is set 1, whose record id is todayNoteIndex, so with todayNoteIndex 40 the set on
		// row 3 is record 42; this depends on one exercise's sets having consecutive record ids.
		editIndex = todayNoteIndex + getViewLogList().getSelectedIndex() - 1;
		// line format is "<weight> x <reps> reps"
		String line = getViewLogList().getString(getViewLogList().getSelectedIndex());
		// For "60 x 10 reps (+2r)" the first 'x' is at 3 and the first 'r' at 8, giving weight
		// "60" from 0 to 2 and reps "10" from 5 to 7.
		int xIndex = line.indexOf('x');
		int rIndex = line.indexOf('r');
		getEditWeightField().setString(line.substring(0, xIndex - 1));
		getEditRepsField().setString(line.substring(xIndex + 2, rIndex - 1));
		getDisplay().setCurrent(getEditForm());
	    } else if (command == historyCommand) {
		// Row 0 of the view log holds the exercise name, which is the key for its history.
		selectedWorkout = getViewLogList().getString(0);
		try {
		    logStore = new LogDB("myLog");
		    historyEnum = logStore.enumerateByKey(selectedWorkout);
		} catch (Exception e1) {
		    System.out.println(e1 + " at <history>");
		}
		returnContext = "View Log";
		// The first call fills pastWeights with the first workout from historyEnum; each further
		// command on the history list takes the next one.
		loadHistoryWeights();
		showHistoryList();
		getDisplay().setCurrent(getHistoryList());
	    } else if (command == addNoteCommand) {
		returnContext = "View Log";
		getNoteBox().setString(readNote(todayNoteIndex));
		getDisplay().setCurrent(getNoteBox());
	    } else if (command == progressViewCommand) {
		selectedWorkout = getViewLogList().getString(0);
		// Reads the two end workouts of the exercise so the journey list can set them side by
		// side.
		loadFirstAndLastWeights();
		showJourney();
		getDisplay().setCurrent(getJourneyList());
	    }
	} else if (s == muscleGroupList) {
	    if (command == backMuscleCommand) {
		getDisplay().setCurrent(getExerciseRouteList());
	    } else if (command == List.SELECT_COMMAND) {
		refreshExerciseList();
		getDisplay().setCurrent(getExerciseList());
	    }
	} else if (s == restList) {
	    // A null command on the rest list ends the rest the same way as <Continue>: the timer
	    // stops and the rest list is dropped.
	    if (command == null) {
		timer.cancel();
		timer = null;
		restList = null;
		getDisplay().setCurrent(returnScreen);
	    } else if (command == List.SELECT_COMMAND) {
		restSelection = getRestList().getString(getRestList().getSelectedIndex());
		if (restSelection == "<Continue>") {
		    timer.cancel();
		    timer = null;
		    restList = null;
		    getDisplay().setCurrent(returnScreen);
		} else if (restSelection == "<Add Note>") {
		    // With "Timer" as context, saving the note goes back to the rest list, which keeps
		    // counting.
		    returnContext = "Timer";
		    getNoteBox().setString(readNote(todayNoteIndex));
		    getDisplay().setCurrent(getNoteBox());
		}
	    }
	} else if (s == null) {
	    if (command == null) {
		exitApp();
	    }
	} else if (s == welcomeForm) {
	    if (command == welcomeOkCommand) {
		getDisplay().setCurrent(getMainList());
	    }
	} else if (s == renameRoutineBox) {
	    if (command == renameOkCommand) {
		// insertIndex is reused to keep the routine list selection, which is restored after the
		// list is rebuilt.
		insertIndex = getRoutineList().getSelectedIndex();
		// An empty name keeps the old one; otherwise the routine is saved with its current items
		// under the new name and the list is rebuilt.
		if (getRenameBox().getString().compareTo("") != 0) {
		    routineName = getRenameBox().getString();
		    currentRoutine.set(currentRoutine.getId(), routineName, exerciseItems.size(), exerciseItems);
		    routineStore.updateRoutine(currentRoutine);
		    refreshRoutineList();
		}
		getDisplay().setCurrent(getDoneAlert(), getRoutineList());
		routineList.setSelectedIndex(insertIndex, true);
	    }
	} else if (s == exerciseNameBox) {
	    if (command == exerciseNameOkCommand) {
		// The selection is kept because refreshExerciseList rebuilds the list.
		selectedExerciseIndex = getExerciseList().getSelectedIndex();
		String newExercise = getExerciseNameBox().getString();
		if (newExercise.compareTo("") != 0) {
		    // The new exercise is filed under the selected muscle group in the exercise store, so
		    // it shows up when the list is rebuilt.
		    MessageDB newExerciseStore = new MessageDB("myExercise");
		    newExerciseStore.addMessage(selectedMuscle, newExercise);
		}
		refreshExerciseList();
		getDisplay().setCurrent(getDoneAlert(), getExerciseList());
		exerciseList.setSelectedIndex(selectedExerciseIndex, true);
	    }
	} else if (s == eraseAllForm) {
	    if (command == eraseOkCommand) {
		// The routine is saved with no items, and the list is reduced to its two placeholder rows.
		currentRoutine.set(currentRoutine.getId(), routineName, 0, null);
		routineStore.updateRoutine(currentRoutine);
		exerciseItems.removeAllElements();
		getExerciseRouteList().deleteAll();
		getExerciseRouteList().append("<Add Item>", null);
		getExerciseRouteList().append("<Rename>", null);
		getDisplay().setCurrent(getDoneAlert(), getExerciseRouteList());
	    } else if (command == eraseBackCommand) {
		getDisplay().setCurrent(getExerciseRouteList());
	    }
	} else if (s == settingList) {
	    if (command == settingBackCommand) {
		getDisplay().setCurrent(getRoutineList());
	    } else if (command == List.SELECT_COMMAND) {
		String selectedSetting = getSettingList().getString(getSettingList().getSelectedIndex());
		// Deleting the log store removes every saved set; the main list keeps only its placeholder
		// row.
		if (selectedSetting == "<Delete all workouts>"){
		    try {
			logStore.close();
			RecordStore.deleteRecordStore("myLog");
		    } catch (Exception exp) {
			System.out.println(exp);
		    }
		    getMainList().deleteAll();
		    getMainList().append("<New Workout>", null);
		    getDisplay().setCurrent(getDoneAlert(), getMainList());
		} else if (selectedSetting == "<Activate>"){
		    getDisplay().setCurrent(getKeyBox());
		}
	    }
	} else if (s==keyBox) {
	    if (command==keyOkCommand){
		String keyVal = getKeyBox().getString();
		try{
		    // A key equal to the fixed key string creates the "myActivate" store and sets
		    // activated; any failure leaves activated false and the box stays on screen.
		    if (keyVal.equals("1247")){
			RecordStore actStore = RecordStore.openRecordStore("myActivate",true);
			actStore.closeRecordStore(); 
			activated = true;
		    }
		}
		catch (Exception e1){
			System.out.println(e1);
			activated = false;
		}
		if (activated)
			getDisplay().setCurrent(getActivatedAlert(),getRoutineList());
	    }
	} else if (s==userNameBox){
	    if (command == userNameBackCommand)
		getDisplay().setCurrent(getMainList());
	    else if (command==userNameOkCommand){
		// update the RMS
		if (getUserNameBox().getString().compareTo("") != 0) {
		    // insert or update the record
		    try {
                		RecordStore rmsUserName = RecordStore.openRecordStore("username", true);
                		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
                		DataOutputStream outputStream = new DataOutputStream(bOutputStream);
                		outputStream.writeUTF(getUserNameBox().getString());
                		byte[] rec = bOutputStream.toByteArray();
         		// The first name saved is added as a new record, id 1 in a new store, and later
         		// names overwrite record 1, the record loadUserName and readUserName read.
         		if (rmsUserName.getNumRecords() == 0) {
         		    rmsUserName.addRecord(rec, 0, rec.length);
         		} else {
         		    rmsUserName.setRecord(1, rec, 0, rec.length);
				}
         		outputStream.close();
         		bOutputStream.close();
         		rmsUserName.closeRecordStore();
        		} catch (Exception exp) {
        		}
		    getDisplay().setCurrent(getUserNameSavedAlert(),getSyncList());
		}
		else
		    getDisplay().setCurrent(getSyncList());
	    }
	} else if (s==deleteAllForm){
	    if (command==deleteAllBackCommand)
		getDisplay().setCurrent(getMainList());
	    else if (command==deleteAllOkCommand){
		// Removes the log, the progress count and the sync time, so the next sync starts from time
		// 0; progressWritten is cleared so today's row can be added again.
		try {
		    RecordStore.deleteRecordStore("myLog");
		    RecordStore.deleteRecordStore("progress");
		    RecordStore.deleteRecordStore("lastSyncTime");
		    progressWritten = false;
		} catch (Exception exp) {
		    System.out.println(exp + " at delete all workout");
		}
		getMainList().deleteAll();
		getMainList().append("<New Workout>", null);
		getDisplay().setCurrent(getDoneAlert(), getMainList());
	    }
	} else if (s==syncList){
	    if (command==List.SELECT_COMMAND){
		// Rows: 0 file export, 1 network upload, 2 user name, 3 download, 4 COM port; every sync
		// path except the COM port asks for a user name first.
		switch (getSyncList().getSelectedIndex()){
		case 0:
		    try{
			// loadUserName copies the stored name into the name box, whose text is then tested for
			// being empty.
			loadUserName();
		    } catch (Exception exp){
		    }
		    if (getUserNameBox().getString().compareTo("")==0){
			getDisplay().setCurrent(getNoUserNameAlert(),getUserNameBox());
		    }
		    else
			getDisplay().setCurrent(getWorkoutFileBox());
		    break;
		case 1:
		    try{
			loadUserName();
		    } catch (Exception exp){
		    }
		    if (getUserNameBox().getString().compareTo("")==0){
			getDisplay().setCurrent(getNoUserNameAlert(),getUserNameBox());
		    }
		    else
			syncOnline();
		    break;
		case 2:
		    try{
			loadUserName();
		    } catch (Exception exp){
		    }
		    getDisplay().setCurrent(getUserNameBox());
		    break;
		// Download also requires the activated flag; without it the key box opens instead.
		case 3:
		    try{
			loadUserName();
		    } catch (Exception exp){
		    }
		    if (getUserNameBox().getString().compareTo("")==0){
			getDisplay().setCurrent(getNoUserNameAlert(),getUserNameBox());
		    }
		    else
			if (!activated)
			    getDisplay().setCurrent(getKeyBox());
			else 
			    getDisplay().setCurrent(getDownloadBox());
		    break;
		case 4:
		    // The details box is shown first so the progress lines written by syncViaComm appear
		    // in it.
		    getDisplay().setCurrent(getDetailsBox());
		    syncViaComm();
		    break;
		default:
		    break;
	    	}
	    }
	    else if (command==syncBackCommand)
		getDisplay().setCurrent(getMainList());
	    else if (command==resetSyncCommand)
		getDisplay().setCurrent(getResetSyncForm());
	    else if (command==setSyncDateCommand){
		// The sync store stays open while the date form is shown; the form's Ok and Cancel
		// branches close it.
		ensureSyncStore();
		try{
		    lastSyncTime = bytesToLong(syncStore.getRecord(1));
		} catch (Exception e1){
		    System.out.println(e1+"... error at lastsynctime");
		}
		// A new or reset store holds 0, so the date field then shows the start of the millisecond
		// epoch.
		Date useDate = new Date(lastSyncTime);
		getSyncDateField().setDate(useDate);
		getDisplay().setCurrent(getSyncDateForm());
	    }
	} else if (s==syncStatForm){
	    if (command==syncStatOkCommand){
		getDisplay().setCurrent(getMainList());
	    }
	} else if (s==detailsBox){
	    if (command == detailsOkCommand)
		getDisplay().setCurrent(getSyncList());
	} else if (s==null){
	    if (command==null){
		getDisplay().setCurrent(getDetailsBox());
		syncViaComm();
	    }
	    else if (command == null){
		getDisplay().setCurrent(getSyncList());
	    }
	} else if (s==workoutFileBox){
	    if (command==startCommand){
		exportWorkoutFile();
	    }
	    else if (command == workoutFileBackCommand){
		getDisplay().setCurrent(getMainList());
		// Setting the box to null gives the next export an empty text and a Start command again,
		// since a run removes Start.
		workoutFileBox = null;
	    }
	} else if (s==resetSyncForm){
	    if (command == resetOkCommand){
		try{
			// Deleting the store makes ensureSyncStore store 0 on its next call, so the next sync
			// sends every record.
			RecordStore.deleteRecordStore("lastSyncTime");
		}
		catch (Exception e1){
		}
		getDisplay().setCurrent(getDoneAlert(),getSyncList());
	    }
	    else if (command == resetCancelCommand)
		getDisplay().setCurrent(getSyncList());
	} else if (s==previousWorkoutList){
	    if (command==previousBackCommand){
		getDisplay().setCurrent(getExerciseRouteList());
	    }
	    else if (command==List.SELECT_COMMAND){
		// Row 0 starts logging the next set; the other rows only display the previous workout.
		switch (getPreviousWorkoutList().getSelectedIndex()){
		case 0:
		    // create the form for log entry
		    prepareLogEntry();
		    returnScreen = getLogEntryForm();
		    getDisplay().setCurrent(getLogEntryForm());
		    break;
		default:
		    break;
		}
	    }
	    else if (command==progressCommand){
		// Row 1 of the previous workout list holds the exercise name, which keys the progress
		// records.
		selectedWorkout = getPreviousWorkoutList().getString(1);
		try{
		    progressStore = new ProgressDB("myLog");
		    progressEnum = progressStore.enumerateByKey(selectedWorkout);
		}
		catch (Exception e1){
		    System.out.println(e1+" at entering <Progress> from previous workout");
		}
		returnContext= "Previous Workout";
		showProgressList();
		getDisplay().setCurrent(getProgressList());
	    }
	    else if (command==previousHistoryCommand){
		selectedWorkout = getPreviousWorkoutList().getString(1);
		try{
		    logStore = new LogDB("myLog");
		    historyEnum = logStore.enumerateByKey(selectedWorkout);
		}
		catch (Exception e1){System.out.println(e1+" at <history>");
		}
		returnContext= "Previous Workout";
		loadHistoryWeights();
		showHistoryList();
		getDisplay().setCurrent(getHistoryList());
	    }
	} else if (s==todayWorkoutList){
	    if (command==List.SELECT_COMMAND){
		// Rows: 0 adds a set, 1 is either the <Add Note> row or the exercise name, and later rows
		// are sets or the note; row 1 opens the note box in both cases.
		switch (getTodayWorkoutList().getSelectedIndex()){
		case 0: 
		    // create the form for log entry
		    prepareLogEntry();
		    returnScreen = getLogEntryForm();
		    getDisplay().setCurrent(getLogEntryForm());
		    break;
		case 1: returnContext= "Today Workout";
		    getNoteBox().setString(readNote(todayNoteIndex));
		    getDisplay().setCurrent(getNoteBox());
		    break;
		// Of the remaining rows only the "Note:" row reacts.
		default :if (getTodayWorkoutList().getString(getTodayWorkoutList().getSelectedIndex()).substring(0,5).equals("Note:")){
			    returnContext= "Today Workout";
			    getNoteBox().setString(readNote(todayNoteIndex));
			    getDisplay().setCurrent(getNoteBox());
			}
 			break;
		}			
	    } 
	    else if (command==todayBackCommand){
			getDisplay().setCurrent(getExerciseRouteList());
	    }
	} else if (s==repsBox){
	    if (command==repsBackCommand){
		getDisplay().setCurrent(getFirstWeightBox());
	    }
	    else if (command==repsSaveCommand){
		if (!getRepsBox().getString().equals("")){
		    currentEntry = new LogEntry();
		    // This path saves set 1 of the exercise for today, so its record id becomes
		    // todayNoteIndex as well.
		    String todayEntryId = Integer.toString(logStore.nextId());
		    todayNoteIndex = logStore.nextId();
		    Calendar calendar = Calendar.getInstance();
		    String todayDate = getDateString(calendar);
		    String setText = Integer.toString(1);
		    String weight = getFirstWeightBox().getString();
		    String reps = getRepsBox().getString();
		    long time = calendar.getTime().getTime();
		    currentEntry.set(todayEntryId,todayDate,currentExercise,setText,weight,reps,"",routineName,time,"","");
		    logStore.addEntry(currentEntry);
		    if (!progressWritten){
			String mainItem = formatWorkoutDate(todayDate) + " " + routineName;
			// When the main list holds only its placeholder, the row is inserted without
			// comparing; otherwise it is inserted only if row 1 shows a different workout, and
			// then the progress count goes up by one.
			if (getMainList().size() > 1){
			    if (!mainItem.equals(getMainList().getString(1))){
				incrementProgress();
				getMainList().insert(1, mainItem, null);
			    }
			}
			else
			    getMainList().insert(1, mainItem, null);
			progressWritten = true;
		    }
		    // Set 1 is saved, so logging continues at set 2; the form starts with set 1's values,
		    // which prepareLogEntry replaces with the previous workout's set 2 when there is one.
		    setNumber = 2;
		    getWeightField().setString(weight);
		    getRepetitionsField().setString(reps);
		    prepareLogEntry();
		    if (readSetting(1).equals("0")){
			getDisplay().setCurrent(getSavedAlert(), getLogEntryForm());
			return;
		    }
		    // Same rest handling as on the log entry form, always returning to the form for set 2.
		    timer = new Timer();
		    returnScreen = getLogEntryForm();
		    timerTask = new ElapsedTimer(getRestList(), getDisplay(), returnScreen, readSetting(1));
		    getRestList().setTitle("Rest for Round " + Integer.toString(setNumber - 1));
		    timer.schedule(timerTask, 0L, 1000L);
		    getDisplay().setCurrent(getRestList());
		    return;
		}
		getDisplay().setCurrent(getHelpAlert(), getRepsBox());
	    }
	} else if (s==firstWeightBox){
	    if (command==firstWeightOkCommand){
		getDisplay().setCurrent(getRepsBox());
	    }
	    else if (command==firstWeightBackCommand){
		getDisplay().setCurrent(getExerciseRouteList());
	    }
	} else if (s==deleteWorkoutForm){
	    if (command ==deleteWorkoutOkCommand ){
		viewLogStore = new ViewLogDB("myLog");
		try{
		    // The same filter as when the workout is opened selects every record of the selected
		    // row.
		    workoutEnum = viewLogStore.enumerateByFilter(reorderDateString(getMainList().getString(getMainList().getSelectedIndex())));
		    while (workoutEnum.hasNextElement()){
			currentEntry = new LogEntry(workoutEnum.nextRecord());
			// Each record is deleted by the id stored in its own entry id field.
			viewLogStore.deleteRecord(Integer.parseInt(currentEntry.getEntryId()));
		    }
		    viewLogStore.close();
		    workoutEnum.destroy();
		}
		catch (Exception e1){
		    System.out.println(e1 + " at delete workout...");
		    e1.printStackTrace();
		}
		// If the newest workout, row 1, is deleted, the list is rebuilt from the store so the next
		// older workout can fill up to 7 rows; any other row is simply removed.
		if (getMainList().getSelectedIndex() == 1){
		    getMainList().deleteAll();
		    getMainList().append("<New Workout>", null);
		    loadWorkoutSummary();
		}
		else
		    getMainList().delete(getMainList().getSelectedIndex());
		getDisplay().setCurrent(getDoneAlert(), getMainList());
	    }
	    else if (command==deleteWorkoutBackCommand){
		getDisplay().setCurrent(getMainList());
	    }
	} else if (s==historyList){
	    if (command==historyCancelCommand){
		// The history cursor and the log store are released before returning.
		if (historyEnum != null)
		    historyEnum.destroy();
		try{
		    logStore.close();
		} catch (Exception e1){
		    System.out.println(e1 + " at ViewHistory Cancel.");
		}
		// The history walk overwrote pastWeights and roundCount, so loadPastWeight runs again
		// before the previous workout list is shown.
		if (returnContext.equals("Previous Workout")){
		    loadPastWeight();
		    getPreviousWorkoutList().setSelectedIndex(0, true);
		    getDisplay().setCurrent(getPreviousWorkoutList());
		    return;
		}
		getViewLogList().setSelectedIndex(0, true);
		getDisplay().setCurrent(getViewLogList());
		return;
	    }
	    // any other command steps to the next older workout
	    loadHistoryWeights();
	    // Once the history is used up pastWeights is null and the list stays on the oldest workout
	    // shown.
	    if (pastWeights != null){
		showHistoryList();
		getDisplay().setCurrent(getHistoryList());
	    }
	} else if (s==dataAccessForm){
	    if (command==dataAccessExitCommand){
		exitApp();
	    }
	} else if (s==progressList){
	    if (command==progressCancelCommand){
		if (progressEnum != null)
		    progressEnum.destroy();
		try{
		    progressStore.close();
		} catch (Exception e1){
		    System.out.println(e1 + " at ViewProgress Cancel.");
		}
		if (returnContext.equals("Previous Workout")){
		    getDisplay().setCurrent(getPreviousWorkoutList());
		    return;
		}
		getViewLogList().setSelectedIndex(0, true);
		getDisplay().setCurrent(getViewLogList());
		return;
	    }
	    // any other command shows the next weight
	    if (progressEnum.hasNextElement()){
		showProgressList();
		getDisplay().setCurrent(getProgressList());
	    }
	} else if (s==noteBox){
	    // Only Ok saves; the note box then goes back to the screen named by returnContext.
	    if (command == noteOkCommand){
		try{
		    saveNote(todayNoteIndex);
		} catch (Exception e1){
		    System.out.println(e1 + " at saveNote...");
		}
	    }
	    if (returnContext.equals("Today Workout")){
		showTodayWorkout();
		getTodayWorkoutList().setSelectedIndex(0, true);
		getDisplay().setCurrent(getTodayWorkoutList());
	    }
	    else if (returnContext.equals("Timer")){
		getDisplay().setCurrent(getRestList());
	    }
	    else if (returnContext.equals("Log Entry")){
		getDisplay().setCurrent(getLogEntryForm());
	    }
	    else if (returnContext.equals("View Log")){
		// The last view log row follows the note: a placeholder becomes the note, a cleared note
		// turns back into the placeholder, and with no such row the note is appended.
		String note = readNote(todayNoteIndex);
		int size = getViewLogList().size();
		if (getViewLogList().getString(size - 1).substring(0, 5).equals("<Add ")){
		    if (!note.equals("")){
			getViewLogList().set(size - 1, "Note: " + note, null);
			getViewLogList().setSelectedIndex(0, true);
		    }
		}
		else if (getViewLogList().getString(size - 1).substring(0, 5).equals("Note:")){
		    if (note.equals("")){
			getViewLogList().set(size - 1, "<Add Note>", null);
			getViewLogList().setSelectedIndex(0, true);
		    }
		    else
			getViewLogList().set(size - 1, "Note: " + note, null);
		}
		else
		    getViewLogList().append("Note: " + note, null);
		getDisplay().setCurrent(getViewLogList());
	    }
	} else if (s==workoutNoteBox){
	    if (command==workoutNoteOkCommand){
		try{
		    // The note is written into the workoutIndex record and the list switches to the
		    // refreshed workout note view.
		    saveWorkoutNote(workoutIndex);
		} catch (Exception e1){
		    System.out.println(e1 + " at saveWorkoutNote...");
		}
		showWorkoutNote();
		getDisplay().setCurrent(getViewLogList());
	    }
	} else if (s==journeyList){
	    if (command==journeyBackCommand){
		getViewLogList().setSelectedIndex(0, true);
		getDisplay().setCurrent(getViewLogList());
	    }
	    else if (command==List.SELECT_COMMAND){
		try{
		    // Selecting the journey list opens the progress walk for the same exercise, returning
		    // to the view log afterwards.
		    progressStore = new ProgressDB("myLog");
		    progressEnum = progressStore.enumerateByKey(selectedWorkout);
		} catch (Exception e1){
		    System.out.println(e1 + " at <Progress>");
		}
		returnContext = "View Log";
		showProgressList();
		getDisplay().setCurrent(getProgressList());
	    }
	} else if (s==editForm){
	    if (command == editSaveCommand){
		if (getEditRepsField().getString().equals("")){
		    getDisplay().setCurrent(getHelpAlert(), getEditForm());
		    return;
		}
		// Only the weight and reps of record editIndex change; the rebuilt row drops the progress
		// suffix, since the stored progress text is not recomputed.
		saveEditLog(editIndex);
		if (returnContext.equals("View Log")){
		    getViewLogList().set(getViewLogList().getSelectedIndex(),
			    getEditWeightField().getString() + " x " + getEditRepsField().getString() + " reps", null);
		    getDisplay().setCurrent(getViewLogList());
		}
	    }
	    else if (command == editCancelCommand && returnContext.equals("View Log"))
	    	getDisplay().setCurrent(getViewLogList());
	} else if (s==null){
	    if (command==null){
		exitApp();
	    }
	} else if (s==syncDateForm){
	    if (command==syncDateOkCommand){
		try{
		    // The date chosen becomes the new last sync time, so the next sync sends what was
		    // logged after it.
		    byte[] rec = longToBytes(getSyncDateField().getDate().getTime());
		    syncStore.setRecord(1, rec, 0, rec.length);
		    syncStore.closeRecordStore();
		} catch (Exception e1){
		    System.out.println(e1 + "... save set sync date");
		}
		getDisplay().setCurrent(getDoneAlert(), getSyncList());
	    }
	    else if (command==syncDateCancelCommand){
		try{
		    syncStore.closeRecordStore();
		} catch (Exception e1){
		    System.out.println(e1 + "... cancel set sync date");
		}
		getDisplay().setCurrent(getSyncList());
	    }
	} else if (s==downloadBox){
	    if (command==downloadStartCommand){
		downloadWorkouts();
	    }
	    else if (command==downloadBackCommand){
		getDisplay().setCurrent(getMainList());
	    }
	}
    }

    private Display getDisplay() {
	return Display.getDisplay(this);
    }

    private void exitApp(){
	Display.getDisplay(this).setCurrent(null);
	destroyApp(true);
	notifyDestroyed();
    }

    /**
     * Row 0 is the new-workout placeholder; saved workouts are added after it by startApp,
     * loadWorkoutSummary and the save paths.
     */
    private List getMainList() {
	if (mainList == null) {
	    mainList = new List("Main", List.IMPLICIT, new String[]{"<New WorkOut>"}, new Image[1]);
	    if (exitCommand == null)
		exitCommand = new Command("Exit", Command.BACK, 1);
	    mainList.addCommand(exitCommand);
	    if (deleteAllCommand == null)
		deleteAllCommand = new Command("Delete all workouts", Command.ITEM, 3);
	    mainList.addCommand(deleteAllCommand);
	    if (syncCommand == null)
		syncCommand = new Command("Synchronisation", Command.ITEM, 1);
	    mainList.addCommand(syncCommand);
	    if (deleteWorkoutCommand == null)
		deleteWorkoutCommand = new Command("Delete", Command.ITEM, 1);
	    mainList.addCommand(deleteWorkoutCommand);
	    mainList.setCommandListener(this);
	    mainList.setSelectedFlags(new boolean[1]);
	}
	return mainList;
    }

    private List getRoutineList() {
	if (routineList == null) {
	    // Each time the list is built the routine store is opened again and the names are loaded
	    // from it.
	    routineStore = new RoutineDB("myRoutine");
	    routineList = new List("Choose Routine", List.IMPLICIT, new String[0], new Image[0]);
	    if (backRoutineCommand == null)
		backRoutineCommand = new Command("Back", Command.BACK, 1);
	    routineList.addCommand(backRoutineCommand);
	    if (addRoutineCommand == null)
		addRoutineCommand = new Command("Add  Routine", Command.ITEM, 1);
	    routineList.addCommand(addRoutineCommand);
	    if (settingCommand == null)
		settingCommand = new Command("Setting", Command.ITEM, 2);
	    routineList.addCommand(settingCommand);
	    routineList.setCommandListener(this);
	    loadRoutines();
	}
	return routineList;
    }

    private Form getDeleteAllForm() {
	if (deleteAllForm == null) {
	    if (deleteAllItem == null)
		deleteAllItem = new StringItem("Confirm", "Do you want to erase all workout?");
	    deleteAllForm = new Form("Delete All", new Item[]{deleteAllItem});
	    if (deleteAllOkCommand == null)
		deleteAllOkCommand = new Command("Ok", Command.OK, 1);
	    deleteAllForm.addCommand(deleteAllOkCommand);
	    if (deleteAllBackCommand == null)
		deleteAllBackCommand = new Command("Back", Command.BACK, 1);
	    deleteAllForm.addCommand(deleteAllBackCommand);
	    deleteAllForm.setCommandListener(this);
	}
	return deleteAllForm;
    }

    private Form getDeleteWorkoutForm() {
	if (deleteWorkoutForm == null) {
	    if (deleteWorkoutItem == null)
		deleteWorkoutItem = new StringItem("Confirm", "Do you want to delete the selected workout?");
	    deleteWorkoutForm = new Form("Delete Workout", new Item[]{deleteWorkoutItem});
	    if (deleteWorkoutOkCommand == null)
		deleteWorkoutOkCommand = new Command("Ok", Command.OK, 1);
	    deleteWorkoutForm.addCommand(deleteWorkoutOkCommand);
	    if (deleteWorkoutBackCommand == null)
		deleteWorkoutBackCommand = new Command("Back", Command.BACK, 1);
	    deleteWorkoutForm.addCommand(deleteWorkoutBackCommand);
	    deleteWorkoutForm.setCommandListener(this);
	}
	return deleteWorkoutForm;
    }

    private Alert getActivatedAlert() {
	if (activatedAlert == null) {
	    activatedAlert = new Alert("Thank you", "Your mobile weight trainer is now activated!", null, AlertType.INFO);
	    activatedAlert.setTimeout(1000);
	}
	return activatedAlert;
    }

    private Form getWelcomeForm() {
	if (welcomeForm == null) {
	    if (welcomeItem == null)
		welcomeItem = new StringItem("Thank you",
			"Mobile Weight Trainer Ver 2.0 has a built in timer and flexible No Routine option. It automatic displays the last weight used in your workout. You do not need to guess what weight to use. With only 1 button to operate, keeping a log is very simple! Enjoy! ");
	    welcomeForm = new Form("weightlog.example", new Item[]{welcomeItem});
	    if (welcomeOkCommand == null)
		welcomeOkCommand = new Command("Ok", Command.OK, 1);
	    welcomeForm.addCommand(welcomeOkCommand);
	    welcomeForm.setCommandListener(this);
	    if (welcomeTicker == null)
		welcomeTicker = new Ticker("Visit www.weightlog.example/fitness");
	    welcomeForm.setTicker(welcomeTicker);
	}
	return welcomeForm;
    }

    private Form getDataAccessForm() {
	if (dataAccessForm == null) {
	    if (dataAccessItem == null)
		dataAccessItem = new StringItem("Instruction",
			"Exit application > goto application folder > scroll to application >  Options > Application access > Data access > Add and edit data > Select Ask every time. Try again!");
	    dataAccessForm = new Form("Data Access Setup", new Item[]{dataAccessItem});
	    if (dataAccessExitCommand == null)
		dataAccessExitCommand = new Command("Exit", Command.OK, 1);
	    dataAccessForm.addCommand(dataAccessExitCommand);
	    dataAccessForm.setCommandListener(this);
	}
	return dataAccessForm;
    }

    /**
     * Writes the text of the note box as the set note of the given log record.
     */
    private void saveNote(int recordId) throws RecordStoreException {
	// Rebuilds the whole record with only the set note replaced; the field order written here is
	// the record layout: id, date, exercise, set, weight, reps, note, routine, time, progress,
	// workout note.
	RecordStore store = RecordStore.openRecordStore("myLog", true);
	noteEntry = new LogEntry(store.getRecord(recordId));
	ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
	DataOutputStream outputStream = new DataOutputStream(bOutputStream);
	try {
	    outputStream.writeUTF(noteEntry.getEntryId());
	    outputStream.writeUTF(noteEntry.getDate());
	    outputStream.writeUTF(noteEntry.getExerciseName());
	    outputStream.writeUTF(noteEntry.getSetNumber());
	    outputStream.writeUTF(noteEntry.getWeight());
	    outputStream.writeUTF(noteEntry.getReps());
	    outputStream.writeUTF(getNoteBox().getString());
	    outputStream.writeUTF(noteEntry.getRoutineName());
	    outputStream.writeLong(noteEntry.getTime());
	    outputStream.writeUTF(noteEntry.getProgress());
	    outputStream.writeUTF(noteEntry.getWorkoutNote());
	} catch (IOException e1) {
	    System.out.println(e1 + " at write note outstream");
	}
	byte[] rec = bOutputStream.toByteArray();
	// The record id is taken from the entry id field, so that field has to match the record's real
	// id.
	store.setRecord(Integer.parseInt(noteEntry.getEntryId()), rec, 0, rec.length);
	store.closeRecordStore();
    }

    /**
     * Writes the weight and reps of the edit form into the given log record.
     */
    private void saveEditLog(int recordId) {
	// Rewrites record recordId with the edit form's weight and reps, keeping the other fields
	// including the progress text; any failure is only printed.
	try {
	    RecordStore store = RecordStore.openRecordStore("myLog", true);
	    LogEntry entry = new LogEntry(store.getRecord(recordId));
	    ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
	    DataOutputStream outputStream = new DataOutputStream(bOutputStream);
	    outputStream.writeUTF(entry.getEntryId());
	    outputStream.writeUTF(entry.getDate());
	    outputStream.writeUTF(entry.getExerciseName());
	    outputStream.writeUTF(entry.getSetNumber());
	    outputStream.writeUTF(getEditWeightField().getString());
	    outputStream.writeUTF(getEditRepsField().getString());
	    outputStream.writeUTF(entry.getNote());
	    outputStream.writeUTF(entry.getRoutineName());
	    outputStream.writeLong(entry.getTime());
	    outputStream.writeUTF(entry.getProgress());
	    outputStream.writeUTF(entry.getWorkoutNote());
	    byte[] rec = bOutputStream.toByteArray();
	    store.setRecord(Integer.parseInt(entry.getEntryId()), rec, 0, rec.length);
	    store.closeRecordStore();
	} catch (Exception e1) {
	    System.out.println(e1 + " at saveEditLog");
	}
    }

    /**
     * Writes the text of the workout note box as the workout note of the given
     * log record.
     */
    private void saveWorkoutNote(int recordId) throws RecordStoreException {
	// Same rewrite as saveNote, but the last field, the workout note, comes from the workout note
	// box.
	RecordStore store = RecordStore.openRecordStore("myLog", true);
	noteEntry = new LogEntry(store.getRecord(recordId));
	ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
	DataOutputStream outputStream = new DataOutputStream(bOutputStream);
	try {
	    outputStream.writeUTF(noteEntry.getEntryId());
	    outputStream.writeUTF(noteEntry.getDate());
	    outputStream.writeUTF(noteEntry.getExerciseName());
	    outputStream.writeUTF(noteEntry.getSetNumber());
	    outputStream.writeUTF(noteEntry.getWeight());
	    outputStream.writeUTF(noteEntry.getReps());
	    outputStream.writeUTF(noteEntry.getNote());
	    outputStream.writeUTF(noteEntry.getRoutineName());
	    outputStream.writeLong(noteEntry.getTime());
	    outputStream.writeUTF(noteEntry.getProgress());
	    outputStream.writeUTF(getWorkoutNoteBox().getString());
	} catch (IOException e1) {
	    System.out.println(e1 + " at write note outstream");
	}
	byte[] rec = bOutputStream.toByteArray();
	store.setRecord(Integer.parseInt(noteEntry.getEntryId()), rec, 0, rec.length);
	store.closeRecordStore();
    }

    private void loadRoutines() {
	try {
	    // Appends each routine name read from the end of the enumeration backwards; currentRoutine
	    // is left holding the last routine read.
	    RecordEnumeration enumeration = routineStore.enumerateAll();
	    while (enumeration.hasPreviousElement()) {
		currentRoutine = new Routine(enumeration.previousRecord());
		routineList.append(currentRoutine.getName(), null);
	    }
	    enumeration.destroy();
	} catch (Exception e1) {
	    System.out.println(e1);
	}
    }

    private void loadExercises() {
	try {
	    // The exercises of the selected muscle group are listed using the value
	    // RecordCodec.readThirdField reads from each record, and the <Add New> row is appended
	    // last.
	    selectedMuscle = getMuscleGroupList().getString(getMuscleGroupList().getSelectedIndex());
	    RecordEnumeration enumeration = exerciseStore.enumerateByValue(selectedMuscle);
	    while (enumeration.hasPreviousElement()) {
		String exercise = RecordCodec.readThirdField(enumeration.previousRecord());
		exerciseList.append(exercise, null);
	    }
	    exerciseList.append("<Add New>", null);
	    enumeration.destroy();
	} catch (Exception e1) {
	    System.out.println(e1);
	    e1.printStackTrace();
	}
    }

    private void loadExerciseRoute() {
	try {
	    // The routine picked on the routine list sets routineName, the title, exerciseItems and
	    // the item rows; <Add Item> follows, and <Rename> for every routine but "No Routine".
	    routineName = getRoutineList().getString(getRoutineList().getSelectedIndex());
	    exerciseRouteList.setTitle(routineName);
	    RecordEnumeration enumeration = routineStore.enumerateByName(routineName);
	    while (enumeration.hasPreviousElement()) {
		currentRoutine = new Routine(enumeration.previousRecord());
		exerciseItems = currentRoutine.getItems();
		// The stored count decides how many items are shown, not the vector size.
		for (int i = 0; i < currentRoutine.getCount(); i++) {
		    exerciseRouteList.append(exerciseItems.elementAt(i).toString(), null);
		}
	    }
	    exerciseRouteList.append("<Add Item>", null);
	    if (!routineName.equals("No Routine")) {
		exerciseRouteList.append("<Rename>", null);
	    }
	    enumeration.destroy();
	} catch (Exception e1) {
	    System.out.println(e1);
	    e1.printStackTrace();
	}
    }

    /**
     * Fills the log entry form with the same set of the previous workout.
     */
    private void prepareLogEntry() {
	// Fills the form with the same set of the previous workout when one exists; otherwise the
	// fields keep their current text and lastWeight and lastReps stay "", so the save counts no
	// gain.
	returnContext = "Log Entry";
	lastWeight = "";
	lastReps = "";
	WeightSet previous;
	if (pastWeights != null && setNumber < pastWeights.size() && (previous = (WeightSet) pastWeights.elementAt(setNumber)) != null) {
	    getWeightField().setString(previous.getWeight());
	    lastWeight = previous.getWeight();
	    getRepetitionsField().setString(previous.getReps());
	    lastReps = previous.getReps();
	}
	getWeightField().setLabel("Set " + Integer.toString(setNumber) + " Weight");
    }

    private List getExerciseList() {
	if (exerciseList == null) {
	    // Building the list opens the exercise store that loadExercises reads.
	    exerciseStore = new MessageDB("myExercise");
	    exerciseList = new List("Select Exercise", List.IMPLICIT, new String[0], new Image[0]);
	    if (backExerciseCommand == null)
		backExerciseCommand = new Command("Back", Command.BACK, 1);
	    exerciseList.addCommand(backExerciseCommand);
	    exerciseList.setCommandListener(this);
	    exerciseList.setSelectedFlags(new boolean[0]);
	    // loadExercises reads the muscle list selection, so a muscle group is selected before this
	    // list is first built.
	    loadExercises();
	}
	return exerciseList;
    }

    private List getExerciseRouteList() {
	if (exerciseRouteList == null) {
	    exerciseRouteList = new List("ExerciseRoute", List.IMPLICIT, new String[0], new Image[0]);
	    if (backRouteCommand == null)
		backRouteCommand = new Command("Back", Command.BACK, 1);
	    exerciseRouteList.addCommand(backRouteCommand);
	    if (deleteItemCommand == null)
		deleteItemCommand = new Command("Delete", Command.ITEM, 2);
	    exerciseRouteList.addCommand(deleteItemCommand);
	    if (insertCommand == null)
		insertCommand = new Command("Insert", Command.ITEM, 4);
	    exerciseRouteList.addCommand(insertCommand);
	    if (deleteAllItemsCommand == null)
		deleteAllItemsCommand = new Command("Delete All", Command.ITEM, 3);
	    exerciseRouteList.addCommand(deleteAllItemsCommand);
	    exerciseRouteList.setCommandListener(this);
	    exerciseRouteList.setSelectedFlags(new boolean[0]);
	    loadExerciseRoute();
	}
	return exerciseRouteList;
    }

    private TextField getWeightField() {
	if (weightField == null) {
	    // Weight takes up to 6 characters with decimals, while the repetitions field below takes
	    // up to 3 digits.
	    weightField = new TextField("Weight", "", 6, TextField.DECIMAL);
	}
	return weightField;
    }

    private TextField getRepetitionsField() {
	if (repetitionsField == null) {
	    repetitionsField = new TextField("Repetitions", "", 3, TextField.NUMERIC);
	}
	return repetitionsField;
    }

    private Alert getSavedAlert() {
	if (savedAlert == null) {
	    savedAlert = new Alert("Record Saved", "", null, AlertType.INFO);
	    savedAlert.setTimeout(700);
	}
	// The text is set on every call, so the alert shows the newest feedback and the current
	// setNumber.
	savedAlert.setString(feedbackMessage + "Round " + Integer.toString(setNumber));
	return savedAlert;
    }

    private Form getLogEntryForm() {
	if (logEntryForm == null) {
	    logEntryForm = new Form("Log Entry", new Item[]{getWeightField(), getRepetitionsField()});
	    if (saveEntryCommand == null)
		saveEntryCommand = new Command("Save", Command.OK, 1);
	    logEntryForm.addCommand(saveEntryCommand);
	    if (cancelEntryCommand == null)
		cancelEntryCommand = new Command("Cancel", Command.CANCEL, 1);
	    logEntryForm.addCommand(cancelEntryCommand);
	    logEntryForm.addCommand(getEditLastCommand());
	    logEntryForm.addCommand(getNoteCommand());
	    logEntryForm.addCommand(timerCommand);
	    logEntryForm.setCommandListener(this);
	}
	// Note is hidden while set 1 is entered because the note belongs to the set-1 record, which
	// exists only once set 1 is saved; at set 2 it is added back, and adding a command already on
	// a screen changes nothing.
	if (setNumber == 1) {
	    logEntryForm.removeCommand(getNoteCommand());
	} else if (setNumber == 2) {
	    logEntryForm.addCommand(getNoteCommand());
	}
	return logEntryForm;
    }

    private List getViewLogList() {
	if (viewLogList == null) {
	    viewLogList = new List("View Log", List.IMPLICIT, new String[0], new Image[0]);
	    if (cancelViewLogCommand == null)
		cancelViewLogCommand = new Command("Cancel", Command.BACK, 1);
	    viewLogList.addCommand(cancelViewLogCommand);
	    viewLogList.addCommand(getHistoryCommand());
	    viewLogList.addCommand(getAddNoteCommand());
	    if (progressViewCommand == null)
		progressViewCommand = new Command("Progress", Command.ITEM, 3);
	    viewLogList.addCommand(progressViewCommand);
	    viewLogList.setCommandListener(this);
	}
	return viewLogList;
    }

    private List getMuscleGroupList() {
	if (muscleGroupList == null) {
	    muscleGroupList = new List("Muscle Group", List.IMPLICIT, new String[0], new Image[0]);
	    if (backMuscleCommand == null)
		backMuscleCommand = new Command("Back", Command.BACK, 1);
	    muscleGroupList.addCommand(backMuscleCommand);
	    muscleGroupList.setCommandListener(this);
	    // Muscle groups are listed in a fixed order; the selected text is the key under which
	    // exercises are stored.
	    muscleGroupList.append("Chest", null);
	    muscleGroupList.append("Back", null);
	    muscleGroupList.append("Shoulders", null);
	    muscleGroupList.append("Biceps", null);
	    muscleGroupList.append("Triceps", null);
	    muscleGroupList.append("Quadriceps", null);
	    muscleGroupList.append("Hamstrings", null);
	    muscleGroupList.append("Calves", null);
	    muscleGroupList.append("Abs", null);
	}
	return muscleGroupList;
    }

    private TextBox getRenameBox() {
	if (renameRoutineBox == null) {
	    renameRoutineBox = new TextBox("Rename Routine", "", 120, TextField.ANY);
	    if (renameOkCommand == null)
		renameOkCommand = new Command("Ok", Command.OK, 1);
	    renameRoutineBox.addCommand(renameOkCommand);
	    renameRoutineBox.setCommandListener(this);
	}
	return renameRoutineBox;
    }

    private TextBox getExerciseNameBox() {
	if (exerciseNameBox == null) {
	    exerciseNameBox = new TextBox("Name:", "", 120, TextField.ANY);
	    if (exerciseNameOkCommand == null)
		exerciseNameOkCommand = new Command("Ok", Command.OK, 1);
	    exerciseNameBox.addCommand(exerciseNameOkCommand);
	    exerciseNameBox.setCommandListener(this);
	}
	return exerciseNameBox;
    }

    private Alert getDoneAlert() {
	if (doneAlert == null) {
	    doneAlert = new Alert("Alert", "Done", null, AlertType.INFO);
	    doneAlert.setTimeout(700);
	}
	return doneAlert;
    }

    private Form getEraseAllForm() {
	if (eraseAllForm == null) {
	    if (eraseAllItem == null)
		eraseAllItem = new StringItem("Confirm", "Do you want to erase all exercise items in this routine?");
	    eraseAllForm = new Form("Erase All", new Item[]{eraseAllItem});
	    if (eraseOkCommand == null)
		eraseOkCommand = new Command("Ok", Command.OK, 1);
	    eraseAllForm.addCommand(eraseOkCommand);
	    if (eraseBackCommand == null)
		eraseBackCommand = new Command("Back", Command.BACK, 1);
	    eraseAllForm.addCommand(eraseBackCommand);
	    eraseAllForm.setCommandListener(this);
	}
	return eraseAllForm;
    }

    private Alert getHelpAlert() {
	if (helpAlert == null) {
	    helpAlert = new Alert("Help", "Please enter repetitions. ", null, AlertType.INFO);
	    helpAlert.setTimeout(700);
	}
	return helpAlert;
    }

    private List getSettingList() {
	if (settingList == null) {
	    settingList = new List("Main Setting", List.IMPLICIT, new String[0], new Image[0]);
	    if (settingBackCommand == null)
		settingBackCommand = new Command("Back", Command.BACK, 1);
	    settingList.addCommand(settingBackCommand);
	    settingList.setCommandListener(this);
	    settingList.append("<Delete all workouts>", null);
	    // <Activate> is offered only if activation had not happened when the list was built; the
	    // list is cached after that.
	    if (!activated) {
		settingList.append("<Activate>", null);
	    }
	}
	return settingList;
    }

    private Command getEditLastCommand() {
	if (editLastCommand == null) {
	    editLastCommand = new Command("Edit Last Entry", Command.ITEM, 2);
	}
	return editLastCommand;
    }

    private TextBox getKeyBox() {
	if (keyBox == null) {
	    keyBox = new TextBox("Enter Key", null, 120, TextField.ANY);
	    if (keyOkCommand == null)
		keyOkCommand = new Command("Ok", Command.OK, 1);
	    keyBox.addCommand(keyOkCommand);
	    keyBox.setCommandListener(this);
	    if (keyTicker == null)
		keyTicker = new Ticker("Visit www.weightlog.example/fitness");
	    keyBox.setTicker(keyTicker);
	}
	return keyBox;
    }

    private TextBox getUserNameBox() {
	if (userNameBox == null) {
	    userNameBox = new TextBox("User Name", "Enter User Name", 120, TextField.ANY);
	    if (userNameBackCommand == null)
		userNameBackCommand = new Command("Back", Command.BACK, 1);
	    userNameBox.addCommand(userNameBackCommand);
	    if (userNameOkCommand == null)
		userNameOkCommand = new Command("Ok", Command.OK, 1);
	    userNameBox.addCommand(userNameOkCommand);
	    userNameBox.setCommandListener(this);
	}
	return userNameBox;
    }

    private List getSyncList() {
	if (syncList == null) {
	    // The row order here is the order of the cases in commandAction's sync branch.
	    syncList = new List("Sync", List.IMPLICIT, new String[]{"Sync via file", "Sync via network", "User name", "Download", "Sync via COM port"},
		    new Image[5]);
	    if (syncBackCommand == null)
		syncBackCommand = new Command("Back", Command.BACK, 1);
	    syncList.addCommand(syncBackCommand);
	    if (resetSyncCommand == null)
		resetSyncCommand = new Command("Reset Sync", Command.ITEM, 2);
	    syncList.addCommand(resetSyncCommand);
	    if (setSyncDateCommand == null)
		setSyncDateCommand = new Command("Set Sync Date", Command.ITEM, 1);
	    syncList.addCommand(setSyncDateCommand);
	    syncList.setCommandListener(this);
	    syncList.setSelectedFlags(new boolean[5]);
	}
	return syncList;
    }

    private Alert getNoUserNameAlert() {
	if (noUserNameAlert == null) {
	    noUserNameAlert = new Alert("No user name!", "Please enter user name and sync again.", null, AlertType.INFO);
	    noUserNameAlert.setTimeout(1000);
	}
	return noUserNameAlert;
    }

    private Alert getUserNameSavedAlert() {
	if (userNameSavedAlert == null) {
	    userNameSavedAlert = new Alert(null, "User name saved", null, AlertType.INFO);
	    userNameSavedAlert.setTimeout(700);
	}
	return userNameSavedAlert;
    }

    private Form getSyncStatForm() {
	if (syncStatForm == null) {
	    syncStatForm = new Form("Sync Statistic", new Item[0]);
	    if (syncStatOkCommand == null)
		syncStatOkCommand = new Command("Ok", Command.OK, 1);
	    syncStatForm.addCommand(syncStatOkCommand);
	    syncStatForm.setCommandListener(this);
	}
	return syncStatForm;
    }

    private TextBox getDetailsBox() {
	if (detailsBox == null) {
	    // The details box holds up to 2000 characters of COM progress lines.
	    detailsBox = new TextBox("Press UP key for details", "", 2000, TextField.ANY);
	    if (detailsOkCommand == null)
		detailsOkCommand = new Command("Ok", Command.OK, 1);
	    detailsBox.addCommand(detailsOkCommand);
	    detailsBox.setCommandListener(this);
	}
	return detailsBox;
    }

    private TextBox getWorkoutFileBox() {
	if (workoutFileBox == null) {
	    workoutFileBox = new TextBox("To Workout.txt", null, 2000, TextField.ANY);
	    workoutFileBox.addCommand(getStartCommand());
	    if (workoutFileBackCommand == null)
		workoutFileBackCommand = new Command("Back", Command.OK, 1);
	    workoutFileBox.addCommand(workoutFileBackCommand);
	    workoutFileBox.setCommandListener(this);
	}
	return workoutFileBox;
    }

    private Command getStartCommand() {
	if (startCommand == null) {
	    startCommand = new Command("Start", Command.OK, 1);
	}
	return startCommand;
    }

    private Form getResetSyncForm() {
	if (resetSyncForm == null) {
	    if (resetSyncItem == null)
		resetSyncItem = new StringItem("Confirm", "Once reset, your next sync will include all uploaded workouts.");
	    resetSyncForm = new Form("Reset Last Sync TimeStamp", new Item[]{resetSyncItem});
	    if (resetOkCommand == null)
		resetOkCommand = new Command("Ok", Command.OK, 1);
	    resetSyncForm.addCommand(resetOkCommand);
	    if (resetCancelCommand == null)
		resetCancelCommand = new Command("Cancel", Command.CANCEL, 1);
	    resetSyncForm.addCommand(resetCancelCommand);
	    resetSyncForm.setCommandListener(this);
	}
	return resetSyncForm;
    }

    private List getPreviousWorkoutList() {
	if (previousWorkoutList == null) {
	    // Row 0 starts logging; showPreviousWorkout adds the exercise name, the sets and the note
	    // after it.
	    previousWorkoutList = new List("Previous Workout", List.IMPLICIT, new String[]{"<Start exercise>"}, new Image[1]);
	    if (previousBackCommand == null)
		previousBackCommand = new Command("Back", Command.BACK, 1);
	    previousWorkoutList.addCommand(previousBackCommand);
	    if (progressCommand == null)
		progressCommand = new Command("Progress", Command.ITEM, 1);
	    previousWorkoutList.addCommand(progressCommand);
	    if (previousHistoryCommand == null)
		previousHistoryCommand = new Command("History", Command.ITEM, 2);
	    previousWorkoutList.addCommand(previousHistoryCommand);
	    previousWorkoutList.setCommandListener(this);
	    previousWorkoutList.setSelectedFlags(new boolean[1]);
	}
	return previousWorkoutList;
    }

    private List getTodayWorkoutList() {
	if (todayWorkoutList == null) {
	    // Row 0 adds a set; showTodayWorkout adds the remaining rows after it.
	    todayWorkoutList = new List("Today Workout", List.IMPLICIT, new String[]{"<Add another set>"}, new Image[1]);
	    if (todayBackCommand == null)
		todayBackCommand = new Command("Back", Command.BACK, 1);
	    todayWorkoutList.addCommand(todayBackCommand);
	    todayWorkoutList.setCommandListener(this);
	    todayWorkoutList.setSelectedFlags(new boolean[1]);
	}
	return todayWorkoutList;
    }

    private TextBox getFirstWeightBox() {
	if (firstWeightBox == null) {
	    // Weight for set 1 takes up to 5 characters with decimals; the repetitions box below takes
	    // up to 3 digits.
	    firstWeightBox = new TextBox("Set 1 Weight:", null, 5, TextField.DECIMAL);
	    if (firstWeightBackCommand == null)
		firstWeightBackCommand = new Command("Back", Command.BACK, 1);
	    firstWeightBox.addCommand(firstWeightBackCommand);
	    if (firstWeightOkCommand == null)
		firstWeightOkCommand = new Command("Ok", Command.OK, 1);
	    firstWeightBox.addCommand(firstWeightOkCommand);
	    firstWeightBox.setCommandListener(this);
	}
	return firstWeightBox;
    }

    private TextBox getRepsBox() {
	if (repsBox == null) {
	    repsBox = new TextBox("Repetitions:", null, 3, TextField.NUMERIC);
	    if (repsBackCommand == null)
		repsBackCommand = new Command("Back", Command.BACK, 1);
	    repsBox.addCommand(repsBackCommand);
	    if (repsSaveCommand == null)
		repsSaveCommand = new Command("Save", Command.OK, 1);
	    repsBox.addCommand(repsSaveCommand);
	    repsBox.setCommandListener(this);
	}
	return repsBox;
    }

    private List getRestList() {
	if (restList == null) {
	    restList = new List("Rest", List.IMPLICIT, new String[0], new Image[0]);
	    restList.setCommandListener(this);
	    restList.setSelectedFlags(new boolean[0]);
	    // Rows: 0 ends the rest, 1 opens the set note, 2 starts as "0:00", and 3 holds the
	    // feedback from the save that started the rest.
	    restList.append("<Continue>", null);
	    restList.append("<Add Note>", null);
	    restList.append("0:00", null);
	    restList.append(feedbackMessage, null);
	    restList.addCommand(timerCommand);
	    restList.setCommandListener(this);
	}
	return restList;
    }

    private Command getNoteCommand() {
	if (noteCommand == null) {
	    noteCommand = new Command("Note", Command.ITEM, 3);
	}
	return noteCommand;
    }

    private List getHistoryList() {
	if (historyList == null) {
	    historyList = new List("History", List.IMPLICIT, new String[0], new Image[0]);
	    if (historyCancelCommand == null)
		historyCancelCommand = new Command("Cancel", Command.CANCEL, 1);
	    historyList.addCommand(historyCancelCommand);
	    historyList.setCommandListener(this);
	    historyList.setSelectedFlags(new boolean[0]);
	}
	return historyList;
    }

    private List getProgressList() {
	if (progressList == null) {
	    progressList = new List("Progress", List.IMPLICIT, new String[0], new Image[0]);
	    if (progressCancelCommand == null)
		progressCancelCommand = new Command("Cancel", Command.CANCEL, 1);
	    progressList.addCommand(progressCancelCommand);
	    progressList.setCommandListener(this);
	    progressList.setSelectedFlags(new boolean[0]);
	    // The title uses the user prefix known when the list is first built.
	    progressList.setTitle(userPrefix + "Progress");
	}
	return progressList;
    }

    private Command getHistoryCommand() {
	if (historyCommand == null) {
	    historyCommand = new Command("History", Command.ITEM, 1);
	}
	return historyCommand;
    }

    private TextBox getNoteBox() {
	if (noteBox == null) {
	    noteBox = new TextBox("Set Note:", null, 300, TextField.INITIAL_CAPS_SENTENCE);
	    if (noteOkCommand == null)
		noteOkCommand = new Command("Ok", Command.OK, 1);
	    noteBox.addCommand(noteOkCommand);
	    noteBox.setCommandListener(this);
	}
	return noteBox;
    }

    private Command getAddNoteCommand() {
	if (addNoteCommand == null) {
	    addNoteCommand = new Command("Note", Command.ITEM, 2);
	}
	return addNoteCommand;
    }

    private TextBox getWorkoutNoteBox() {
	if (workoutNoteBox == null) {
	    workoutNoteBox = new TextBox("Workout Note:", null, 1000, TextField.ANY);
	    if (workoutNoteOkCommand == null)
		workoutNoteOkCommand = new Command("Ok", Command.OK, 1);
	    workoutNoteBox.addCommand(workoutNoteOkCommand);
	    workoutNoteBox.setCommandListener(this);
	}
	return workoutNoteBox;
    }

    private List getJourneyList() {
	if (journeyList == null) {
	    journeyList = new List("Journey", List.IMPLICIT, new String[0], new Image[0]);
	    if (journeyBackCommand == null)
		journeyBackCommand = new Command("Back", Command.BACK, 1);
	    journeyList.addCommand(journeyBackCommand);
	    journeyList.setCommandListener(this);
	    journeyList.setSelectedFlags(new boolean[0]);
	    journeyList.setTitle(userPrefix + "Journey");
	}
	return journeyList;
    }

    private Form getEditForm() {
	if (editForm == null) {
	    editForm = new Form("Edit Log", new Item[]{getEditWeightField(), getEditRepsField()});
	    if (editSaveCommand == null)
		editSaveCommand = new Command("Save", Command.OK, 1);
	    editForm.addCommand(editSaveCommand);
	    if (editCancelCommand == null)
		editCancelCommand = new Command("Cancel", Command.CANCEL, 1);
	    editForm.addCommand(editCancelCommand);
	    editForm.setCommandListener(this);
	}
	return editForm;
    }

    private TextField getEditWeightField() {
	if (editWeightField == null) {
	    editWeightField = new TextField("Weight", "", 6, TextField.DECIMAL);
	}
	return editWeightField;
    }

    private TextField getEditRepsField() {
	if (editRepsField == null) {
	    editRepsField = new TextField("Repetitions", null, 3, TextField.NUMERIC);
	}
	return editRepsField;
    }

    private Form getSyncDateForm() {
	if (syncDateForm == null) {
	    syncDateForm = new Form("Set Sync Date", new Item[]{getSyncDateField()});
	    if (syncDateOkCommand == null)
		syncDateOkCommand = new Command("Ok", Command.OK, 1);
	    syncDateForm.addCommand(syncDateOkCommand);
	    if (syncDateCancelCommand == null)
		syncDateCancelCommand = new Command("Cancel", Command.CANCEL, 1);
	    syncDateForm.addCommand(syncDateCancelCommand);
	    syncDateForm.setCommandListener(this);
	}
	return syncDateForm;
    }

    private DateField getSyncDateField() {
	if (syncDateField == null) {
	    syncDateField = new DateField("Sync from date", DateField.DATE_TIME);
	}
	return syncDateField;
    }

    private TextBox getDownloadBox() {
	if (downloadBox == null) {
	    downloadBox = new TextBox("Download", null, 1000, TextField.ANY);
	    if (downloadBackCommand == null)
		downloadBackCommand = new Command("Back", Command.BACK, 1);
	    downloadBox.addCommand(downloadBackCommand);
	    downloadBox.addCommand(getDownloadStartCommand());
	    downloadBox.setCommandListener(this);
	}
	return downloadBox;
    }

    private Command getDownloadStartCommand() {
	if (downloadStartCommand == null) {
	    downloadStartCommand = new Command("start", Command.OK, 1);
	}
	return downloadStartCommand;
    }

    public void startApp() {
	// restore the main list saved at exit
	try {
	    // Restores the main list rows saved by destroyApp; with none saved the rows are rebuilt
	    // from the log.
	    ByteArrayInputStream bInputStream = null;
	    DataInputStream inputStream = null;
	    RecordStore store = RecordStore.openRecordStore("mainList", true);
	    // Records are read as ids 1 to n, which holds because destroyApp deletes and recreates the
	    // store before writing, so its ids start again at 1.
	    int nextId = store.getNumRecords() + 1;
	    if (nextId > 1) {
		for (int i = 1; i < nextId; i++) {
		    byte[] record = store.getRecord(i);
		    bInputStream = new ByteArrayInputStream(record);
		    inputStream = new DataInputStream(bInputStream);
		    String item = inputStream.readUTF();
		    getMainList().append(item, null);
		}
		inputStream.close();
		bInputStream.close();
	    } else {
		loadWorkoutSummary();
	    }
	    store.closeRecordStore();
	} catch (Exception e1) {
	    System.out.println(e1 + "at restoreMainList...");
	}
	// Without an activation setting, the start checks for a first run; a missing exercise store
	// counts as one.
	if (readSetting(2).equals("")) {
	    try {
		// Opened without create only to see whether the exercise store exists; when it does, the
		// normal start screen is shown.
		RecordStore store = RecordStore.openRecordStore("myExercise", false);
		showStartScreen();
		store.closeRecordStore();
	    } catch (RecordStoreNotFoundException e1) {
		// first run
		Display.getDisplay(this).setCurrent(getWelcomeForm());
		// On the first run the welcome form is shown, the rest time is set to 60 seconds and the
		// exercise list is registered.
		saveSetting(1, "60");
		ExerciseCatalog.registerExercises();
	    } catch (RecordStoreException e1) {
		System.out.println(e1);
	    }
	    try {
		RecordStore store = RecordStore.openRecordStore("myRoutine", false);
		store.closeRecordStore();
	    } catch (RecordStoreNotFoundException e1) {
		// A missing routine store is filled with the default routines.
		createDefaultRoutines();
	    } catch (RecordStoreException e1) {
		System.out.println(e1);
	    }
	    return;
	}
	// Once activated, the first-run checks are skipped and the start screen is shown straight
	// away.
	showStartScreen();
    }

    private void createDefaultRoutines() {
	// Stores "Routine 1" to "Routine 3" under ids 1 to 3 and "No Routine" under id 4.
	routineStore = new RoutineDB("myRoutine");
	for (int i = 1; i < 4; i++) {
	    currentRoutine = new Routine();
	    currentRoutine.set(i, "Routine " + Integer.toString(i), 0, null);
	    routineStore.addRoutine(currentRoutine);
	}
	currentRoutine = new Routine();
	currentRoutine.set(4, "No Routine", 0, null);
	routineStore.addRoutine(currentRoutine);
	try {
	    routineStore.closeAndDeleteIfEmpty();
	} catch (Exception e1) {
	}
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
	// save up to 7 main list items
	try {
	    // Deleting the store before writing makes the saved rows start again at id 1, which
	    // startApp relies on.
	    RecordStore.deleteRecordStore("mainList");
	    RecordStore store = RecordStore.openRecordStore("mainList", true);
	    int size = getMainList().size();
	    if (size > 1) {
		// Rows 1 onwards are saved without the placeholder, and the break after adding row 7 stops
		// at seven rows.
		for (int i = 1; i < size; i++) {
		    ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
		    DataOutputStream outputStream = new DataOutputStream(bOutputStream);
		    outputStream.writeUTF(getMainList().getString(i));
		    byte[] rec = bOutputStream.toByteArray();
		    store.addRecord(rec, 0, rec.length);
		    if (i == 7) {
			break;
		    }
		    outputStream.close();
		    bOutputStream.close();
		}
	    }
	    store.closeRecordStore();
	} catch (Exception e1) {
	    System.out.println(e1 + "at saveMainList...");
	}
	// Each store is closed in its own try, so a store that is null or already closed does not stop
	// the others from closing.
	try {
	    logStore.close();
	} catch (Exception e1) {
	    System.out.println(e1 + " at destroyApp thelogDB");
	}
	try {
	    routineStore.closeAndDeleteIfEmpty();
	} catch (Exception e1) {
	    System.out.println(e1 + " at destroyApp theRoutineDB");
	}
	try {
	    viewLogStore.close();
	} catch (Exception e1) {
	    System.out.println(e1 + " at destroyApp theViewLogDB");
	}
	try {
	    exerciseStore.closeAndDeleteIfEmpty();
	} catch (Exception e1) {
	    System.out.println(e1 + " at destroyApp theExerciseDB");
	}
    }

    /**
     * Lists the sets of one exercise of the viewed workout.
     */
    private void loadWorkoutDetails() {
	// Clears the list and lists the current exercise: its name first, then one row per set read
	// from workoutEnum while the exercise name stays the same, then its set note if any.
	int size = getViewLogList().size();
	for (int i = 0; i < size; i++) {
	    getViewLogList().delete(0);
	}
	// The first set's record id becomes todayNoteIndex, so the note, the edit index and the note
	// box all refer to this exercise.
	todayNoteIndex = Integer.parseInt(currentEntry.getEntryId());
	getViewLogList().append(lastExercise, null);
	// On a different name the loop stops with that record held in currentEntry; when records run
	// out it stops after listing the last one.
	while (lastExercise.equals(currentEntry.getExerciseName())) {
	    try {
		String line = currentEntry.getWeight() + " x " + currentEntry.getReps() + " reps" + currentEntry.getProgress();
		getViewLogList().append(line, null);
		if (workoutEnum.hasPreviousElement()) {
		    currentEntry = new LogEntry(workoutEnum.previousRecord());
		    continue;
		}
	    } catch (Exception e1) {
		System.out.println(e1);
		continue;
	    }
	    break;
	}
	String note = readNote(todayNoteIndex);
	if (!note.equals("")) {
	    getViewLogList().append("Note: " + note, null);
	}
	// lastExercise now names the record already read past this block, which the row-0 handler uses
	// to tell whether another exercise is waiting.
	lastExercise = currentEntry.getExerciseName();
    }

    private void showWorkoutNote() {
	// Replaces the list with the workout note row, or with the <Workout Note> placeholder when the
	// note is empty.
	int size = getViewLogList().size();
	for (int i = 0; i < size; i++) {
	    getViewLogList().delete(0);
	}
	String note = readWorkoutNote(workoutIndex);
	if (note.equals("")) {
	    getViewLogList().append("<Workout Note>", null);
	    return;
	}
	getViewLogList().append("Note: " + note, null);
    }

    private void showPreviousWorkout() {
	// Keeps row 0, then adds the exercise name, sets 1 to roundCount from pastWeights and the note
	// of the previous workout's set 1.
	int size = getPreviousWorkoutList().size();
	for (int i = 1; i < size; i++) {
	    getPreviousWorkoutList().delete(1);
	}
	getPreviousWorkoutList().append(currentExercise, null);
	try {
	    for (int i = 1; i < roundCount + 1; i++) {
		WeightSet set = (WeightSet) pastWeights.elementAt(i);
		String line = set.getWeight() + " x " + set.getReps() + " reps" + set.getProgress();
		getPreviousWorkoutList().append(line, null);
	    }
	    String note = readNote(lastNoteIndex);
	    if (!note.equals("")) {
		getPreviousWorkoutList().append("Note: " + note, null);
	    }
	    getPreviousWorkoutList().setSelectedIndex(0, true);
	} catch (Exception e1) {
	    System.out.println(e1);
	    e1.printStackTrace();
	}
    }

    private void showTodayWorkout() {
	// Keeps row 0, adds <Add Note> when there is no note, then the exercise name, sets 1 to
	// setNumber - 1 from todayWeights and the note when there is one.
	int size = getTodayWorkoutList().size();
	for (int i = 1; i < size; i++) {
	    getTodayWorkoutList().delete(1);
	}
	String note = readNote(todayNoteIndex);
	if (note.equals("")) {
	    getTodayWorkoutList().append("<Add Note>", null);
	}
	getTodayWorkoutList().append(currentExercise, null);
	try {
	    for (int i = 1; i < setNumber; i++) {
		WeightSet set = (WeightSet) todayWeights.elementAt(i);
		String line = set.getWeight() + " x " + set.getReps() + " reps" + set.getProgress();
		getTodayWorkoutList().append(line, null);
	    }
	    if (!note.equals("")) {
		getTodayWorkoutList().append("Note: " + note, null);
	    }
	    getTodayWorkoutList().setSelectedIndex(0, true);
	} catch (Exception e1) {
	    System.out.println(e1 + " displayTodayWorkout...");
	}
    }

    private String readNote(int recordId) {
	try {
	    // Opens the log store, parses record recordId and returns its set note field;
	    // readWorkoutNote below does the same for the workout note field.
	    RecordStore store = RecordStore.openRecordStore("myLog", true);
	    noteEntry = new LogEntry(store.getRecord(recordId));
	    store.closeRecordStore();
	} catch (Exception e1) {
	    System.out.println(e1 + "at restoreNote... ");
	}
	return noteEntry.getNote();
    }

    private String readWorkoutNote(int recordId) {
	try {
	    RecordStore store = RecordStore.openRecordStore("myLog", true);
	    noteEntry = new LogEntry(store.getRecord(recordId));
	    store.closeRecordStore();
	} catch (Exception e1) {
	    System.out.println(e1 + "at restoreNote... ");
	}
	return noteEntry.getWorkoutNote();
    }

    /**
     * Formats a date as "Sun Jan 01".
     */
    private static String getDateString(Calendar calendar) {
	// For a Tuesday the 5th of March the result is "Tue Mar 05"; the fixed 10-character layout is
	// what formatWorkoutDate and reorderDateString cut up.
	String date = null;
	switch (calendar.get(Calendar.DAY_OF_WEEK)) {
	case Calendar.SUNDAY:
	    date = "Sun ";
	    break;
	case Calendar.MONDAY:
	    date = "Mon ";
	    break;
	case Calendar.TUESDAY:
	    date = "Tue ";
	    break;
	case Calendar.WEDNESDAY:
	    date = "Wed ";
	    break;
	case Calendar.THURSDAY:
	    date = "Thu ";
	    break;
	case Calendar.FRIDAY:
	    date = "Fri ";
	    break;
	case Calendar.SATURDAY:
	    date = "Sat ";
	    break;
	default:
	    break;
	}
	switch (calendar.get(Calendar.MONTH)) {
	case Calendar.JANUARY:
	    date = date + "Jan ";
	    break;
	case Calendar.FEBRUARY:
	    date = date + "Feb ";
	    break;
	case Calendar.MARCH:
	    date = date + "Mar ";
	    break;
	case Calendar.APRIL:
	    date = date + "Apr ";
	    break;
	case Calendar.MAY:
	    date = date + "May ";
	    break;
	case Calendar.JUNE:
	    date = date + "Jun ";
	    break;
	case Calendar.JULY:
	    date = date + "Jul ";
	    break;
	case Calendar.AUGUST:
	    date = date + "Aug ";
	    break;
	case Calendar.SEPTEMBER:
	    date = date + "Sep ";
	    break;
	case Calendar.OCTOBER:
	    date = date + "Oct ";
	    break;
	case Calendar.NOVEMBER:
	    date = date + "Nov ";
	    break;
	case Calendar.DECEMBER:
	    date = date + "Dec ";
	    break;
	default:
	    break;
	}
	String day = Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
	// One-digit days get a leading zero so every date has the same width.
	if (day.length() == 1) {
	    day = "0" + day;
	}
	return date + day;
    }

    /**
     * Loads today's sets and the sets of the previous workout of the current
     * exercise.
     */
    private void loadPastWeight() {
	try {
	    // roundCount starts at 3, or at the sets already saved in this run, and is replaced once a
	    // previous workout is found.
	    roundCount = 3;
	    if (setNumber > 1) {
		roundCount = setNumber - 1;
	    }
	    // The first record read is treated as the latest one; when its date is today, today's sets
	    // are read first and the previous workout follows.
	    RecordEnumeration enumeration = logStore.enumerateByKey(currentExercise);
	    if (enumeration.hasNextElement()) {
		currentEntry = new LogEntry(enumeration.nextRecord());
		String today = getDateString(Calendar.getInstance());
		if (currentEntry.getDate().equals(today)) {
		    todayWeights = new Vector();
		    todayWeights.setSize(maxRounds + 1);
		    setNumber = Integer.parseInt(currentEntry.getSetNumber()) + 1;
		    // Today's records are read from the highest set down until set 1; records of sets 3, 2
		    // and 1 fill slots 3 to 1, and setNumber becomes 4.
		    while (true) {
			int set = Integer.parseInt(currentEntry.getSetNumber());
			WeightSet weightSet = new WeightSet(this, currentEntry.getSetNumber(), currentEntry.getWeight(), currentEntry.getReps(), currentEntry.getProgress());
			todayWeights.setElementAt(weightSet, set);
			if (set == 1) {
			    todayNoteIndex = Integer.parseInt(currentEntry.getEntryId());
			    break;
			}
			currentEntry = new LogEntry(enumeration.nextRecord());
		    }
		} else {
		    todayWeights = null;
		    setNumber = 1;
		}
		// With no sets today the record already read starts the previous workout; otherwise the
		// next record does.
		if (enumeration.hasNextElement() || todayWeights == null) {
		    if (todayWeights != null) {
			currentEntry = new LogEntry(enumeration.nextRecord());
		    }
		    pastWeights = new Vector();
		    pastWeights.setSize(maxRounds + 1);
		    // The first set read, the highest of that workout, becomes roundCount, so a previous
		    // workout of 4 sets plans 4 rounds.
		    roundCount = Integer.parseInt(currentEntry.getSetNumber());
		    while (true) {
			int set = Integer.parseInt(currentEntry.getSetNumber());
			WeightSet weightSet = new WeightSet(this, currentEntry.getSetNumber(), currentEntry.getWeight(), currentEntry.getReps(), currentEntry.getProgress());
			pastWeights.setElementAt(weightSet, set);
			if (set == 1) {
			    lastNoteIndex = Integer.parseInt(currentEntry.getEntryId());
			    enumeration.destroy();
			    return;
			}
			currentEntry = new LogEntry(enumeration.nextRecord());
		    }
		}
		// Today's sets exist but no earlier workout does, so there is nothing to compare against.
		pastWeights = null;
	    } else {
		pastWeights = null;
		todayWeights = null;
	    }
	    enumeration.destroy();
	} catch (Exception e1) {
	    System.out.println(e1 + " at get past weight");
	    e1.printStackTrace();
	}
    }

    /**
     * Reads one block of sets with nextRecord into todayWeights and firstDate, then resets the
     * cursor and reads from the other end with previousRecord into pastWeights and
     * lastWorkoutDate; both dates drop their weekday.
     */
    private void loadFirstAndLastWeights() {
	RecordEnumeration enumeration = null;
	try {
	    logStore = new LogDB("myLog");
	    enumeration = logStore.enumerateByKey(selectedWorkout);
	    LogEntry entry = new LogEntry(enumeration.nextRecord());
	    firstDate = entry.getDate().substring(4);
	    roundCount = Integer.parseInt(entry.getSetNumber());
	    todayWeights = new Vector();
	    todayWeights.setSize(maxRounds + 1);
	    while (true) {
		int set = Integer.parseInt(entry.getSetNumber());
		WeightSet weightSet = new WeightSet(this, entry.getSetNumber(), entry.getWeight(), entry.getReps());
		todayWeights.setElementAt(weightSet, set);
		if (set == 1) {
		    break;
		}
		entry = new LogEntry(enumeration.nextRecord());
	    }
	    // The reset lets previousRecord start from the end opposite to the block just read.
	    enumeration.reset();
	    pastWeights = new Vector();
	    pastWeights.setSize(maxRounds + 1);
	    LogEntry oldEntry = new LogEntry(enumeration.previousRecord());
	    String date = oldEntry.getDate();
	    lastWorkoutDate = date.substring(4);
	    // Records are added while the date stays the same; the loop ends on a date change, or when
	    // previousRecord fails past the end and the catch releases the cursor.
	    for (; oldEntry.getDate().equals(date); date = oldEntry.getDate(), oldEntry = new LogEntry(enumeration.previousRecord())) {
		int set = Integer.parseInt(oldEntry.getSetNumber());
		WeightSet weightSet = new WeightSet(this, oldEntry.getSetNumber(), oldEntry.getWeight(), oldEntry.getReps());
		pastWeights.setElementAt(weightSet, set);
	    }
	    enumeration.destroy();
	    logStore.close();
	} catch (Exception e1) {
	    if (enumeration != null) {
		enumeration.destroy();
	    }
	    System.out.println(e1 + " at get first and last result");
	}
    }

    private void refreshExerciseList() {
	// Each refresh empties the list and loads it again, which brings in new or renamed entries.
	int size = getExerciseList().size();
	for (int i = 0; i < size; i++) {
	    getExerciseList().delete(0);
	}
	loadExercises();
    }

    private void refreshExerciseRoute() {
	int size = getExerciseRouteList().size();
	for (int i = 0; i < size; i++) {
	    getExerciseRouteList().delete(0);
	}
	loadExerciseRoute();
    }

    private void refreshRoutineList() {
	int size = getRoutineList().size();
	for (int i = 0; i < size; i++) {
	    getRoutineList().delete(0);
	}
	loadRoutines();
    }

    private void loadUserName() throws RecordStoreException, IOException {
	// Copies record 1 of the user name store into the name box, or empties the box when no name is
	// stored.
	RecordStore store = RecordStore.openRecordStore("username", true);
	if (store.getNumRecords() != 0) {
	    byte[] record = store.getRecord(1);
	    ByteArrayInputStream bInputStream = new ByteArrayInputStream(record);
	    DataInputStream inputStream = new DataInputStream(bInputStream);
	    getUserNameBox().setString(inputStream.readUTF());
	    inputStream.close();
	    bInputStream.close();
	} else {
	    getUserNameBox().setString("");
	}
	store.closeRecordStore();
    }

    private void syncOnline() {
	// A finished upload shows the number of sets sent, 0 means nothing was new, and any other
	// result (-2) shows the network help text; each message is appended to the cached form.
	int uploaded = uploadViaHttp();
	if (uploadSucceeded) {
	    getSyncStatForm().append(Integer.toString(uploaded)
		    + " sets of exercise uploaded. View them at www.weightlog.example/fitness now.");
	} else if (uploaded == 0) {
	    getSyncStatForm().append("No new record to uploaded");
	} else {
	    getSyncStatForm().append("Error in network connection, Please set your Preferred access point: Nokia > setting > Configuration settings > Preferred access point and select your service provider name. ");
	}
	Display.getDisplay(this).setCurrent(getSyncStatForm());
    }

    /**
     * Opens the last sync time store, storing 0 when it has no record yet.
     */
    private void ensureSyncStore() {
	// Opens or creates the sync time store, and if it has no record 1 yet adds 0, which becomes
	// record 1 of the new store.
	try {
	    syncStore = RecordStore.openRecordStore("lastSyncTime", true);
	    syncStore.getRecord(1);
	} catch (Exception e1) {
	    System.out.println("Storing 0 for LastSyncTime");
	    e1.printStackTrace();
	    byte[] rec = longToBytes(0L);
	    try {
		syncStore.addRecord(rec, 0, rec.length);
	    } catch (Exception e2) {
	    }
	}
    }

    /**
     * Packs the value into 8 bytes with the most significant byte first, as DataOutputStream
     * writes it.
     */
    private static byte[] longToBytes(long value) {
	try {
	    ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();
	    DataOutputStream outputStream = new DataOutputStream(bOutputStream);
	    outputStream.writeLong(value);
	    outputStream.flush();
	    byte[] rec = bOutputStream.toByteArray();
	    outputStream.close();
	    bOutputStream.close();
	    return rec;
	} catch (Exception e1) {
	    System.out.println("Error in converting long to ByteArray");
	    e1.printStackTrace();
	    return null;
	}
    }

    /**
     * Reverses longToBytes and returns 0 when the bytes cannot be read.
     */
    private static long bytesToLong(byte[] rec) {
	try {
	    ByteArrayInputStream bInputStream = new ByteArrayInputStream(rec);
	    DataInputStream inputStream = new DataInputStream(bInputStream);
	    long value = inputStream.readLong();
	    inputStream.close();
	    bInputStream.close();
	    return value;
	} catch (Exception e1) {
	    System.out.println("Error in converting ByteArray to long");
	    return 0L;
	}
    }

    /**
     * Returns the name in record 1 of the user name store, or "" when none is stored.
     */
    private static String readUserName() throws RecordStoreException, IOException {
	String userName = "";
	RecordStore store = RecordStore.openRecordStore("username", true);
	if (store.getNumRecords() != 0) {
	    byte[] record = store.getRecord(1);
	    ByteArrayInputStream bInputStream = new ByteArrayInputStream(record);
	    DataInputStream inputStream = new DataInputStream(bInputStream);
	    userName = inputStream.readUTF();
	    inputStream.close();
	    bInputStream.close();
	}
	store.closeRecordStore();
	return userName;
    }

    /**
     * Replaces the local workouts and routines with the ones from the server.
     */
    private void downloadWorkouts() {
	// Sends request code 4 with the user name, buffers the whole reply, and when it holds any sets
	// replaces the routine, log and progress stores with the downloaded data.
	HttpConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;
	try {
	    TextBoxWriter.appendLine("Check Network API...", getDownloadBox());
	    connection = (HttpConnection) Connector.open("http://www.weightlog.example:8080/WorkOut/MWTServer");
	    connection.setRequestMethod("POST");
	    outputStream = connection.openDataOutputStream();
	    // Start is removed while the download runs so it cannot be started twice; the finally
	    // block puts it back.
	    getDownloadBox().removeCommand(getDownloadStartCommand());
	    TextBoxWriter.appendLine("Connect to online diary...", getDownloadBox());
	    outputStream.writeInt(4);
	    outputStream.writeUTF(readUserName());
	    outputStream.flush();
	    int responseCode = connection.getResponseCode();
	    if (responseCode != HttpConnection.HTTP_OK) {
		throw new IOException("HTTP response code: " + responseCode);
	    }
	    TextBoxWriter.appendLine("Start Downloading...", getDownloadBox());
	    inputStream = connection.openDataInputStream();
	    // the whole reply is received before the local workouts are replaced
	    ByteArrayOutputStream reply = new ByteArrayOutputStream();
	    byte[] buffer = new byte[512];
	    int length;
	    while ((length = inputStream.read(buffer)) != -1) {
		reply.write(buffer, 0, length);
	    }
	    inputStream.close();
	    inputStream = new DataInputStream(new ByteArrayInputStream(reply.toByteArray()));
	    // The reply starts with the number of sets; each set follows as date, exercise, set,
	    // weight, reps, note and routine strings, the time as a long, then progress and workout
	    // note strings.
	    int recordCount = inputStream.readInt();
	    TextBoxWriter.appendLine("Total records: " + Integer.toString(recordCount), getDownloadBox());
	    // Only a reply with at least one set clears the local stores, so an empty reply leaves the
	    // local data as it was.
	    if (recordCount > 0) {
		try {
		    routineStore.closeAndDeleteIfEmpty();
		} catch (Exception e1) {
		}
		try {
		    RecordStore.deleteRecordStore("myRoutine");
		} catch (Exception e1) {
		}
		try {
		    RecordStore.deleteRecordStore("myLog");
		} catch (Exception e1) {
		}
		try {
		    RecordStore.deleteRecordStore("progress");
		} catch (Exception e1) {
		}
	    }
	    logStore = new LogDB("myLog");
	    currentEntry = new LogEntry();
	    for (int i = 0; i < recordCount; i++) {
		// Record ids are taken from the local store in turn, not from the reply.
		String entryId = Integer.toString(logStore.nextId());
		String date = inputStream.readUTF();
		String exerciseName = inputStream.readUTF();
		String setText = inputStream.readUTF();
		String weight = inputStream.readUTF();
		String reps = inputStream.readUTF();
		String note = inputStream.readUTF();
		String routine = inputStream.readUTF();
		long time = inputStream.readLong();
		String progress = inputStream.readUTF();
		String workoutNote = inputStream.readUTF();
		currentEntry.set(entryId, date, exerciseName, setText, weight, reps, note, routine, time, progress, workoutNote);
		logStore.addEntry(currentEntry);
	    }
	    TextBoxWriter.appendLine("Past Workout Download Finish!", getDownloadBox());
	    // The sync time is set to now, so the next upload chooses records by time after this
	    // download.
	    ensureSyncStore();
	    byte[] rec = longToBytes(System.currentTimeMillis());
	    syncStore.setRecord(1, rec, 0, rec.length);
	    syncStore.closeRecordStore();
	    getMainList().deleteAll();
	    getMainList().append("<New Workout>", null);
	    loadWorkoutSummary();
	    Display.getDisplay(this).setCurrent(getDoneAlert(), getMainList());
	    routineStore = new RoutineDB("myRoutine");
	    currentRoutine = new Routine();
	    // After the sets, the reply lists routines as a name, an item count and that many item
	    // strings.
	    int routineCount = inputStream.readInt();
	    TextBoxWriter.appendLine("Total routine: " + Integer.toString(routineCount), getDownloadBox());
	    for (int i = 0; i < routineCount; i++) {
		String name = inputStream.readUTF();
		int itemCount = inputStream.readInt();
		Vector items = new Vector();
		for (int j = 0; j < itemCount; j++) {
		    items.addElement(inputStream.readUTF());
		}
		currentRoutine.set(routineStore.nextId(), name, itemCount, items);
		routineStore.addRoutine(currentRoutine);
	    }
	    // Setting the list to null makes the routine list rebuild from the new routine store.
	    routineList = null;
	    TextBoxWriter.appendLine("Latest Routine Download Finish!", getDownloadBox());
	} catch (SecurityException e1) {
	    TextBoxWriter.appendLine("No Network Access...", getDownloadBox());
	} catch (Exception e1) {
	    TextBoxWriter.appendLine("FAILED with" + e1.getClass() + ":" + e1.getMessage(), getDownloadBox());
	} finally {
	    try {
		getDownloadBox().addCommand(getDownloadStartCommand());
		try {
		    routineStore.closeAndDeleteIfEmpty();
		} catch (Exception e1) {
		}
		try {
		    logStore.close();
		} catch (Exception e1) {
		}
		if (connection != null) {
		    connection.close();
		}
		if (outputStream != null) {
		    outputStream.close();
		}
		if (inputStream != null) {
		    inputStream.close();
		}
	    } catch (Exception e1) {
		System.out.println(e1 + "downlaoding...");
	    }
	}
    }

    /**
     * Uploads the workouts logged since the last sync.
     * 
     * @return the number of uploaded records, or -2 on failure
     */
    private int uploadViaHttp() {
	// Sends the sets chosen by enumerateSince(lastSyncTime) to the server and, once the server
	// answers, stores now as the sync time.
	HttpConnection connection = null;
	DataOutputStream outputStream = null;
	DataInputStream inputStream = null;
	String url = "http://www.weightlog.example:8080/WorkOut/MWTServer";
	ensureSyncStore();
	try {
	    lastSyncTime = bytesToLong(syncStore.getRecord(1));
	} catch (Exception e1) {
	    System.out.println(e1 + "... error at lastsynctime senddata http");
	}
	TimeRecordDB syncLogStore = new TimeRecordDB("myLog");
	RecordEnumeration enumeration = null;
	try {
	    enumeration = syncLogStore.enumerateSince(lastSyncTime);
	} catch (Exception e1) {
	}
	// With nothing to send, the stores are closed and 0 is returned without opening a connection.
	int numRecords = enumeration.numRecords();
	if (numRecords == 0) {
	    try {
		uploadSucceeded = false;
		syncStore.closeRecordStore();
		syncLogStore.closeAndDeleteIfEmpty();
		enumeration.destroy();
	    } catch (Exception e1) {
	    }
	    return numRecords;
	}
	try {
	    connection = (HttpConnection) Connector.open(url);
	    connection.setRequestMethod("POST");
	    outputStream = connection.openDataOutputStream();
	    // Request code 1, the set count and the user name come first; each set is then sent as
	    // date, routine, exercise, note, set, weight, reps, the time as a long, progress and
	    // workout note, an order that differs from the stored layout.
	    outputStream.writeInt(1);
	    outputStream.writeInt(numRecords);
	    outputStream.writeUTF(readUserName());
	    while (enumeration.hasNextElement()) {
		LogEntry entry = new LogEntry(enumeration.nextRecord());
		outputStream.writeUTF(entry.getDate());
		outputStream.writeUTF(entry.getRoutineName());
		outputStream.writeUTF(entry.getExerciseName());
		outputStream.writeUTF(entry.getNote());
		outputStream.writeUTF(entry.getSetNumber());
		outputStream.writeUTF(entry.getWeight());
		outputStream.writeUTF(entry.getReps());
		outputStream.writeLong(entry.getTime());
		outputStream.writeUTF(entry.getProgress());
		outputStream.writeUTF(entry.getWorkoutNote());
	    }
	    outputStream.flush();
	    int responseCode = connection.getResponseCode();
	    if (responseCode != HttpConnection.HTTP_OK) {
		throw new IOException("HTTP response code: " + responseCode);
	    }
	    inputStream = connection.openDataInputStream();
	    // The server's reply integer is read but its value is not used.
	    inputStream.readInt();
	    // the sync time moves on once the server has answered
	    byte[] rec = longToBytes(System.currentTimeMillis());
	    syncStore.setRecord(1, rec, 0, rec.length);
	    outputStream.close();
	    inputStream.close();
	    connection.close();
	    enumeration.destroy();
	    syncStore.closeRecordStore();
	    syncLogStore.closeAndDeleteIfEmpty();
	    uploadSucceeded = true;
	} catch (Exception e1) {
	    getSyncStatForm().append(e1.toString());
	    uploadSucceeded = false;
	    // Any failure returns -2 after appending the exception text to the sync statistic form.
	    numRecords = -2;
	    try {
		syncStore.closeRecordStore();
		syncLogStore.closeAndDeleteIfEmpty();
	    } catch (Exception e2) {
	    }
	} finally {
	    try {
		if (connection != null) {
		    connection.close();
		}
		if (outputStream != null) {
		    outputStream.close();
		}
		if (inputStream != null) {
		    inputStream.close();
		}
		if (enumeration != null) {
		    enumeration.destroy();
		}
	    } catch (Exception e1) {
		System.out.println(e1 + "... at http send");
	    }
	}
	return numRecords;
    }

    /**
     * Sends the workouts logged since the last sync through the COM port.
     */
    private void syncViaComm() {
	// Writes the sets chosen by enumerateSince(lastSyncTime) as text to the first COM port,
	// logging each step in the details box, then stores now as the sync time.
	StringBuffer buffer = new StringBuffer();
	try {
	    TextBoxWriter.appendLine("Mobile Workout Log: testing CommConnection for COM ports", getDetailsBox());
	    TextBoxWriter.appendLine("Calling System.getProperty(microedition.commports)", getDetailsBox());
	    String ports = System.getProperty("microedition.commports");
	    TextBoxWriter.appendLine("got ports=" + ports, getDetailsBox());
	    // Without a port name containing "COM" the run stops with a message in the details box.
	    if (ports == null || ports.indexOf("COM", 0) == -1) {
		throw new RuntimeException("No COM port found in System Property");
	    }
	    System.out.println("System.out redirection ACTIVE!");
	    TextBoxWriter.appendLine("Going to call Connector.open(comm:com0)", getDetailsBox());
	    CommConnection connection = (CommConnection) Connector.open("comm:com0");
	    TextBoxWriter.appendLine("Calling getBaudRate()", getDetailsBox());
	    connection.getBaudRate();
	    TextBoxWriter.appendLine("Calling setBaudRate()", getDetailsBox());
	    // The port is set to 9600 baud before writing.
	    connection.setBaudRate(9600);
	    TextBoxWriter.appendLine("Calling openOutputStream()", getDetailsBox());
	    OutputStream outputStream = connection.openOutputStream();
	    TextBoxWriter.appendLine("writing to COM0", getDetailsBox());
	    ensureSyncStore();
	    try {
		lastSyncTime = bytesToLong(syncStore.getRecord(1));
	    } catch (Exception e1) {
	    }
	    TimeRecordDB syncLogStore = new TimeRecordDB("myLog");
	    RecordEnumeration enumeration = null;
	    try {
		enumeration = syncLogStore.enumerateSince(lastSyncTime);
	    } catch (Exception e1) {
	    }
	    int numRecords = enumeration.numRecords();
	    if (numRecords == 0) {
		try {
		    TextBoxWriter.appendLine("No records to upload!", getDetailsBox());
		    syncStore.closeRecordStore();
		    syncLogStore.closeAndDeleteIfEmpty();
		    enumeration.destroy();
		    outputStream.close();
		    connection.close();
		} catch (Exception e1) {
		}
		return;
	    }
	    TextBoxWriter.appendLine("Getting your workout data", getDetailsBox());
	    // The header is the fields joined by '^', for example "1^12^" followed by the user name
	    // and '^' for twelve sets; each set follows as ten '^'-ended fields.
	    buffer.append("1^");
	    buffer.append(Integer.toString(numRecords) + "^");
	    buffer.append(readUserName() + "^");
	    outputStream.write(buffer.toString().getBytes());
	    while (enumeration.hasNextElement()) {
		LogEntry entry = new LogEntry(enumeration.nextRecord());
		StringBuffer line = new StringBuffer();
		line.append(entry.getDate() + "^");
		line.append(entry.getRoutineName() + "^");
		line.append(entry.getExerciseName() + "^");
		line.append(entry.getNote() + "^");
		line.append(entry.getSetNumber() + "^");
		line.append(entry.getWeight() + "^");
		line.append(entry.getReps() + "^");
		line.append(Long.toString(entry.getTime()) + "^");
		line.append(entry.getProgress() + "^");
		line.append(entry.getWorkoutNote() + "^");
		outputStream.write(line.toString().getBytes());
		try {
		    // A 150 ms pause follows each set written.
		    Thread.sleep(150L);
		} catch (InterruptedException e2) {
		}
	    }
	    TextBoxWriter.appendLine("Calling OutputStream.close()", getDetailsBox());
	    outputStream.close();
	    TextBoxWriter.appendLine("Calling connection.close()", getDetailsBox());
	    connection.close();
	    byte[] rec = longToBytes(System.currentTimeMillis());
	    syncStore.setRecord(1, rec, 0, rec.length);
	    enumeration.destroy();
	    syncStore.closeRecordStore();
	    syncLogStore.closeAndDeleteIfEmpty();
	} catch (NullPointerException e1) {
	} catch (Exception e1) {
	    TextBoxWriter.appendLine("FAILED with" + e1.getClass() + ":" + e1.getMessage(), getDetailsBox());
	    return;
	}
	System.out.println("CommConnection closed.");
	TextBoxWriter.appendLine("Continue at http://www.weightlog.example:8080/WorkOut/Upload.jsp - SUCCEEDED.", getDetailsBox());
    }

    /**
     * Writes the workouts logged since the last sync to Workout.txt.
     */
    private void exportWorkoutFile() {
	// Writes the sets chosen by enumerateSince(lastSyncTime) into Workout.txt in the same binary
	// layout as the HTTP upload, then stores now as the sync time.
	try {
	    TextBoxWriter.appendLine("Check new workouts...", getWorkoutFileBox());
	    ensureSyncStore();
	    try {
		lastSyncTime = bytesToLong(syncStore.getRecord(1));
	    } catch (Exception e1) {
	    }
	    TimeRecordDB syncLogStore = new TimeRecordDB("myLog");
	    RecordEnumeration enumeration = null;
	    try {
		enumeration = syncLogStore.enumerateSince(lastSyncTime);
	    } catch (Exception e1) {
	    }
	    int numRecords = enumeration.numRecords();
	    if (numRecords == 0) {
		try {
		    TextBoxWriter.appendLine("No new records to upload!", getWorkoutFileBox());
		    workoutFileBox.removeCommand(getStartCommand());
		    syncStore.closeRecordStore();
		    syncLogStore.closeAndDeleteIfEmpty();
		    enumeration.destroy();
		} catch (Exception e1) {
		}
		return;
	    }
	    TextBoxWriter.appendLine("Check File Connection...", getWorkoutFileBox());
	    // The File Connection API has to be present; without it the run ends with a FAILED line.
	    if (System.getProperty("microedition.io.file.FileConnection.version") == null) {
		throw new RuntimeException("File Connection API is not available");
	    }
	    TextBoxWriter.appendLine("Found File Connection!", getWorkoutFileBox());
	    String platform = System.getProperty("microedition.platform");
	    String folder;
	    // Platforms whose name starts with "So" use the photos folder; every other platform uses
	    // the graphics folder.
	    if (platform.substring(0, 2).equals("So")) {
		folder = System.getProperty("fileconn.dir.photos");
	    } else {
		folder = System.getProperty("fileconn.dir.graphics");
	    }
	    FileConnection connection = (FileConnection) Connector.open(folder + "Workout.txt");
	    // An existing Workout.txt is deleted and created again, so the file holds only this
	    // export.
	    if (connection.exists()) {
		connection.delete();
	    }
	    connection.create();
	    DataOutputStream outputStream = connection.openDataOutputStream();
	    TextBoxWriter.appendLine("Start writing...", getWorkoutFileBox());
	    outputStream.writeInt(1);
	    outputStream.writeInt(numRecords);
	    outputStream.writeUTF(readUserName());
	    while (enumeration.hasNextElement()) {
		LogEntry entry = new LogEntry(enumeration.nextRecord());
		outputStream.writeUTF(entry.getDate());
		outputStream.writeUTF(entry.getRoutineName());
		outputStream.writeUTF(entry.getExerciseName());
		outputStream.writeUTF(entry.getNote());
		outputStream.writeUTF(entry.getSetNumber());
		outputStream.writeUTF(entry.getWeight());
		outputStream.writeUTF(entry.getReps());
		outputStream.writeLong(entry.getTime());
		outputStream.writeUTF(entry.getProgress());
		outputStream.writeUTF(entry.getWorkoutNote());
	    }
	    outputStream.flush();
	    outputStream.close();
	    connection.close();
	    TextBoxWriter.appendLine("Finish writing workout.txt file to", getWorkoutFileBox());
	    TextBoxWriter.appendLine("phone graphics or picture folder!", getWorkoutFileBox());
	    byte[] rec = longToBytes(System.currentTimeMillis());
	    syncStore.setRecord(1, rec, 0, rec.length);
	    enumeration.destroy();
	    syncStore.closeRecordStore();
	    syncLogStore.closeAndDeleteIfEmpty();
	} catch (SecurityException e1) {
	    // When file access is refused, the data access form explains how to allow it.
	    TextBoxWriter.appendLine("No Data Access...", getWorkoutFileBox());
	    Display.getDisplay(this).setCurrent(getDataAccessForm());
	    return;
	} catch (Exception e1) {
	    TextBoxWriter.appendLine("FAILED with" + e1.getClass() + ":" + e1.getMessage(), getWorkoutFileBox());
	    workoutFileBox.removeCommand(getStartCommand());
	    return;
	}
	TextBoxWriter.appendLine("Please copy workout.txt to PC", getWorkoutFileBox());
	TextBoxWriter.appendLine("and upload at www.weightlog.example/fitness  ...success!", getWorkoutFileBox());
	workoutFileBox.removeCommand(getStartCommand());
    }

    /**
     * Loads the sets of the next older workout from the history enumeration.
     */
    private void loadHistoryWeights() {
	// Reads the next workout from historyEnum into pastWeights, from its highest set down to set
	// 1, with its date as the title and its set count as roundCount; when the cursor is used up
	// pastWeights is set to null.
	try {
	    if (historyEnum.hasNextElement()) {
		historyEntry = new LogEntry(historyEnum.nextRecord());
		historyTitle = historyEntry.getDate();
		roundCount = Integer.parseInt(historyEntry.getSetNumber());
		pastWeights = new Vector();
		pastWeights.setSize(maxRounds + 1);
		while (true) {
		    int set = Integer.parseInt(historyEntry.getSetNumber());
		    WeightSet weightSet = new WeightSet(this, historyEntry.getSetNumber(), historyEntry.getWeight(), historyEntry.getReps(), historyEntry.getProgress());
		    pastWeights.setElementAt(weightSet, set);
		    if (set == 1) {
			// Set 1's record id becomes todayNoteIndex, so showHistoryList shows that workout's
			// note.
			todayNoteIndex = Integer.parseInt(historyEntry.getEntryId());
			return;
		    }
		    historyEntry = new LogEntry(historyEnum.nextRecord());
		}
	    }
	    pastWeights = null;
	} catch (Exception e1) {
	    System.out.println(e1 + " at gethistory");
	}
    }

    /**
     * Lists the exercise, a header with the two dates, then for sets 1 to roundCount the
     * pastWeights set beside the todayWeights set.
     */
    private void showJourney() {
	int size = getJourneyList().size();
	for (int i = 0; i < size; i++) {
	    getJourneyList().delete(0);
	}
	getJourneyList().append(selectedWorkout, null);
	getJourneyList().append(lastWorkoutDate + "   " + firstDate, null);
	try {
	    for (int i = 1; i < roundCount + 1; i++) {
		WeightSet oldSet = (WeightSet) pastWeights.elementAt(i);
		WeightSet newSet = (WeightSet) todayWeights.elementAt(i);
		String separator;
		// The gap depends on the left text's length: "60 x 8" has 6 characters and gets one tab,
		// "5 x 8" has 5 and gets two, to line the columns up.
		if ((oldSet.getWeight() + " x " + oldSet.getReps()).length() > 5) {
		    separator = "\t ";
		} else {
		    separator = "\t\t ";
		}
		String line = oldSet.getWeight() + " x " + oldSet.getReps() + separator
			+ newSet.getWeight() + " x " + newSet.getReps();
		getJourneyList().append(line, null);
	    }
	} catch (Exception e1) {
	    System.out.println(e1 + " at displayJourney");
	}
    }

    /**
     * Rebuilds the history list with the workout date as title, the exercise name, sets 1 to
     * roundCount and the set-1 note.
     */
    private void showHistoryList() {
	int size = getHistoryList().size();
	for (int i = 0; i < size; i++) {
	    getHistoryList().delete(0);
	}
	getHistoryList().setTitle(historyTitle);
	getHistoryList().append(selectedWorkout, null);
	try {
	    for (int i = 1; i < roundCount + 1; i++) {
		WeightSet set = (WeightSet) pastWeights.elementAt(i);
		String line = set.getWeight() + " x " + set.getReps() + " reps" + set.getProgress();
		getHistoryList().append(line, null);
	    }
	} catch (Exception e1) {
	    System.out.println(e1 + " at displayHistory");
	}
	String note = readNote(todayNoteIndex);
	if (!note.equals("")) {
	    getHistoryList().append("Note: " + note, null);
	}
    }

    /**
     * Lists the rep counts logged with the next weight of the progress
     * enumeration.
     */
    private void showProgressList() {
	// Takes the weight of the next record and lists the reps and date of the records that follow
	// with that same weight, skipping a rep count equal to the one before; 60x8 on Mar 01, 60x8 on
	// Mar 03 and 60x10 on Mar 05 give "8 reps   Mar 01" and "10 reps   Mar 05".
	try {
	    String previousReps = null;
	    if (progressEnum.hasNextElement()) {
		progressEntry = new LogEntry(progressEnum.nextRecord());
		String weight = progressEntry.getWeight();
		int size = getProgressList().size();
		for (int i = 0; i < size; i++) {
		    getProgressList().delete(0);
		}
		getProgressList().append(selectedWorkout, null);
		getProgressList().append("   Weight: " + weight, null);
		while (true) {
		    String reps = progressEntry.getReps();
		    String entryWeight = progressEntry.getWeight();
		    String date = progressEntry.getDate();
		    if (!entryWeight.equals(weight)) {
			// Reading one record too far is undone with previousRecord, so the next call starts at
			// the new weight.
			progressEnum.previousRecord();
			return;
		    }
		    if (!reps.equals(previousReps)) {
			String line = reps + " reps   " + date.substring(4);
			getProgressList().append(line, null);
		    }
		    weight = entryWeight;
		    previousReps = reps;
		    progressEntry = new LogEntry(progressEnum.nextRecord());
		}
	    }
	} catch (Exception e1) {
	    System.out.println(e1 + " at progress display");
	}
    }

    /**
     * Adds one to the count in record 1 of the progress store; when that record is missing the
     * catch stores 1 as the first count.
     */
    private static void incrementProgress() {
	RecordStore store = null;
	try {
	    store = RecordStore.openRecordStore("progress", true);
	    store.getRecord(1);
	    byte[] rec = longToBytes(bytesToLong(store.getRecord(1)) + 1L);
	    store.setRecord(1, rec, 0, rec.length);
	    store.closeRecordStore();
	} catch (InvalidRecordIDException e1) {
	    System.out.println("Storing 1 for first progress");
	    byte[] rec = longToBytes(1L);
	    try {
		store.addRecord(rec, 0, rec.length);
		store.closeRecordStore();
	    } catch (Exception e2) {
	    }
	} catch (Exception e1) {
	    System.out.println("error at addprocess...");
	}
    }

    /**
     * Returns the stored progress count as text, or "" when the store has no count yet.
     */
    private static String readProgressCount() {
	RecordStore store = null;
	try {
	    store = RecordStore.openRecordStore("progress", true);
	    store.getRecord(1);
	    long count = bytesToLong(store.getRecord(1));
	    store.closeRecordStore();
	    return Long.toString(count);
	} catch (InvalidRecordIDException e1) {
	    try {
		store.closeRecordStore();
	    } catch (Exception e2) {
	    }
	} catch (Exception e1) {
	}
	return "";
    }

    /**
     * Stores a setting, adding empty records up to the given id when needed.
     */
    private static void saveSetting(int recordId, String value) {
	// Writes the value as record recordId of the settings store; when that id does not exist yet,
	// empty records are added until it does, so saving setting 2 into an empty store adds records
	// 1 and 2 and then sets 2.
	RecordStore store = null;
	ByteArrayOutputStream bOutputStream = null;
	DataOutputStream outputStream = null;
	byte[] rec = null;
	try {
	    store = RecordStore.openRecordStore("Setting", true);
	    bOutputStream = new ByteArrayOutputStream();
	    outputStream = new DataOutputStream(bOutputStream);
	    outputStream.writeUTF(value);
	    rec = bOutputStream.toByteArray();
	    store.setRecord(recordId, rec, 0, rec.length);
	} catch (InvalidRecordIDException e1) {
	    try {
		for (int nextId = store.getNextRecordID(); nextId < recordId + 1; nextId++) {
		    ByteArrayOutputStream emptyOutputStream = new ByteArrayOutputStream();
		    DataOutputStream emptyDataStream = new DataOutputStream(emptyOutputStream);
		    emptyDataStream.writeUTF("");
		    byte[] emptyRec = emptyOutputStream.toByteArray();
		    store.addRecord(emptyRec, 0, emptyRec.length);
		    emptyDataStream.close();
		    emptyOutputStream.close();
		}
		store.setRecord(recordId, rec, 0, rec.length);
	    } catch (Exception e2) {
	    }
	} catch (Exception e1) {
	}
	try {
	    outputStream.close();
	    bOutputStream.close();
	    store.closeRecordStore();
	} catch (Exception e1) {
	}
    }

    /**
     * Returns the text of record recordId of the settings store, or "" on any failure, including a
     * record that does not exist yet.
     */
    private static String readSetting(int recordId) {
	String value = "";
	try {
	    RecordStore store = RecordStore.openRecordStore("Setting", true);
	    byte[] record = store.getRecord(recordId);
	    ByteArrayInputStream bInputStream = new ByteArrayInputStream(record);
	    DataInputStream inputStream = new DataInputStream(bInputStream);
	    value = inputStream.readUTF();
	    inputStream.close();
	    bInputStream.close();
	    store.closeRecordStore();
	} catch (Exception e1) {
	}
	return value;
    }
}
