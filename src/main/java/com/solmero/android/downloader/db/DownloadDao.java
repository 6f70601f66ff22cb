package com.solmero.android.downloader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * 下载记录的本地数据库：每个任务一行，保存序列化后的下载实体
 */
public class DownloadDao {
    private static DownloadDao instance;
    private final SQLiteOpenHelper helper;

    private DownloadDao(Context context) {
        helper = new SQLiteOpenHelper(context, "downloader.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE download (id TEXT PRIMARY KEY, entity BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized DownloadDao getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 查询所有的下载记录
     */
    public synchronized ArrayList<DownloadEntity> queryAll() {
        ArrayList<DownloadEntity> entities = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("download", new String[]{"entity"},
                null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
                    entities.add((DownloadEntity) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return entities;
    }

    /**
     * 新增或更新一条下载记录
     */
    public synchronized void update(DownloadEntity entity) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(entity);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", entity.id);
        values.put("entity", bytes.toByteArray());
        helper.getWritableDatabase().insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
