/*
 * Stores objects in a local SQLite database, one table per class. Columns come from the class's
 * public, non-static, non-transient, non-final fields of string, numeric or boolean type, and a
 * field named id becomes the primary key. init must run first. table then creates each table once
 * per init, saveOrUpdate writes a row with replace-on-conflict, and getFirst reads one row back
 * through reflection. Every public method that touches the database runs under a lock on the
 * class.
 */
package cn.ml.base.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地库 brivotro.db：每个类一张表，列为类的 public 字段，字段 id 为主键
 */
public class MLDBUtils {

    private static final String DB_NAME = "brivotro.db";
    /**
     * Comparison operators that getFirst allows, matched after lowercasing, so "LIKE" is accepted
     * too.
     */
    private static final List<String> OPS = Arrays.asList("=", "!=", "<>", "<", ">", "<=", ">=", "like");

    private static SQLiteOpenHelper sHelper;
    /**
     * Tables already created since the last init, so CREATE TABLE runs at most once per class for
     * each helper.
     */
    private static final Set<String> sTables = new HashSet<String>();

    /**
     * APP.onCreate 调用
     */
    public static synchronized void init(Context context) {
        // A repeated init closes the previous helper and forgets the known tables, so they are
        // checked again on the new connection.
        if (sHelper != null) {
            sHelper.close();
        }
        sTables.clear();
        // Version 1 with empty onCreate and onUpgrade: tables are created lazily by table, never
        // when the database opens. Because creation is skipped for existing tables, a field added
        // to a class later gets no column in an existing table.
        sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 有 id 字段时按 id 覆盖，否则新增一行
     */
    public static synchronized void saveOrUpdate(Object obj) {
        // obj must not be null; its runtime class picks the table.
        Class<?> cls = obj.getClass();
        SQLiteDatabase db = table(cls);
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(cls)) {
                Object v = f.get(obj);
                if (v == null) {
                    // Null fields are written as SQL NULL, which getFirst skips, so the field
                    // keeps its constructor value on reading.
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    // Booleans are stored as 1 or 0, floats and doubles as REAL, other numbers as
                    // long; Boolean vip = true is stored as 1 and Integer count = 5 as 5.
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // CONFLICT_REPLACE replaces the row with the same id. A class without an id field has no
        // unique column, so every call adds a new row.
        db.insertWithOnConflict(tableName(cls), null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static <T> T getFirst(Class<T> cls) {
        // No filter: returns the first row SQLite yields, or null when the table is empty.
        return getFirst(cls, null, null, null);
    }

    /**
     * 第一条 column op value 的记录，没有时返回 null；op 为 = != <> < > <= >= like
     */
    public static synchronized <T> T getFirst(Class<T> cls, String column, String op, Object value) {
        SQLiteDatabase db = table(cls);
        List<Field> fields = columns(cls);
        String sql = "SELECT * FROM \"" + tableName(cls) + "\"";
        String[] args = null;
        if (column != null) {
            // The column must be one of the mapped fields and op one of OPS, because both are
            // spliced into the SQL text. Anything else throws IllegalArgumentException, and only
            // value is bound as a parameter.
            boolean known = false;
            for (Field f : fields) {
                known |= f.getName().equals(column);
            }
            if (!known || !OPS.contains(op.toLowerCase())) {
                throw new IllegalArgumentException(column + " " + op);
            }
            sql += " WHERE \"" + column + "\" " + op + " ?";
            // The value is bound as text, with booleans turned into "1" or "0" to match how
            // saveOrUpdate stores them; getFirst(cls, "vip", "=", true) binds "1".
            args = new String[]{value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value)};
        }
        // LIMIT 1 is added to both filtered and unfiltered queries.
        Cursor c = db.rawQuery(sql + " LIMIT 1", args);
        try {
            if (!c.moveToNext()) {
                return null;
            }
            // Needs a no-argument constructor, which may be private because setAccessible is
            // called. Without one, the reflective failure is rethrown as IllegalStateException.
            Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            T obj = ctor.newInstance();
            for (Field f : fields) {
                int i = c.getColumnIndex(f.getName());
                // A column missing from the row, or holding NULL, leaves the field at its
                // constructor value.
                if (i >= 0 && !c.isNull(i)) {
                    f.set(obj, read(c, i, f.getType()));
                }
            }
            return obj;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
    }

    /**
     * Reads the column as the field's type; the final case covers float and Float, the only mapped
     * types not tested above.
     */
    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == String.class) return c.getString(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getFloat(i);
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) return "TEXT";
        if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
        // Every primitive except char reaches INTEGER here, since double and float were already
        // mapped to REAL above. Returning null keeps the field out of the table.
        if ((t.isPrimitive() && t != char.class) || t == Integer.class || t == Long.class || t == Short.class
                || t == Byte.class || t == Boolean.class) return "INTEGER";
        return null;
    }

    private static List<Field> columns(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        // getFields also returns inherited public fields, so public superclass fields become
        // columns too.
        for (Field f : cls.getFields()) {
            int m = f.getModifiers();
            if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !Modifier.isFinal(m)
                    && sqlType(f.getType()) != null) {
                list.add(f);
            }
        }
        return list;
    }

    private static String tableName(Class<?> cls) {
        // A class named a.b.Item, for example, is stored in table a_b_Item.
        return cls.getName().replace('.', '_');
    }

    private static SQLiteDatabase table(Class<?> cls) {
        // getWritableDatabase opens or creates the file on first use; sHelper is null until init
        // has run.
        SQLiteDatabase db = sHelper.getWritableDatabase();
        String name = tableName(cls);
        // Set.add returns false for a name already known, which skips the CREATE statement.
        if (sTables.add(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + name + "\" (");
            String sep = "";
            for (Field f : columns(cls)) {
                sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
                // Only a field named exactly id becomes PRIMARY KEY. When its type maps to
                // INTEGER, SQLite also uses it as the rowid alias.
                if (f.getName().equals("id")) {
                    sql.append(" PRIMARY KEY");
                }
                sep = ", ";
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }
}
