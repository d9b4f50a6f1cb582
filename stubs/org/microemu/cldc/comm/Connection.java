// Stand-in for a device's serial port: MicroEmulator has no "comm" protocol. Connector.open("comm:com0") comes
// here; what the MIDlet writes to the port goes to <user.home>/.microemulator/COM0.txt (the port's name in
// upper case), made anew for each connection. List the port in -Dmicroedition.commports=COM0.
package org.microemu.cldc.comm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.CommConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, CommConnection {
    private File file;
    private int baudRate = 19200;

    public javax.microedition.io.Connection open(String name) throws IOException {
        String port = name.substring(name.indexOf(':') + 1).split(";")[0].toUpperCase();
        file = new File(System.getProperty("user.home"), ".microemulator/" + port + ".txt");
        return this;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int setBaudRate(int baudRate) {
        int previous = this.baudRate;
        this.baudRate = baudRate;
        return previous;
    }

    public OutputStream openOutputStream() throws IOException {
        file.getParentFile().mkdirs();
        return new FileOutputStream(file);
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    public InputStream openInputStream() throws IOException {
        throw new IOException("nothing is sent back on " + file.getName());
    }

    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    public void close() {
    }
}
