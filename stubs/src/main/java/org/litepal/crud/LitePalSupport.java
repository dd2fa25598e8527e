/*
 * Unlike LitePal's LitePalSupport, this base class offers only saveOrUpdate, with no save, update
 * or delete of its own.
 */
package org.litepal.crud;

/**
 * Stand-in for LitePal's LitePalSupport: base class of the persisted models.
 */
public class LitePalSupport {
    /** Row id; 0 while the model is not saved. Kept equal to the model's own id field. */
    long baseObjId;

    /**
     * Updates every row that matches the conditions (a where clause and its arguments) with this
     * model's values, or saves the model as a new row when none matches.
     */
    public boolean saveOrUpdate(String... conditions) {
        return Orm.saveOrUpdate(this, conditions);
    }
}
