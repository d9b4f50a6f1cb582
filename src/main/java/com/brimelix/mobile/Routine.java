/*
 * Holds a named routine with an int id and a list of item strings. It is either built empty and
 * filled by set, or decoded from a record. Decoding reads an int id, a UTF name, an int count,
 * then that many UTF items.
 */
package com.brimelix.mobile;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

final public class Routine {
    private String name;
    private Vector items;
    private int count;
    private int id;

    public Routine() {
    }

    public Routine(byte[] candidate) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dis = new DataInputStream(bais);
        id = dis.readInt();
        name = dis.readUTF();
        count = dis.readInt();
        items = new Vector();
        // If the count exceeds the items present, readUTF throws EOFException, which leaves the
        // constructor as an IOException.
        for (int i = 0; i < count; i++) {
            items.addElement(dis.readUTF());
        }
        dis.close();
    }
    
    /**
     * Writers loop count times over items, so count must not exceed items.size().
     */
    public final void set(int id,  String name, int count, Vector items) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.items = items;
    }
    
    public final String getName() {
        return name;
    }
    
    public final int getCount() {
        return count;
    }
    
    /**
     * Returns the stored Vector itself.
     */
    public final Vector getItems() {
        return items;
    }
    
    public final int getId() {
        return id;
    }
}
