/*
 * Runs as a repeating timer task that writes the time since the object was built into entry 2 of a
 * list. Once past a seconds limit, it resets that entry, cancels itself, vibrates and shows the
 * next screen.
 */
package com.brimelix.mobile;

import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

final class ElapsedTimer extends TimerTask implements Runnable {
    private List aList;
    private Display myDisplay;
    private Screen nextScreen;

    private int limitSeconds;
    private int selectedIndex;
    private int minutes;
    private int seconds;
    private long startMillis = System.currentTimeMillis();
    private long now;
    private long elapsedMillis;
    private String elapsedText;

    ElapsedTimer(final List aList, final Display d, Screen nextScreen, String limit) {
        this.aList = aList;
        this.myDisplay = d;
        this.nextScreen = nextScreen;
        // An empty limit means 60 seconds. Any other text must parse as an int, or the constructor
        // throws NumberFormatException.
        if (limit.equals("")) {
            this.limitSeconds = 60;
        } else {
            limitSeconds = Integer.parseInt(limit);
        }
    }

    // Shows the elapsed time in list entry 2; once the seconds pass the limit, vibrates and switches screens
    public final void run() {
        now = System.currentTimeMillis();
        elapsedMillis = now - startMillis;
        minutes = (int) (elapsedMillis / 60000);
        // Seconds are what is left after whole minutes. For example, 125400 ms gives 2 minutes and
        // 5 seconds, shown as "2:05".
        seconds = (int) ((elapsedMillis - (minutes * 60 * 1000)) / 1000);
        if (seconds < 10) {
            elapsedText = Integer.toString(minutes) +":0"+ Integer.toString(seconds);
        } else {
            elapsedText = Integer.toString(minutes) +":"+ Integer.toString(seconds);
        }
        // The selection is read before and restored after replacing entry 2, so the user's choice
        // stays put.
        selectedIndex = aList.getSelectedIndex();
        aList.set(2, elapsedText, null);
        aList.setSelectedIndex(selectedIndex, true);
        // Compares whole seconds, so with the default 60 it fires on the first run at 61 seconds
        // or more.
        if (elapsedMillis / 1000 > limitSeconds) {
            aList.set(2, "0:00", null);
            this.cancel();
            myDisplay.vibrate(1000);
            myDisplay.setCurrent(nextScreen);
            aList = null;
        }
    }
}
