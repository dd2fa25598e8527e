package org.litepal;

import android.content.Context;

import org.litepal.crud.Orm;

import java.util.List;

/**
 * Stand-in for LitePal (org.litepal, not served here): the static entry points the app calls,
 * backed by a small reflection ORM over android.database.sqlite (see {@link Orm}).
 */
public class LitePal {

    public static void initialize(Context context) {
        Orm.init(context);
    }

    /** Deletes the row with this id, and the rows of associated tables whose foreign key points at it. */
    public static int delete(Class<?> modelClass, long id) {
        return Orm.delete(modelClass, id);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return Orm.find(modelClass, false, null, null);
    }

    /** isEager also loads the associated models (one level deep). */
    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return Orm.find(modelClass, isEager, null, null);
    }

    public static FluentQuery limit(int value) {
        return new FluentQuery().limit(value);
    }
}
