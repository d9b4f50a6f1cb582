// Stand-in for the sync server of www.weightlog.example and www.dietapp.example: POST /WorkOut/MWTServer on port
// 8080 of the address that the hosts file stubs/hosts gives those names on this machine, so that, as on a phone,
// localhost does not reach it. It keeps what it receives per user name while it runs. main() starts it, then
// MicroEmulator's window (org.microemu.app.Main) with the given arguments.
package com.brimelix.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class SyncServer {
    // per user: weight sets as uploaded (date, routine, exercise, note, set, weight, reps, time, progress, workout note)
    public static final Map<String, List<String[]>> weightSets = new HashMap<>();
    // per user: serving records as uploaded (date, group, balance, goal, taken, note, updated)
    public static final Map<String, List<String[]>> servings = new HashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("www.weightlog.example"), 8080), 0);
            server.createContext("/WorkOut/MWTServer", SyncServer::handle);
            server.start();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        org.microemu.app.Main.main(args);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        DataInputStream in = new DataInputStream(exchange.getRequestBody());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        int status = 200;
        synchronized (SyncServer.class) {
            int op = in.readInt();
            if (op == 1) {
                int count = in.readInt();
                List<String[]> sets = weightSets.computeIfAbsent(in.readUTF(), user -> new ArrayList<>());
                for (int i = 0; i < count; i++) {
                    sets.add(new String[] {in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(),
                            in.readUTF(), in.readUTF(), Long.toString(in.readLong()), in.readUTF(), in.readUTF()});
                }
                out.writeInt(count);
            } else if (op == 2) {
                int count = in.readInt();
                List<String[]> records = servings.computeIfAbsent(in.readUTF(), user -> new ArrayList<>());
                for (int i = 0; i < count; i++) {
                    records.add(new String[] {in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(),
                            in.readUTF(), Long.toString(in.readLong())});
                }
            } else if (op == 4) {
                List<String[]> sets = weightSets.getOrDefault(in.readUTF(), new ArrayList<>());
                Map<String, Set<String>> routines = new LinkedHashMap<>();
                out.writeInt(sets.size());
                for (String[] set : sets) {
                    for (int field : new int[] {0, 2, 4, 5, 6, 3, 1}) {
                        out.writeUTF(set[field]);
                    }
                    out.writeLong(Long.parseLong(set[7]));
                    out.writeUTF(set[8]);
                    out.writeUTF(set[9]);
                    routines.computeIfAbsent(set[1], name -> new LinkedHashSet<>()).add(set[2]);
                }
                out.writeInt(routines.size());
                for (Map.Entry<String, Set<String>> routine : routines.entrySet()) {
                    out.writeUTF(routine.getKey());
                    out.writeInt(routine.getValue().size());
                    for (String exercise : routine.getValue()) {
                        out.writeUTF(exercise);
                    }
                }
            } else {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, body.size() == 0 ? -1 : body.size());
        try (OutputStream response = exchange.getResponseBody()) {
            body.writeTo(response);
        }
    }
}
