/*
 * Keeps the remembered Bluetooth printers in a TreeSet ordered newest connection first, and
 * mirrors it to the private app file history_printers. The constructor reads that file on the
 * calling thread. addPrinter drops any entry with the same MAC, inserts the new one and queues a
 * write on the background executor. Reads and changes of the set, and the write of it, all lock on
 * this object, so a queued save captures the set as it stands when the save runs, not when it was
 * queued.
 */
package com.didi.aam.oil.service.bp;

import android.content.Context;
import android.text.TextUtils;

import com.didi.aam.core.executor.BackgroundExecutor;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.TreeSet;

public class HistoryBluetoothPrinters implements Serializable {
    private static final long serialVersionUID = 887779666L;
    /**
     * Replaced wholesale by the set loaded from the file.
     */
    private TreeSet<HistoryBluetoothPrinter> mHistoryBluetoothPrinters = new TreeSet<HistoryBluetoothPrinter>();
    /**
     * Not serialized; both must be non-null, since loading uses the context and every add hands a
     * save to the executor.
     */
    private transient BackgroundExecutor executor;
    private transient Context context;

    public HistoryBluetoothPrinters(BackgroundExecutor executor, Context context) {
        this.executor = executor;
        this.context = context;
        // Read at once: the printer service auto-connects to the first entry right after creating this.
        loadPrinters();
    }

    /**
     * Linear scan by MAC equality over every entry; a null or empty MAC returns null without
     * taking the lock.
     */
    public HistoryBluetoothPrinter findPrinter(String macAddress) {
        if (TextUtils.isEmpty(macAddress)) {
            return null;
        }
        synchronized (this) {
            for (HistoryBluetoothPrinter printer : mHistoryBluetoothPrinters) {
                if (printer != null && macAddress.equals(printer.mPrinterMac)) {
                    return printer;
                }
            }
        }
        return null;
    }

    public void addPrinter(HistoryBluetoothPrinter printer) {
        if (printer == null) {
            return;
        }

        synchronized (this) {
            // A printer with an existing MAC replaces the stored entry, which the time-ordered
            // search of add would miss.
            removePrinter(findPrinter(printer.mPrinterMac));
            mHistoryBluetoothPrinters.add(printer);
            // The write runs later on the executor; this call returns before the file changes.
            savePrinters();
        }
    }

    /**
     * TreeSet.remove finds the entry through compareTo, not equals, and nothing here saves, so the
     * file keeps a removed printer until the next addPrinter writes the set.
     */
    public void removePrinter(HistoryBluetoothPrinter printer) {
        if (printer == null) {
            return;
        }

        synchronized (this) {
            mHistoryBluetoothPrinters.remove(printer);
        }
    }

    /**
     * Returns null rather than an empty set, and otherwise the internal set object itself, so
     * callers see later changes to it.
     */
    public synchronized TreeSet<HistoryBluetoothPrinter> getPrinters() {
        if (mHistoryBluetoothPrinters.isEmpty()) {
            return null;
        }
        return mHistoryBluetoothPrinters;
    }

    /**
     * The Runnable is invoked directly with run(), not passed to the executor, so the read
     * finishes on the caller's thread while holding this object's lock.
     */
    @SuppressWarnings("unchecked")
    private synchronized void loadPrinters() {
        // Reading the object from a file
        new Runnable() {
            @Override
            public void run() {
                InputStream file = null;
                ObjectInputStream in = null;
                try {
                    // Any failure, including a missing file on first use, is printed and leaves
                    // the set as it was, which is empty when called from the constructor.
                    file = context.openFileInput("history_printers");
                    in = new ObjectInputStream(file);

                    // Method for deserialization of object
                    mHistoryBluetoothPrinters = (TreeSet<HistoryBluetoothPrinter>) in.readObject();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }.run();
    }

    private void savePrinters() {
        // Saving of object in a file
        executor.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream file = null;
                ObjectOutputStream out = null;
                try {
                    // Without MODE_APPEND the file's previous contents are replaced, so each save
                    // writes the whole current set.
                    file = context.openFileOutput("history_printers", Context.MODE_PRIVATE);
                    out = new ObjectOutputStream(file);

                    // Under the lock that addPrinter and removePrinter change the set under.
                    synchronized (HistoryBluetoothPrinters.this) {
                        out.writeObject(mHistoryBluetoothPrinters);
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }
}
