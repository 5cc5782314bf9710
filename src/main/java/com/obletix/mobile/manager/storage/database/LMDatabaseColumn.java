package com.obletix.mobile.manager.storage.database;

import org.apache.commons.lang.Validate;

/**
 * Represents the SQLite column object.
 */
public class LMDatabaseColumn {

    /**
     * The three groups of constants use separate ranges: column types 1-6, primary key types
     * 11-15, sort types 20-22. A value from the wrong group fails validation. For example,
     * SORT_TYPE_ASCENDING (21) passed as a primary key type throws.
     */
    public static final int COLUMN_TYPE_TEXT = 1;
    public static final int COLUMN_TYPE_NUMERIC = 2;
    public static final int COLUMN_TYPE_INTEGER = 3;
    public static final int COLUMN_TYPE_REAL = 4;
    public static final int COLUMN_TYPE_BLOB = 5;
    public static final int COLUMN_TYPE_NONE = 6;

    public static final int PRIMARY_KEY_TYPE_NONE = 11;
    public static final int PRIMARY_KEY_TYPE_ASCENDING = 12;
    public static final int PRIMARY_KEY_TYPE_DESCENDING = 13;
    public static final int PRIMARY_KEY_TYPE_ASCENDING_AUTOINCREMENT = 14;
    public static final int PRIMARY_KEY_TYPE_DESCENDING_AUTOINCREMENT = 15;

    public static final int SORT_TYPE_NONE = 20;
    public static final int SORT_TYPE_ASCENDING = 21;
    public static final int SORT_TYPE_DESCENDING = 22;

    private String            mColumnName;             // Any string can be the column name, but it cannot be blank.
    private int               mColumnType;             // Users must set the correct data type
    private int               mPrimaryKeyType;         // None, ascending or descending, optionally with auto-increment.
    private int               mSortType;               // Sort order used when the column is part of a sort by statement.
    private String            mDefaultValue;
    private boolean           mAllowNull;
    private boolean           mMapColumnToFTS;

    /**
     * Constructor.
     *
     * @param columnName    The column identifier.
     * @param columnType    The column type.
     */
    public LMDatabaseColumn(String columnName, int columnType) {
        this(columnName, columnType, PRIMARY_KEY_TYPE_NONE);
    }

    /**
     * Constructor.
     *
     * @param columnName        The column identifier
     * @param columnType        The column type.
     * @param primaryKeyType    The primary key type.
     */
    public LMDatabaseColumn(String columnName, int columnType, int primaryKeyType) {
        // The shorter constructors pass allowNull as false, so their columns are declared NOT
        // NULL. For example, new LMDatabaseColumn("version", COLUMN_TYPE_INTEGER) declares as
        // "version INTEGER NOT NULL".
        this(columnName, columnType, primaryKeyType, false, false, null);
    }

    /**
     * Constructor.
     *
     * @param columnName        The column identifier.
     * @param columnType        The column type.
     * @param primaryKeyType    The primary key type.
     * @param allowNull         Whether null values should be allowed.
     * @param mapColumnToFTS    Whether you are trying to map this column to an FTS table.
     * @param defaultValue      The default value of the column, or null for none.
     */
    public LMDatabaseColumn(String columnName, int columnType, int primaryKeyType, boolean allowNull, boolean mapColumnToFTS,
                            String defaultValue) {

        // All checks run before any field is assigned, so a rejected argument throws without
        // leaving a partly set column.
        Validate.notEmpty(columnName);
        validateColumnType(columnType);
        validatePrimaryKeyType(primaryKeyType);

        this.mColumnName = columnName;
        this.mColumnType = columnType;
        this.mPrimaryKeyType = primaryKeyType;
        this.mAllowNull = allowNull;
        this.mMapColumnToFTS = mapColumnToFTS;
        this.mDefaultValue = defaultValue;
        // Constructors always start with no sort order.
        this.mSortType = SORT_TYPE_NONE;
    }

    /**
     * Factory construction method to create sort result columns.
     *
     * @param columnName    The column's ID.
     * @param sortType      The sort type.
     * @return              A new database column.
     */
    public static LMDatabaseColumn createSortResultColumn(String columnName, int sortType) {
        // sortType is not checked by validateColumnType or validatePrimaryKeyType. This is the
        // only place mSortType becomes anything but SORT_TYPE_NONE.
        LMDatabaseColumn column = new LMDatabaseColumn(columnName, COLUMN_TYPE_NONE);
        column.mSortType = sortType;
        return column;
    }

    /**
     * Retrieve the column identifier.
     *
     * @return The column identifier.
     */
    public String getColumnName() {
        return this.mColumnName;
    }

    /**
     * Retrieve the column type.
     *
     * @return The column type.
     */
    public int getColumnType() {
        return this.mColumnType;
    }

    /**
     * Retrieve the column primary key key type.  Defaults to PRIMARY_KEY_TYPE_NONE.
     *
     * @return The primary key type.
     */
    public int getPrimaryKeyType() {
        return this.mPrimaryKeyType;
    }

    /**
     * Check if the column has a primary key type set.
     *
     * @return True if there is a primary key type.
     */
    public boolean hasPrimaryKey() {
        return (this.mPrimaryKeyType != PRIMARY_KEY_TYPE_NONE);
    }

    /**
     * Check to see if the column is mapped to the FTS table.
     *
     * @return True if the value has been mapped to the FTS table.
     */
    public boolean isMappedToFTS() {
        return this.mMapColumnToFTS;
    }

    /**
     * Check to see if the column can be null.
     *
     * @return True if the column allows nulls to be passed into it.
     */
    public boolean isNullAllowed() {
        return this.mAllowNull;
    }

    /**
     * Get the default object value for a column.
     *
     * @return  the default object value for this column.
     */
    public String getDefaultValue() { return this.mDefaultValue; }

    /**
     * Get the string that can be added into a create table call as part of the declaration for this column.
     *
     * @return  The column declaration portion of a create table sql command.
     */
    public String getColumnDeclarationString() {

        // Builds name, type keyword, NOT NULL and DEFAULT in that order. The primary key clause is
        // not part of this string; it comes from getPrimaryKeyDeclarationString.
        StringBuilder columnDeclarationBuilder = new StringBuilder();

        //  Column Name
        columnDeclarationBuilder.append(this.mColumnName);

        //  Column Type
        switch (this.mColumnType) {
            case COLUMN_TYPE_TEXT:
                columnDeclarationBuilder.append(" TEXT");
                break;

            case COLUMN_TYPE_NUMERIC:
                columnDeclarationBuilder.append(" NUMERIC");
                break;

            case COLUMN_TYPE_INTEGER:
                columnDeclarationBuilder.append(" INTEGER");
                break;

            case COLUMN_TYPE_REAL:
                columnDeclarationBuilder.append(" REAL");
                break;

            case COLUMN_TYPE_BLOB:
                columnDeclarationBuilder.append(" BLOB");
                break;

            // COLUMN_TYPE_NONE lands here, so a sort result column declares only its name.
            default:
                break;
        }

        //  Nullable or Not Null restrictions
        if (this.hasPrimaryKey() || (this.mAllowNull == false)) {
            // Primary key columns are always declared NOT NULL, even when allowNull is true; other
            // columns get NOT NULL only when allowNull is false.
            columnDeclarationBuilder.append(" NOT NULL");
        }

        //  Default Values
        if(this.mDefaultValue != null) {
            columnDeclarationBuilder.append(" DEFAULT ");
            // An empty default is written as two double quotes, giving DEFAULT "" so the clause
            // always has a value after the keyword.
            if(this.mDefaultValue.length() == 0) {
                columnDeclarationBuilder.append("\"\"");
            }
            else {
                // A non-empty default is appended verbatim, so a text default has to carry its own
                // quotes, such as "'abc'".
                columnDeclarationBuilder.append(this.mDefaultValue);
            }
        }

        return columnDeclarationBuilder.toString();
    }

    /**
     * Build the primary key declaration string.
     *
     * @return The string key definition.
     */
    public String getPrimaryKeyDeclarationString() {

        String declarationString;

        if(this.hasPrimaryKey()) {

            // The result is name, then direction, then AUTOINCREMENT. For example, "id" with
            // PRIMARY_KEY_TYPE_DESCENDING_AUTOINCREMENT gives "id DESC AUTOINCREMENT".
            StringBuilder primaryKeyDeclarationBuilder = new StringBuilder(this.getColumnName());

            if((this.mPrimaryKeyType == PRIMARY_KEY_TYPE_ASCENDING) || (this.mPrimaryKeyType == PRIMARY_KEY_TYPE_ASCENDING_AUTOINCREMENT)) {
                primaryKeyDeclarationBuilder.append(" ASC");
            }
            else if((this.mPrimaryKeyType == PRIMARY_KEY_TYPE_DESCENDING) || (this.mPrimaryKeyType == PRIMARY_KEY_TYPE_DESCENDING_AUTOINCREMENT)){
                primaryKeyDeclarationBuilder.append(" DESC");
            }

            if((this.mPrimaryKeyType == PRIMARY_KEY_TYPE_ASCENDING_AUTOINCREMENT) || (this.mPrimaryKeyType == PRIMARY_KEY_TYPE_DESCENDING_AUTOINCREMENT)){
                primaryKeyDeclarationBuilder.append(" AUTOINCREMENT");
            }

            declarationString = primaryKeyDeclarationBuilder.toString();
        }
        else {
            // Columns without a primary key give an empty string rather than null.
            declarationString = "";
        }

        return declarationString;
    }

    /**
     * Get the column's sort type.
     *
     * @return The sort type.
     */
    public int getSortType() {
        return this.mSortType;
    }

    /**
     * Get the column as part of a sort by statement.
     *
     * @return  The sort by statement.
     */
    public String getSortString() {

        String sortString;

        if(this.mSortType == SORT_TYPE_NONE) {
            sortString = this.getColumnName();
        }
        else {
            // Only SORT_TYPE_ASCENDING gives " ASC". Any other value apart from SORT_TYPE_NONE
            // gives " DESC". For example, "name" with SORT_TYPE_DESCENDING gives "name DESC".
            sortString = this.getColumnName() +
                    ((this.mSortType == SORT_TYPE_ASCENDING) ? " ASC" : " DESC");
        }

        return sortString;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /// Validation Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Validate the column type.
     *
     * @param type  The column type.
     */
    protected void validateColumnType(int type) {
        boolean isValid;

        switch (type) {
            case COLUMN_TYPE_TEXT:
            case COLUMN_TYPE_NUMERIC:
            case COLUMN_TYPE_INTEGER:
            case COLUMN_TYPE_REAL:
            case COLUMN_TYPE_BLOB:
            case COLUMN_TYPE_NONE:
                isValid = true;
                break;

            default:
                isValid = false;
                break;
        }

        if(isValid == false) {
            throw new IllegalArgumentException("Type is not Valid!");
        }
    }

    /**
     * Validate the primary key type.
     *
     * @param primaryKeyType   The primary key type.
     */
    protected void validatePrimaryKeyType(int primaryKeyType) {
        boolean isValid;

        switch (primaryKeyType) {
            case PRIMARY_KEY_TYPE_NONE:
            case PRIMARY_KEY_TYPE_ASCENDING:
            case PRIMARY_KEY_TYPE_ASCENDING_AUTOINCREMENT:
            case PRIMARY_KEY_TYPE_DESCENDING:
            case PRIMARY_KEY_TYPE_DESCENDING_AUTOINCREMENT:
                isValid = true;
                break;

            default:
                isValid = false;
                break;
        }

        if(isValid == false) {
            throw new IllegalArgumentException("invalid primary key type specified!");
        }
    }

    /**
     * Equals method.  Two columns are equal when their column names are equal.
     *
     * @param object    Object to compare against.
     * @return          True if the objects are equal.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual;

        // Equality uses the column name alone, so two columns with different types but the same
        // name are equal. Null and non-column objects give false. mColumnName is never null
        // because the constructor requires it to be non-empty.
        if (!(object instanceof LMDatabaseColumn)) {
            isEqual = false;
        }
        else {
            LMDatabaseColumn other = (LMDatabaseColumn) object;
            isEqual = this.mColumnName.equals(other.getColumnName());
        }

        return isEqual;
    }

    /**
     * Hash code method.  Consistent with equals, so it uses the column name alone.
     *
     * @return  The hash code of the column name.
     */
    @Override
    public int hashCode() {
        return this.mColumnName.hashCode();
    }
}
