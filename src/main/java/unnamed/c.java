package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// One serving record: a record id, b date, c food group, d remaining balance, e last serving taken,
// f daily goal, g servings taken, h note, a_2 last updated
public final class c {
    public String a;
    public String b;
    public String c;
    public String d;
    public String e;
    public String f;
    public String g;
    public String h;
    public long a_2;

    public c() {
    }

    public c(byte[] candidate) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(candidate));
        a = dis.readUTF();
        b = dis.readUTF();
        c = dis.readUTF();
        d = dis.readUTF();
        e = dis.readUTF();
        f = dis.readUTF();
        g = dis.readUTF();
        h = dis.readUTF();
        a_2 = dis.readLong();
        dis.close();
    }

    public final void a(String a, String b, String c, String d, String e, String f, String g, String h, long a_2) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
        this.h = h;
        this.a_2 = a_2;
    }
}
