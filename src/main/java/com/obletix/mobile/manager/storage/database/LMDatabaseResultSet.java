package com.obletix.mobile.manager.storage.database;

import android.database.Cursor;

import org.apache.commons.lang.Validate;

import java.util.Date;

/**
 * Wrapper class for SQLiteDatabase Cursor class.
 * Presents data potentially from more than one source in a
 * single row and column format.
 * 
 */
public class LMDatabaseResultSet {

    /**
     * This wrapper owns the cursor, and close() releases it. Callers must call close() once they
     * are done.
     */
    private Cursor              mCursor;    // The underlying backing store.

    /**
     * Construction on a new database entry set.
     * 
     * @param cursor    The database cursor.
     */
    public LMDatabaseResultSet(Cursor cursor) {
        // A null cursor is rejected here, so the other methods use mCursor without checking it.
        Validate.notNull(cursor);
        mCursor = cursor;
    }

    /**
     * Close the backed cursor.
     */
    public void close() {
        mCursor.close();
    }

    /**
     * Get the count of entries found by the search.
     * 
     * @return  The count of entries found by the search.
     */
    public int getCount() {
        return this.mCursor.getCount();
    }

    /**
     * Get the number of columns in this result set.
     * 
     * @return The number of columns.
     */
    public int getColumnCount() {
        return mCursor.getColumnCount();
    }

    /**
     * Progress the reader to the next entry in the result set.
     * 
     * @return  True if the result set has a next entry.
     */
    public boolean next() {
        // A new cursor sits before the first row, so the first call moves to row 0. This makes
        // "while (next())" visit every row, and an empty result gives false at once.
        return this.mCursor.moveToNext();
    }

    /**
     * Progress the reader to a previous entry in the result set.
     * 
     * @return  True if the result set has a previous entry.
     */
    public boolean previous() {
        // Returns false when already at or before the first row.
        return this.mCursor.moveToPrevious();
    }

    /**
     * Get the current position of the pointer.  Start is 0.
     *
     * @return Current Position of the pointer.
     */
    public int getPosition() {
        return this.mCursor.getPosition();
    }

    /**
     * Set the position of the pointer.
     *
     * @param position  The position to shift the pointer to.
     * @return          True if the pointer was moved successfully.
     */
    public boolean moveToPosition(int position) {
        // Returns false when the position is outside the result rows.
        return this.mCursor.moveToPosition(position);
    }

    /**
     * Get the index for the provided column in the query.
     * 
     * @param columnName    The column name to get the index for.
     * @return              The column index.
     */
    public int getColumnIndex(String columnName) {
        // Returns -1 when the name is not in the result. The name-based getters below pass that
        // index to the cursor without checking it.
        return mCursor.getColumnIndex(columnName);
    }

    /**
     * Get the column name for the provided column index.
     *
     * @param columnIndex   The index of the column you want the name of.
     * @return              The column name.
     */
    public String getColumnName(int columnIndex) {
        return mCursor.getColumnName(columnIndex);
    }

    /**
     * Return the column value as a short.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public short getShort(int columnIndex) {
        // Any conversion to the requested type is done by the cursor. This holds for all the typed
        // getters below.
        return this.mCursor.getShort(columnIndex);
    }

    /**
     * Return the column value as a short.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public short getShort(String columnName) {
        // Each name-based getter looks up the index on every call. Resolve the index once with
        // getColumnIndex when reading many rows.
        return this.getShort(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as an int.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public int getInt(int columnIndex) {
        return this.mCursor.getInt(columnIndex);
    }

    /**
     * Return the column value as an int.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public int getInt(String columnName) {
        return this.getInt(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as a long.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public long getLong(int columnIndex) {
        return this.mCursor.getLong(columnIndex);
    }

    /**
     * Return the column value as a long.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public long getLong(String columnName) {
        return this.getLong(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as a double.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public double getDouble(int columnIndex) {
        return this.mCursor.getDouble(columnIndex);
    }

    /**
     * Return the column value as a double.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public double getDouble(String columnName) {
        return this.getDouble(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as a float.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public float getFloat(int columnIndex) {
        return this.mCursor.getFloat(columnIndex);
    }

    /**
     * Return the column value as a float.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public float getFloat(String columnName) {
        return this.getFloat(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as a boolean.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public boolean getBoolean(int columnIndex) {
        // Any nonzero integer reads as true, so both 1 and 2 give true and only 0 gives false. Use
        // isColumnNull to tell a stored NULL apart from false.
        int intValue = this.getInt(columnIndex);
        return (intValue != 0);
    }

    /**
     * Return the column value as a boolean.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public boolean getBoolean(String columnName) {
        return this.getBoolean(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as a string.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public String getString(int columnIndex) {
        return this.mCursor.getString(columnIndex);
    }

    /**
     * Return the column value as a string.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public String getString(String columnName) {
        return this.getString(this.getColumnIndex(columnName));
    }

    /**
     * Return the column value as a date.
     * 
     * @param columnIndex   The index of the column in this result set.
     * @return              The column value.
     */
    public Date getDate(int columnIndex) {
        // The stored value is read as milliseconds since the epoch. For example, 1000 gives one
        // second after the epoch, not one thousand seconds.
        long longVal = this.getLong(columnIndex);
        return new Date(longVal);
    }

    /**
     * Return the column value as a date.
     * 
     * @param columnName    The column name.
     * @return              The column value.
     */
    public Date getDate(String columnName) {
        return this.getDate(this.getColumnIndex(columnName));
    }

    /**
     * Retrieve the database data blob associated with the provided column index.
     * 
     * @param columnIndex   The column to retrieve the data blob from.
     * @return              The data blob data.
     */
    public byte[] getDataBlob(int columnIndex) {
        // Returns the raw bytes stored in the column.
        return this.mCursor.getBlob(columnIndex);
    }

    /**
     * Retrieve the database data blob associated with the provided column name.
     * 
     * @param columnName    The column to retrieve the data blob from.
     * @return              The data blob data.
     */
    public byte[] getDataBlob(String columnName) {
        return this.getDataBlob(this.getColumnIndex(columnName));
    }

    /**
     * Check to see if a column is set to null in the current result set entry.
     * 
     * @param columnIndex   The column to check for null.
     * @return              True if the column is null.
     */
    public boolean isColumnNull(int columnIndex) {
        // Use this before the typed getters when NULL must be told apart from an ordinary zero or
        // empty value.
        return this.mCursor.isNull(columnIndex);
    }

    /**
     * Check to see if the column is null in the current result set entry.
     * 
     * @param columnName    The name of the column to check.
     * @return              True if the column is null.
     */
    public boolean isColumnNull(String columnName) {
        return this.isColumnNull(this.getColumnIndex(columnName));
    }
}
