/*
 * Maps orderloc entities to rows of the ORDERLOC SQLite table for the greenDAO base class, which
 * runs the generic inserts, loads and queries. createTable and dropTable manage the table itself.
 * bindValues turns an entity into statement parameters, and the two readEntity methods turn a
 * cursor row back into an entity. The column order is shared by the Properties ordinals, the
 * CREATE TABLE statement and the bind and cursor indexes, so a column that is added or moved must
 * change in all three.
 */
package com.zenvedex.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ORDERLOC".
*/
public class orderlocDao extends AbstractDao<orderloc, Long> {

    public static final String TABLENAME = "ORDERLOC";

    /**
     * Properties of entity orderloc.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column position counted from 0, and the last is the
         * column name. Position k is bind index k+1 in bindValues and cursor column offset+k in
         * the read methods.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Servicetype = new Property(1, String.class, "servicetype", false, "SERVICETYPE");
        public final static Property Driver_id = new Property(2, String.class, "driver_id", false, "DRIVER_ID");
        public final static Property Order_id = new Property(3, String.class, "order_id", false, "ORDER_ID");
        public final static Property Loc_x = new Property(4, Double.class, "loc_x", false, "LOC_X");
        public final static Property Loc_y = new Property(5, Double.class, "loc_y", false, "LOC_Y");
        /**
         * driver_time is an Integer read back with getInt, while phone_time is a Long read with
         * getLong, so only phone_time is read as a 64-bit value.
         */
        public final static Property Driver_time = new Property(6, Integer.class, "driver_time", false, "DRIVER_TIME");
        public final static Property Phone_time = new Property(7, Long.class, "phone_time", false, "PHONE_TIME");
        public final static Property Count = new Property(8, Integer.class, "count", false, "COUNT");
        public final static Property Something1 = new Property(9, String.class, "something1", false, "SOMETHING1");
        public final static Property Something2 = new Property(10, String.class, "something2", false, "SOMETHING2");
    };


    public orderlocDao(DaoConfig config) {
        super(config);
    }
    
    public orderlocDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ORDERLOC' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'SERVICETYPE' TEXT," + // 1: servicetype
                "'DRIVER_ID' TEXT," + // 2: driver_id
                "'ORDER_ID' TEXT," + // 3: order_id
                "'LOC_X' REAL," + // 4: loc_x
                "'LOC_Y' REAL," + // 5: loc_y
                "'DRIVER_TIME' INTEGER," + // 6: driver_time
                "'PHONE_TIME' INTEGER," + // 7: phone_time
                "'COUNT' INTEGER," + // 8: count
                "'SOMETHING1' TEXT," + // 9: something1
                "'SOMETHING2' TEXT);"); // 10: something2
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDERLOC'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, orderloc entity) {
        // Clearing first means a null field, which is left unbound below, goes in as SQL NULL
        // instead of a value left over from an earlier use of the same statement.
        stmt.clearBindings();
 
        // A null id stays unbound, so _id gets NULL and SQLite's AUTOINCREMENT assigns the key,
        // which updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String servicetype = entity.getServicetype();
        if (servicetype != null) {
            stmt.bindString(2, servicetype);
        }
 
        String driver_id = entity.getDriver_id();
        if (driver_id != null) {
            stmt.bindString(3, driver_id);
        }
 
        String order_id = entity.getOrder_id();
        if (order_id != null) {
            stmt.bindString(4, order_id);
        }
 
        Double loc_x = entity.getLoc_x();
        if (loc_x != null) {
            stmt.bindDouble(5, loc_x);
        }
 
        Double loc_y = entity.getLoc_y();
        if (loc_y != null) {
            stmt.bindDouble(6, loc_y);
        }
 
        Integer driver_time = entity.getDriver_time();
        if (driver_time != null) {
            stmt.bindLong(7, driver_time);
        }
 
        Long phone_time = entity.getPhone_time();
        if (phone_time != null) {
            stmt.bindLong(8, phone_time);
        }
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(9, count);
        }
 
        String something1 = entity.getSomething1();
        if (something1 != null) {
            stmt.bindString(10, something1);
        }
 
        String something2 = entity.getSomething2();
        if (something2 != null) {
            stmt.bindString(11, something2);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, so the key is at offset
        // and field k is at offset+k; the isNull check keeps a NULL _id as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public orderloc readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before the primitive getter runs, so a NULL column
        // becomes a null boxed field instead of a number.
        orderloc entity = new orderloc( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // servicetype
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // driver_id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // order_id
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // loc_x
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // loc_y
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // driver_time
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // phone_time
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // count
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // something1
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // something2
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, orderloc entity, int offset) {
        // Uses the same column layout as the constructor-based readEntity but overwrites every
        // field of an existing entity, the id included, so a NULL column clears the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServicetype(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDriver_id(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOrder_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLoc_x(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setLoc_y(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setDriver_time(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPhone_time(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSomething1(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSomething2(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(orderloc entity, long rowId) {
        // rowId is the row id SQLite assigned to the insert; storing it on the entity lets later
        // updates and deletes find that row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(orderloc entity) {
        // A null entity gives a null key instead of throwing, and so does an entity whose id was
        // never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
