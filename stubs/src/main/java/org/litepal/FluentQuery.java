package org.litepal;

import org.litepal.crud.Orm;

import java.util.List;

/**
 * Stand-in for LitePal's FluentQuery: limit/offset then find.
 */
public class FluentQuery {
    private Integer limit;
    private Integer offset;

    public FluentQuery limit(int value) {
        limit = value;
        return this;
    }

    public FluentQuery offset(int value) {
        offset = value;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        return Orm.find(modelClass, isEager, limit, offset);
    }
}
