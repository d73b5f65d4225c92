package com.didi.speechsynthesizer.stat;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The engine's error statistics: one row per synthesis outcome (time, code, text). It takes rows
 * until it holds {@link #MAX_RECORDS}, a batch that is then ready to hand over.
 */
public class StatDb extends SQLiteOpenHelper {

    static final String NAME = "tts_stat.db";
    static final int MAX_RECORDS = 200;

    private static StatDb instance;

    private final Context context;
    private SQLiteDatabase db;

    private StatDb(Context context) {
        super(context, NAME, null, 1);
        this.context = context;
    }

    /** One database per application context; a new context closes the old one's. */
    public static synchronized StatDb getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance != null && instance.context != app) {
            instance.close();
            instance = null;
        }
        if (instance == null) {
            instance = new StatDb(app);
        }
        return instance;
    }

    public static synchronized void destroyInstance() {
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stat (_id INTEGER PRIMARY KEY AUTOINCREMENT, time INTEGER, code INTEGER, text TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS stat");
        onCreate(db);
    }

    public synchronized void open() {
        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }
    }

    public synchronized boolean isClosed() {
        return db == null || !db.isOpen();
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }

    /** True once a full batch is held. */
    public synchronized boolean isReady() {
        open();
        return DatabaseUtils.queryNumEntries(db, "stat") >= MAX_RECORDS;
    }

    public synchronized void record(long time, int code, String text) {
        open();
        db.execSQL("INSERT INTO stat (time, code, text) VALUES (?, ?, ?)", new Object[]{time, code, text});
    }
}
