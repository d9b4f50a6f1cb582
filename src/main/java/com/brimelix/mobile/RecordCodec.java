/*
 * Encodes three strings into one record with writeUTF and reads back the first, second or third of
 * them. Each field starts with a two-byte length, so reaching a later field means reading past the
 * earlier ones. For example, "7", "legs", "squat" encode to 3 + 6 + 7 = 16 bytes.
 */
package com.brimelix.mobile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final public class RecordCodec {
    private RecordCodec() {
    }

    public static byte[] encodeRecord(String id, String item1, String item2) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeUTF(id);
            dos.writeUTF(item1);
            dos.writeUTF(item2);
        } catch (IOException ioe) {
            System.out.println(ioe);
            ioe.printStackTrace();
        }
        return baos.toByteArray();
    }

    public static String readSecondField(byte[] candidate) {
        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dis = new DataInputStream(bais);
        String secondField = null;
        try {
            // Read only to move past the first field.
            dis.readUTF();
            secondField = dis.readUTF();
            dis.close();
        } catch (Exception e) {
        }
        // A record too short or malformed for the fields yields null, since the exception is
        // swallowed.
        return secondField;
    }

    public static String readFirstField(byte[] candidate) {
        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dis = new DataInputStream(bais);
        String firstField = null;
        try {
            firstField = dis.readUTF();
            dis.close();
        } catch (Exception e) {
        }
        return firstField;
    }

    public static String readThirdField(byte[] candidate) {
        ByteArrayInputStream bais = new ByteArrayInputStream(candidate);
        DataInputStream dis = new DataInputStream(bais);
        String thirdField = null;
        try {
            dis.readUTF();
            dis.readUTF();
            thirdField = dis.readUTF();
            dis.close();
        } catch (Exception e) {
        }
        return thirdField;
    }
}
