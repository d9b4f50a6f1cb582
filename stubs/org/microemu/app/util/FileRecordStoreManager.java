// Stand-in for MicroEmulator's FileRecordStoreManager (--rms file), which loads a new copy of a store from disk at
// every openRecordStore(): a store opened twice is two copies, and the last one written wins (a set note saved while
// the workout log is open is lost at the next set). This one follows MIDP: openRecordStore() returns the one open
// instance, which closes when closeRecordStore() has been called as often as openRecordStore(). Stores are kept in
// <user.home>/.microemulator/suite-<suite name>/<store>.rs. It stands ahead of the host jar (pom.xml).
package org.microemu.app.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Config;
import org.microemu.util.ExtendedRecordListener;
import org.microemu.util.RecordStoreImpl;

/**
 * Each open name maps in openStores to a SharedStore whose openCount counts opens, and
 * deleteRecordStore() refuses a name still in that map. A store created by openRecordStore() is
 * written to disk at once, so listRecordStores() sees it before any record is added. saveChanges()
 * rewrites the whole .rs file from store.write(), creating the suite folder if needed. If reading
 * an existing file fails, the IOException comes back as a RecordStoreException and nothing is
 * added to openStores.
 */
public class FileRecordStoreManager implements RecordStoreManager {
    private static final String SUFFIX = ".rs";
    private final Hashtable<String, SharedStore> openStores = new Hashtable<>();
    private MicroEmulator emulator;
    private ExtendedRecordListener recordListener;

    public String getName() {
        return "File record store";
    }

    public void init(MicroEmulator emulator) {
        this.emulator = emulator;
    }

    private File folder() {
        return new File(Config.getConfigPath(), "suite-" + emulator.getLauncher().getSuiteName());
    }

    private File file(String name) {
        return new File(folder(), name + SUFFIX);
    }

    public synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        SharedStore store = openStores.get(name);
        if (store == null) {
            File file = file(name);
            if (file.exists()) {
                try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
                    store = new SharedStore(this, in, name);
                } catch (IOException e) {
                    throw new RecordStoreException(e.toString());
                }
            } else if (create) {
                store = new SharedStore(this, name);
            } else {
                throw new RecordStoreNotFoundException(name);
            }
            store.setOpen(true);
            if (!file.exists()) {
                saveChanges(store);
            }
            if (recordListener != null) {
                store.addRecordListener(recordListener);
            }
            openStores.put(name, store);
            fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_OPEN, name);
        }
        store.openCount++;
        return store;
    }

    public synchronized void deleteRecordStore(String name) throws RecordStoreException {
        if (openStores.containsKey(name)) {
            throw new RecordStoreException("record store " + name + " is open");
        }
        File file = file(name);
        if (!file.exists()) {
            throw new RecordStoreNotFoundException(name);
        }
        if (!file.delete()) {
            throw new RecordStoreException("unable to delete " + file);
        }
        fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_DELETE, name);
    }

    public String[] listRecordStores() {
        String[] files = folder().list((dir, fileName) -> fileName.endsWith(SUFFIX));
        if (files == null || files.length == 0) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            files[i] = files[i].substring(0, files[i].length() - SUFFIX.length());
        }
        return files;
    }

    public void saveChanges(RecordStoreImpl store) throws RecordStoreException {
        File file = file(store.getName());
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            store.write(out);
        } catch (IOException e) {
            throw new RecordStoreException(e.toString());
        }
    }

    public int getSizeAvailable(RecordStoreImpl store) {
        return (int) Math.min(Integer.MAX_VALUE, folder().getUsableSpace());
    }

    public void deleteStores() {
        String[] names = listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            file(names[i]).delete();
        }
    }

    public void setRecordListener(ExtendedRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void fireRecordStoreListener(int type, String name) {
        if (recordListener != null) {
            recordListener.recordStoreEvent(type, System.currentTimeMillis(), name);
        }
    }

    private final class SharedStore extends RecordStoreImpl {
        private final String name;
        private int openCount;

        SharedStore(RecordStoreManager manager, String name) {
            super(manager, name);
            this.name = name;
        }

        SharedStore(RecordStoreManager manager, DataInputStream in, String name) throws IOException {
            super(manager, in);
            this.name = name;
        }

        public void closeRecordStore() throws RecordStoreException {
            synchronized (FileRecordStoreManager.this) {
                if (openCount > 1) {
                    openCount--;
                    return;
                }
                openCount = 0;
                openStores.remove(name);
            }
            super.closeRecordStore();
        }
    }
}
