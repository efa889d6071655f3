/*
 * Maps plain Java objects to rows of a local SQLite database by reflection, and stores string
 * key/value settings in a Configuration table. A single lazily built instance wraps an open helper
 * that creates both tables, seeds one configuration row, and rebuilds everything when the stored
 * version differs. Reads take a model's public String, int, long, double and boolean fields (and
 * their boxed forms), query the table named after the class, and copy each column back by
 * position. Writes and deletes turn the same fields into values or key arguments inside a
 * transaction opened by beginDBTransaction and closed by endDBTransaction, which commits only
 * after setTransactionSuccessful.
 */
package com.neusoft.youshaa.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.neusoft.youshaa.YoushaaApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 静态类管理db数据库
 */
public class YoushaaHelperDB {

    /**
     * 配置表字段
     */
    public static class ConfigurationCols {
        /**
         * Column names of the Configuration table, used by getConfigurationValue and
         * setConfigurationValue to build their SQL; they must match the CREATE statement in the
         * helper.
         */
        public static final String KEY = "key";
        public static final String VALUE = "value";
    }

    /**
     * Table names match model class names with a leading "DB" removed, so a model class
     * DBParkingInformation reads and writes ParkingInformation, while a class without the prefix
     * is used as is.
     */
    public static final String TABLE_PARKING_INFORMATION = "ParkingInformation";
    public static final String TABLE_CONFIGURATION = "Configuration";
    /**
     * 数据库管理类实例
     */
    private YoushaaHelperDatabaseHelper mDBHelper;
    private static final String TAG = "YoushaaHelperDB";
    /**
     * Set once by getInstance, whose lock keeps two threads from each building an instance.
     */
    private volatile static YoushaaHelperDB instance;

    // 用于调试
    private static boolean DEBUG = true;

    /**
     * Writing the CheckDB row opens the database, which runs onCreate or onUpgrade as needed; if
     * that throws, the helper is closed and replaced by a fresh one, and the write is not retried.
     */
    private YoushaaHelperDB(Context context) {
        try {
            mDBHelper = new YoushaaHelperDatabaseHelper(context);
            setConfigurationValue("CheckDB", "OK");
        } catch (Exception e) {
            mDBHelper.close();
            mDBHelper = new YoushaaHelperDatabaseHelper(context);
        }
    }


    /**
     * Uses the application context so the instance can live as long as the process.
     */
    public static synchronized YoushaaHelperDB getInstance() {
        if (instance == null) {
            instance = new YoushaaHelperDB(YoushaaApplication.getApplication());
        }
        return instance;
    }

    /**
     * Logging happens only while DEBUG is true.
     */
    private static void logMethodBegin(String name) {
        if (DEBUG)
            Log.d(TAG, String.format("Begin %s.", name));
    }

    private static void logMethodEnd(String name) {
        if (DEBUG)
            Log.d(TAG, String.format("End %s.", name));
    }

    /**
     * 获取数据库操作实例
     */
    public SQLiteDatabase getWritableDatabase() {
        return mDBHelper.getWritableDatabase();
    }

    /**
     * Tries at most twice: a null or closed handle is swapped for a writable one from the helper,
     * and after a failure the handle is dropped so the second pass fetches a new one; if both
     * passes fail it returns without a transaction and without throwing.
     */
    public void beginDBTransaction(SQLiteDatabase db) {
        for (int i = 0; i < 2; i++)
            try {
                if (db == null || !db.isOpen())
                    db = mDBHelper.getWritableDatabase();
                db.beginTransaction();
                return;
            } catch (Exception e) {
                e.printStackTrace();
                if (db != null && !db.isOpen())
                    db.close();
                db = null;
            }
    }

    /**
     * Ending a transaction commits it only if setTransactionSuccessful was called since it began;
     * otherwise its changes roll back. Errors are printed, not thrown, so callers' finally blocks
     * always complete.
     */
    public void endDBTransaction(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen())
                db.endTransaction();
            else
                Log.w(TAG, "endDBTransaction db is null/not Open");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭数据库连接。
     */
    public synchronized void closeDB() {
        // After closing, the helper opens the database again on the next get call, so later
        // queries still work.
        logMethodBegin("closeDB");
        mDBHelper.close();
        logMethodEnd("closeDB");
    }

    /**
     * 获取数据表中的一条数据
     */
    public <T> T queryOneDBData(Class<T> T, String selection, String... selectionArgs) {
        // Returns null when no row matches; with no order given, which row comes first is left to
        // SQLite.
        List<T> modle = queryDBDataOrder(T, null, selection, selectionArgs);
        if (modle != null && modle.size() > 0)
            return modle.get(0);
        return null;
    }

    /**
     * 获取数据表中的一条数据
     */
    public <T> T queryOneDBDataOrder(Class<T> T, String orderCols, String selection, String... selectionArgs) {
        T result = null;
        List<T> modle = queryDBDataOrder(T, orderCols, selection, selectionArgs);
        if (modle != null && modle.size() > 0)
            result = modle.get(0);
        return result;
    }

    /**
     * 获取数据表中的数据
     */
    public <T> List<T> queryDBData(Class<T> T, String selection, String... selectionArgs) {
        return queryDBDataOrder(T, null, selection, selectionArgs);
    }


    /**
     * 获取数据表中的数据
     */
    public <T> List<T> queryDBDataOrder(Class<T> T, String orderCols, String selection, String... selectionArgs) {
        // Every query overload ends in queryDBLimitOrderByData, which does the actual reading.
        return queryDBOrderByData(T, orderCols, selection, selectionArgs);
    }

    /**
     * 获取数据表中的数据
     */
    public <T> List<T> queryDBDataLimitOrder(Class<T> T, String orderCols, String limit, String selection,
                                             String... selectionArgs) {
        return queryDBLimitOrderByData(T, orderCols, limit, selection, selectionArgs);
    }


    /**
     * 获取数据表中的数据
     */
    public <T> List<T> queryDBOrderByData(Class<T> T, String orederBy, String selection,
                                                    String... selectionArgs) {
        return queryDBLimitOrderByData(T, orederBy, "", selection, selectionArgs);
    }

    /**
     * 获取数据表中的数据
     */
    public <T> List<T> queryDBLimitOrderByData(Class<T> T, String orederBy, String limit, String selection,
                                                         String... selectionArgs) {

        List<T> result = new ArrayList<T>();

        SQLiteDatabase db = mDBHelper.getReadableDatabase();

        // getFields returns only public fields, including inherited ones, so private fields never
        // become columns.
        Field[] fields = T.getFields();
        List<Field> fs = new ArrayList<Field>();
        List<String> fieldsName = new ArrayList<String>();
        // fs and fieldsName are filled in the same order, so cursor column i always belongs to
        // fs.get(i); the copy loop below relies on that pairing.
        getDBModleInfo(fields, fs, fieldsName);

        SelectionBuilder builder = new SelectionBuilder();
        String table = T.getSimpleName();
        if (table.startsWith("DB")) {
            table = table.substring(2);
        }
        String[] fieldNames = fieldsName.toArray(new String[fieldsName.size()]);
        builder.table(table).where(selection, selectionArgs);
        // Empty strings fill the two arguments between the column list and the ordering.
        Cursor dataCursor = builder.query(db, fieldNames, "", "", orederBy, limit);
        if (dataCursor != null) {
            while (dataCursor.moveToNext()) {
                try {
                    // newInstance needs an accessible no-argument constructor; each row gets its
                    // own object.
                    T data = T.newInstance();
                    for (int i = 0; i < fieldNames.length; i++) {
                        Field item = fs.get(i);
                        Class<?> cls = item.getType();

                        if (cls.equals(String.class)) {
                            item.set(data, dataCursor.getString(i));
                        } else if (cls.equals(int.class)) {
                            item.setInt(data, dataCursor.getInt(i));
                        } else if (cls.equals(Integer.class)) {
                            item.set(data, dataCursor.getInt(i));
                        } else if (cls.equals(long.class)) {
                            item.setLong(data, dataCursor.getLong(i));
                        } else if (cls.equals(Long.class)) {
                            item.set(data, dataCursor.getLong(i));
                        } else if (cls.equals(double.class)) {
                            item.setDouble(data, dataCursor.getDouble(i));
                        } else if (cls.equals(Double.class)) {
                            item.set(data, dataCursor.getDouble(i));
                        } else if (cls.equals(boolean.class)) {
                            // Booleans are read as integers, any non-zero value meaning true,
                            // matching the 1 or 0 written by dbModleToContentValues.
                            item.setBoolean(data, (dataCursor.getInt(i) != 0));
                        } else if (cls.equals(Boolean.class)) {
                            item.set(data, (dataCursor.getInt(i) != 0));
                        }
                    }

                    result.add(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, such as a class that cannot be instantiated, stops reading; the
                    // rows built so far are still returned.
                    break;
                }

            }
            dataCursor.close();
        }

        return result;
    }

    /**
     * 插入数据
     */
    public <T> long saveDBData(T data) {
        // A null model saves nothing and returns 0.
        long result = 0;

        if (data != null) {

            ArrayList<T> modles = new ArrayList<T>();
            modles.add(data);

            result = saveDBData(modles);
        }

        return result;
    }


    /**
     * 插入数据
     */
    public <T> long saveDBData(List<T> data) {
        long result = 0;
        long rowId = 0;

        if (data != null && data.size() > 0) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            // The first element's class decides the table and the columns for every element, so
            // the list is expected to hold one model type.
            Class<? extends Object> cls = data.get(0).getClass();
            Field[] fields = cls.getFields();
            List<Field> fs = new ArrayList<Field>();
            List<String> fieldsName = new ArrayList<String>();
            getDBModleInfo(fields, fs, fieldsName);

            String table = cls.getSimpleName();
            if (table.startsWith("DB")) {
                table = table.substring(2);
            }

            try {
                beginDBTransaction(db);

                for (T modle : data) {
                    ContentValues initialValues = dbModleToContentValues(modle, fs);
                    // replace inserts the row or, when it collides with an existing primary key
                    // such as id, deletes the old row and inserts this one; -1 means the row
                    // failed and it is left out of the result.
                    rowId = db.replace(table, null, initialValues);
                    // The result is a sum of row ids, not a count: saving two rows that get ids 5
                    // and 7 returns 12.
                    if (rowId != -1)
                        result += rowId;
                }

                // Marks the batch for commit; if a replace throws before this, endDBTransaction
                // rolls back every row of the batch.
                db.setTransactionSuccessful();
            } finally {
                endDBTransaction(db);
            }
        }

        return result;
    }


    /**
     * 删除数据
     */
    public <T> long deleteDBData(List<T> data) {
        long result = 0;
        if (data != null && data.size() > 0) {
            Class<? extends Object> cls = data.get(0).getClass();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String table = cls.getSimpleName();
            if (table.startsWith("DB")) {
                table = table.substring(2);
            }
            // table_info returns one row per column; its pk value is 0 for non-key columns and the
            // column's position within the primary key otherwise.
            Cursor cursor = db.rawQuery("pragma table_info ('" + table + "');", null);
            int nameIndex = cursor.getColumnIndex("name");
            int pkIndex = cursor.getColumnIndex("pk");
            StringBuffer whereClause = new StringBuffer();
            List<String> whereArgs = new ArrayList<String>();
            List<Field> fs = new ArrayList<Field>();
            while (cursor.moveToNext()) {
                // Only the column at primary-key position 1 is taken; for ParkingInformation that
                // is id, giving the clause "id = ?".
                if (cursor.getInt(pkIndex) == 1) {
                    if (whereClause.length() > 0) {
                        whereClause.append(" AND ");
                    }
                    whereClause.append(cursor.getString(nameIndex)).append(" = ?");

                    try {
                        // The model must expose a public field named exactly like the key column;
                        // when it doesn't, the clause still names the column but no value is bound
                        // for it.
                        Field field = cls.getField(cursor.getString(nameIndex));
                        fs.add(field);
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                    }

                }
            }
            cursor.close();
            String whereClauseTmp = whereClause.toString();

            try {
                beginDBTransaction(db);

                for (T modle : data) {
                    // 每条记录只绑定自己的主键值
                    whereArgs.clear();
                    for (Field field : fs) {
                        Class<?> filedClass = field.getType();
                        if (filedClass.equals(String.class)) {
                            // Key values are bound as text made by toString; a null key field
                            // throws here, which sends control to the catch below.
                            whereArgs.add(field.get(modle).toString());
                        } else if ((filedClass.equals(int.class) || filedClass.equals(Integer.class))) {
                            whereArgs.add(field.get(modle).toString());
                        } else if ((filedClass.equals(long.class) || filedClass.equals(Long.class))) {
                            whereArgs.add(field.get(modle).toString());
                        } else if ((filedClass.equals(double.class) || filedClass.equals(Double.class))) {
                            whereArgs.add(field.get(modle).toString());
                        } else if ((filedClass.equals(boolean.class) || filedClass.equals(Boolean.class))) {
                            // Boolean keys are bound as "1" or "0" to match how they are stored.
                            whereArgs.add(String.valueOf((Boolean) field.get(modle) ? 1 : 0));
                        }
                    }

                    // Each delete removes the rows whose key matches this model, usually one or
                    // none, and adds that count to the total.
                    int count = db.delete(table, whereClauseTmp, whereArgs.toArray(new String[whereArgs.size()]));
                    result += count;
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // The transaction rolls back, so no row was removed.
                result = 0;
            } finally {
                endDBTransaction(db);
            }

        }
        return result;
    }

    /**
     * 获取配置信息
     */
    public String getConfigurationValue(String key) {

        logMethodBegin("getConfigurationValue");

        String result = null;

        // A null or empty key returns null without opening the database.
        if (key != null && !key.isEmpty()) {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(
                    "SELECT " + ConfigurationCols.VALUE + " FROM " + TABLE_CONFIGURATION + " WHERE key = ?",
                    new String[] {
                            key
                    });

            if (cursor != null) {
                // Because key is the table's primary key, at most one row can match; no row leaves
                // the result null.
                if (cursor.moveToFirst()) {
                    result = cursor.getString(0);
                }
                cursor.close();
            }

        }

        logMethodEnd("getConfigurationValue");

        return result;

    }

    /**
     * 写入配置信息
     */
    public synchronized void setConfigurationValue(String key, String value) {

        logMethodBegin("setConfigurationValue");

        // An empty or null key is ignored. REPLACE keeps one row per key, inserting a new key or
        // overwriting the value of an existing one.
        if (key != null && !key.isEmpty()) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            try {
                beginDBTransaction(db);
                db.execSQL("REPLACE INTO " + TABLE_CONFIGURATION + " (" + ConfigurationCols.KEY + ", "
                        + ConfigurationCols.VALUE + ") VALUES(?, ?);", new Object[] {
                                key, value
                        });

                db.setTransactionSuccessful();
            } finally {
                endDBTransaction(db);
            }
        }

        logMethodEnd("setConfigurationValue");
    }

    /**
     * Keeps only fields whose type the read and write code can convert, in the order getFields
     * returned them; names are wrapped in brackets so names that are SQL keywords, such as key,
     * stay valid column names.
     */
    private void getDBModleInfo(Field[] fields, List<Field> fs, List<String> fieldsName) {
        for (Field item : fields) {
            Class<?> cls = item.getType();

            if (cls.equals(Integer.class) || cls.equals(int.class) || cls.equals(Long.class) || cls.equals(long.class)
                    || cls.equals(Double.class) || cls.equals(double.class) || cls.equals(Boolean.class)
                    || cls.equals(boolean.class) || cls.equals(String.class)) {
                fs.add(item);
                fieldsName.add("[" + item.getName() + "]");
            }
        }
    }

    private <T> ContentValues dbModleToContentValues(T modle, List<Field> fs) {
        ContentValues initialValues = new ContentValues();
        for (Field item : fs) {
            Class<?> cls = item.getType();
            try {
                // A field named updateTime is never copied from the model: it is set to the
                // current time in milliseconds, so every save refreshes it.
                if (item.getName().equals("updateTime")) {
                    initialValues.put("[updateTime]", System.currentTimeMillis());
                    continue;
                }

                String fieldName = "[" + item.getName() + "]";

                if (cls.equals(String.class) || cls.equals(Integer.class) || cls.equals(Long.class)
                        || cls.equals(Double.class) || cls.equals(Boolean.class)) {
                    // Boxed values are stored as their toString() text, a Boolean as 1 or 0, and a
                    // null box becomes SQL NULL. Primitives are stored natively, with boolean as 1 or 0.
                    if (item.get(modle) instanceof Boolean)
                        initialValues.put(fieldName, (Boolean) item.get(modle) ? 1 : 0);
                    else if (item.get(modle) != null)
                        initialValues.put(fieldName, item.get(modle).toString());
                    else
                        initialValues.putNull(fieldName);
                } else if (cls.equals(int.class)) {

                    // Primitives cannot be null, so they are written as is: an int left at 0 is
                    // stored as 0, not NULL.
                    initialValues.put(fieldName, item.getInt(modle));

                } else if (cls.equals(long.class)) {

                    initialValues.put(fieldName, item.getLong(modle));

                } else if (cls.equals(double.class)) {

                    initialValues.put(fieldName, item.getDouble(modle));

                } else if (cls.equals(boolean.class)) {

                    initialValues.put(fieldName, item.getBoolean(modle) ? 1 : 0);

                }

            } catch (Exception e) {
                // A field that fails to read is left out of the values, and the row is still saved
                // with the remaining columns.
                e.printStackTrace();
            }

        }

        return initialValues;
    }

    /**
     * Opens or creates the database file, builds the schema the first time, and rebuilds it when
     * the stored version differs from DATABASE_VERSION.
     */
    private static class YoushaaHelperDatabaseHelper extends SQLiteOpenHelper {

        /**
         * 数据库名称
         */
        private final static String DATABASE_NAME = "Youshaa.db";

        /**
         * 数据库版本参数，当数据库有改变时需要修改
         */
        private final static int DATABASE_VERSION = 3;


        /**
         * 创建数据库语句。
         */
        private static final String CREATE_DB_SQLS[] = {
                "CREATE TABLE IF NOT EXISTS [ParkingInformation] ( "
                        + " [id] INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + " [addTime] INTEGER NOT NULL, "
                        + " [updateTime] INTEGER NOT NULL, "
                        + " [deleted] INTEGER NOT NULL DEFAULT (0), "
                        + " [userID] TEXT(32) NOT NULL, "
                        + " [mallID] TEXT(32), "
                        + " [mallName] TEXT(50), "
                        + " [poid] TEXT(50), "
                        + " [carNo] TEXT(10), "
                        + " [carportID] TEXT(32), "
                        + " [carportName] TEXT, "
                        + " [floorID] INTEGER, "
                        + " [fx] TEXT, "
                        + " [fy] TEXT);",
                "CREATE TABLE IF NOT EXISTS [Configuration] ( "
                        + " [key] TEXT(128) NOT NULL, "
                        + " [value] TEXT(1024), "
                        + " CONSTRAINT [] PRIMARY KEY ([key]));"
        };

        /**
         * 删除数据库语句。
         */
        private static final String DROP_DB_SQLS[] = {
                "DROP TABLE IF EXISTS ParkingInformation;",
                "DROP TABLE IF EXISTS Configuration;"
        };

        /**
         * 向数据库插入语句。
         */
        private static final String INSERT_DATA_SQLS[] = {
                "insert into [Configuration] values('company', 'ExampleCorp');"
        };
        /**
         * 构造方法
         */
        public YoushaaHelperDatabaseHelper(Context context) {
            // Nothing is opened here; the file is created or upgraded on the first
            // getReadableDatabase or getWritableDatabase call.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once for a new database: creates both tables, then inserts the seed configuration
         * row from INSERT_DATA_SQLS.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            logMethodBegin("onCreate ");
            for (String sql : CREATE_DB_SQLS) {
                db.execSQL(sql);
            }
            for (String sql : INSERT_DATA_SQLS) {
                db.execSQL(sql);
            }
            logMethodEnd("onCreate ");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            logMethodBegin("onUpgrade ");

            // Any stored version other than 3, for example 1 or 2, drops both tables, losing all
            // parking and configuration rows, and builds them again.
            if (oldVersion != DATABASE_VERSION) {
                for (String sql : DROP_DB_SQLS) {
                    db.execSQL(sql);
                }
                for (String sql : CREATE_DB_SQLS) {
                    db.execSQL(sql);
                }
                // The CREATE statements in onCreate find the tables already present and skip them
                // because of IF NOT EXISTS, so this call adds the seed row.
                onCreate(db);
            }

            logMethodEnd("onUpgrade ");

        }

    }
}
