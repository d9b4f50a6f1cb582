/*
 * Appends a line after a newline to a TextBox's text, so an empty box gets "\n" plus the line.
 */
package com.brimelix.mobile;

import javax.microedition.lcdui.TextBox;

final class TextBoxWriter {

    public static void appendLine(String line, TextBox tb) {
        tb.setString(tb.getString().concat("\n" + line));
    }
}
