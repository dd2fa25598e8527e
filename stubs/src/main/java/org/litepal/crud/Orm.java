/*
 * LitePal reads the database name, version and mapped classes from litepal.xml and creates and
 * upgrades the tables when it connects; this stub always opens litepal.db at version 1 and creates
 * each table lazily, the first time its class is used. It has no upgrade step at all, and it never
 * drops a table.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for LitePal's table management and CRUD handlers: one table per model class (its
 * simple name), created on first use from the class's fields by reflection. Persisted like
 * LitePal: primitives, their boxes, String, Date and byte[]; a field of another model type is a
 * many-to-one association (foreign key column "&lt;model&gt;_id" here); a collection of a model
 * type is the one-to-many side (the foreign key lives in the other table). Other field types are
 * not persisted.
 */
public final class Orm {
    private static final Map<Class<?>, Meta> METAS = new HashMap<>();
    private static Helper helper;
    private static final Set<Class<?>> ready = new HashSet<>();

    private Orm() {
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "litepal.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static final class Meta {
        final Class<?> type;
        final String table;
        Field idField;
        final List<Field> columns = new ArrayList<>();
        final List<Field> toOne = new ArrayList<>();
        final Map<Field, Class<?>> toMany = new HashMap<>();

        Meta(Class<?> type) {
            this.type = type;
            this.table = type.getSimpleName();
            for (Class<?> k = type; k != null && k != LitePalSupport.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    if (f.getName().equalsIgnoreCase("id") && (t == long.class || t == int.class || t == Long.class || t == Integer.class)) {
                        idField = f;
                    } else if (sqlType(t) != null) {
                        columns.add(f);
                    } else if (LitePalSupport.class.isAssignableFrom(t)) {
                        toOne.add(f);
                    } else if (Collection.class.isAssignableFrom(t)) {
                        Type g = f.getGenericType();
                        if (g instanceof ParameterizedType) {
                            Type arg = ((ParameterizedType) g).getActualTypeArguments()[0];
                            if (arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg)) {
                                // Every model collection is treated as one-to-many here, even when
                                // the other class also holds a collection of this one. When both
                                // classes do, each table gets a foreign key column for the other,
                                // so an item can belong to only one owner. LitePal instead keeps
                                // such many-to-many pairs in an intermediate table.
                                toMany.put(f, (Class<?>) arg);
                            }
                        }
                    }
                }
            }
        }
    }

    public static synchronized void init(Context context) {
        if (helper != null) helper.close();
        helper = new Helper(context.getApplicationContext());
        ready.clear();
    }

    private static Meta meta(Class<?> type) {
        Meta m = METAS.get(type);
        if (m == null) {
            m = new Meta(type);
            METAS.put(type, m);
        }
        return m;
    }

    private static SQLiteDatabase db() {
        if (helper == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        return helper.getWritableDatabase();
    }

    private static String fk(Class<?> type) {
        return type.getSimpleName().toLowerCase(Locale.ROOT) + "_id";
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == long.class || t == short.class || t == byte.class || t == boolean.class
                || t == Integer.class || t == Long.class || t == Short.class || t == Byte.class
                || t == Boolean.class || t == Date.class) return "integer";
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) return "real";
        if (t == String.class || t == char.class || t == Character.class) return "text";
        if (t == byte[].class) return "blob";
        return null;
    }

    private static Meta ensureTable(SQLiteDatabase db, Class<?> type) {
        Meta m = meta(type);
        if (!ready.add(type)) return m;
        // The create statement leaves an existing table untouched, so a field added to a model
        // later gets no column, unlike LitePal, which adds the column when the litepal.xml version
        // is raised. values() then names a column that does not exist, so an insert returns -1 and
        // save gives false, while an update throws SQLiteException.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(m.table)
                .append(" (id integer primary key autoincrement");
        for (Field f : m.columns) sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
        for (Field f : m.toOne) sql.append(", ").append(fk(f.getType())).append(" integer");
        db.execSQL(sql.append(')').toString());
        for (Field f : m.toOne) {
            ensureTable(db, f.getType());
            addColumnIfMissing(db, m.table, fk(f.getType()));
        }
        for (Class<?> element : m.toMany.values()) {
            Meta other = ensureTable(db, element);
            addColumnIfMissing(db, other.table, fk(type));
        }
        return m;
    }

    private static void addColumnIfMissing(SQLiteDatabase db, String table, String column) {
        try (Cursor c = db.rawQuery("pragma table_info(" + table + ")", null)) {
            int name = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                if (c.getString(name).equalsIgnoreCase(column)) return;
            }
        }
        db.execSQL("alter table " + table + " add column " + column + " integer");
    }

    private static void setId(Meta m, Object model, long id) {
        ((LitePalSupport) model).baseObjId = id;
        if (m.idField == null) return;
        try {
            Class<?> t = m.idField.getType();
            if (t == long.class || t == Long.class) m.idField.set(model, id);
            else m.idField.set(model, (int) id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentValues values(Meta m, Object model) throws IllegalAccessException {
        ContentValues cv = new ContentValues();
        for (Field f : m.columns) {
            String k = f.getName();
            Object v = f.get(model);
            if (v == null) cv.putNull(k);
            else if (v instanceof Boolean) cv.put(k, (Boolean) v ? 1 : 0);
            else if (v instanceof Date) cv.put(k, ((Date) v).getTime());
            else if (v instanceof Character) cv.put(k, v.toString());
            else if (v instanceof byte[]) cv.put(k, (byte[]) v);
            else if (v instanceof String) cv.put(k, (String) v);
            else if (v instanceof Float || v instanceof Double) cv.put(k, ((Number) v).doubleValue());
            else cv.put(k, ((Number) v).longValue());
        }
        // Many-to-one: the foreign key is written only for an associated model that is saved.
        for (Field f : m.toOne) {
            LitePalSupport target = (LitePalSupport) f.get(model);
            if (target != null && target.baseObjId > 0) cv.put(fk(f.getType()), target.baseObjId);
        }
        return cv;
    }

    private static void read(Cursor c, Field f, Object model) throws IllegalAccessException {
        int i = c.getColumnIndex(f.getName());
        if (i < 0) return;
        Class<?> t = f.getType();
        if (c.isNull(i)) {
            if (!t.isPrimitive()) f.set(model, null);
            return;
        }
        Object v;
        if (t == int.class || t == Integer.class) v = c.getInt(i);
        else if (t == long.class || t == Long.class) v = c.getLong(i);
        else if (t == short.class || t == Short.class) v = c.getShort(i);
        else if (t == byte.class || t == Byte.class) v = (byte) c.getInt(i);
        else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
        else if (t == float.class || t == Float.class) v = c.getFloat(i);
        else if (t == double.class || t == Double.class) v = c.getDouble(i);
        else if (t == char.class || t == Character.class) v = c.getString(i).isEmpty() ? '\0' : c.getString(i).charAt(0);
        else if (t == Date.class) v = new Date(c.getLong(i));
        else if (t == byte[].class) v = c.getBlob(i);
        else v = c.getString(i);
        f.set(model, v);
    }

    private static <T> List<T> query(SQLiteDatabase db, Class<T> type, boolean eager, String where, String[] args, String limit) {
        Meta m = ensureTable(db, type);
        List<T> result = new ArrayList<>();
        Map<Object, Map<Field, Long>> foreignKeys = new IdentityHashMap<>();
        try (Cursor c = db.query(m.table, null, where, args, null, null, null, limit)) {
            while (c.moveToNext()) {
                Constructor<T> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
                T model = ctor.newInstance();
                for (Field f : m.columns) read(c, f, model);
                setId(m, model, c.getLong(c.getColumnIndexOrThrow("id")));
                Map<Field, Long> keys = new HashMap<>();
                for (Field f : m.toOne) {
                    int i = c.getColumnIndex(fk(f.getType()));
                    if (i >= 0 && !c.isNull(i)) keys.put(f, c.getLong(i));
                }
                foreignKeys.put(model, keys);
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        if (!eager) return result;
        try {
            for (T model : result) {
                for (Map.Entry<Field, Long> e : foreignKeys.get(model).entrySet()) {
                    List<?> target = query(db, e.getKey().getType(), false, "id = ?",
                            new String[]{String.valueOf(e.getValue())}, null);
                    if (!target.isEmpty()) e.getKey().set(model, target.get(0));
                }
                for (Map.Entry<Field, Class<?>> e : m.toMany.entrySet()) {
                    List<?> items = query(db, e.getValue(), false, fk(type) + " = ?",
                            new String[]{String.valueOf(((LitePalSupport) model).baseObjId)}, null);
                    @SuppressWarnings("unchecked")
                    Collection<Object> col = (Collection<Object>) e.getKey().get(model);
                    if (col == null) {
                        e.getKey().set(model, new ArrayList<>(items));
                    } else {
                        col.clear();
                        col.addAll(items);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public static synchronized <T> List<T> find(Class<T> type, boolean eager, Integer limit, Integer offset) {
        String lim = null;
        if (limit != null || offset != null) {
            lim = (offset == null ? 0 : offset) + "," + (limit == null ? -1 : limit);
        }
        return query(db(), type, eager, null, null, lim);
    }

    private static boolean save(SQLiteDatabase db, LitePalSupport model) throws IllegalAccessException {
        Meta m = ensureTable(db, model.getClass());
        ContentValues cv = values(m, model);
        if (model.baseObjId > 0) {
            db.update(m.table, cv, "id = ?", new String[]{String.valueOf(model.baseObjId)});
        } else {
            long id = db.insert(m.table, null, cv);
            if (id == -1) return false;
            setId(m, model, id);
        }
        // One-to-many: the saved models of the collection point at this row.
        for (Map.Entry<Field, Class<?>> e : m.toMany.entrySet()) {
            Collection<?> col = (Collection<?>) e.getKey().get(model);
            if (col == null) continue;
            for (Object item : col) {
                LitePalSupport other = (LitePalSupport) item;
                if (other == null || other.baseObjId <= 0) continue;
                ContentValues link = new ContentValues();
                link.put(fk(m.type), model.baseObjId);
                db.update(meta(e.getValue()).table, link, "id = ?", new String[]{String.valueOf(other.baseObjId)});
            }
        }
        return true;
    }

    static synchronized boolean saveOrUpdate(LitePalSupport model, String... conditions) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            boolean ok;
            if (conditions == null || conditions.length == 0) {
                ok = save(db, model);
            } else {
                Meta m = ensureTable(db, model.getClass());
                List<Long> ids = new ArrayList<>();
                String[] args = Arrays.copyOfRange(conditions, 1, conditions.length);
                try (Cursor c = db.query(m.table, new String[]{"id"}, conditions[0], args, null, null, null)) {
                    while (c.moveToNext()) ids.add(c.getLong(0));
                }
                if (ids.isEmpty()) {
                    ok = save(db, model);
                } else {
                    ok = true;
                    for (long id : ids) {
                        setId(m, model, id);
                        ok &= save(db, model);
                    }
                }
            }
            db.setTransactionSuccessful();
            return ok;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    public static synchronized int delete(Class<?> type, long id) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Meta m = ensureTable(db, type);
            String[] args = {String.valueOf(id)};
            int count = 0;
            // Cascade: rows of the one-to-many side that point at this row go with it.
            for (Class<?> element : m.toMany.values()) {
                count += db.delete(meta(element).table, fk(type) + " = ?", args);
            }
            count += db.delete(m.table, "id = ?", args);
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }
}
