/*
 * Records a prepared statement's SQL text together with its bound parameter values, and turns them
 * into a bracketed text form. addValue fills the current parameter set by 1-based index.
 * addNewBatch turns that set into one comma-joined string, appends it to the batch list and
 * empties the set. paramsToString prints the current set followed by every stored batch. Equality
 * and hash code depend only on the SQL text.
 */
package oracle.apmaas.agent.probe.jdbc.system;

import java.util.ArrayList;
import java.util.List;

public class PreparedStatementMetadata {

    private List<Object> preparedStmtParams = new ArrayList<Object>();
    private List<String> batchPreparedStmtParams = new ArrayList<String>();
    private String sqlQuery = null;

    /**
     * Copies into new lists, but the parameter objects themselves are shared with the source.
     */
    public PreparedStatementMetadata(PreparedStatementMetadata metadata) {
        this.sqlQuery = metadata.sqlQuery;
        for (Object curItem : metadata.preparedStmtParams) {
            preparedStmtParams.add(curItem);
        }
        for (String storeItem : metadata.batchPreparedStmtParams) {
            batchPreparedStmtParams.add(storeItem);
        }
    }

    public PreparedStatementMetadata(String sqlQuery) {
        this.sqlQuery = sqlQuery;
    }

    /**
     * Empties only the current set; batches already stored are kept.
     */
    public void clearValues() {
        preparedStmtParams.clear();
    }

    public void resetAllValues() {
        batchPreparedStmtParams.clear();
        preparedStmtParams.clear();
    }

    /**
     * Appends only the other object's stored batch strings, not its current values or its SQL
     * text.
     */
    public void addMetaData(PreparedStatementMetadata newMetaData) {
        for (String item : newMetaData.batchPreparedStmtParams) {
            batchPreparedStmtParams.add(item);
        }
    }

    /**
     * The index is 1-based; gaps are filled with nulls. For example, with one value stored, index
     * 4 adds two nulls and then the value at position 4, while an index of 1 or lower overwrites
     * an existing slot through set.
     */
    public void addValue(int index, Object value) {
        if (preparedStmtParams.size() < index) {

            int increment = (index - 1) - preparedStmtParams.size();
            for (int i = 0; i < increment; i++) {
                preparedStmtParams.add(null);
            }
            preparedStmtParams.add(value);
        } else {
            preparedStmtParams.set(index - 1, value);
        }
    }

    public void addNewBatch() {
        batchPreparedStmtParams.add(convertPreparedStmtParam());
        clearValues();
    }

    /**
     * Example: current values 1 and "a" plus one stored batch "2,b" give "[1,a][2,b]"; an empty
     * current set adds no brackets.
     */
    public String paramsToString() {
        StringBuilder sb = new StringBuilder();

        String curValuesSet = convertPreparedStmtParam();
        if (curValuesSet.length() > 0) {
            sb.append("[");
            sb.append(curValuesSet);
            sb.append("]");
        }

        for (Object item : batchPreparedStmtParams) {
            sb.append("[");
            sb.append(item.toString());
            sb.append("]");
        }

        return sb.toString();
    }

    public String getSqlQuery() {
        return sqlQuery;
    }

    public String toString() {
        return sqlQuery;
    }


    /**
     * Null parameters print as "null", and the trailing comma is cut off.
     */
    private String convertPreparedStmtParam() {
        StringBuilder sb = new StringBuilder();
        for (Object item : preparedStmtParams) {
            String value = (item == null) ? "null" : item.toString();
            sb.append(value);
            sb.append(",");
        }

        return (sb.length() > 0) ? sb.substring(0, sb.length() - 1) : "";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PreparedStatementMetadata) {
            PreparedStatementMetadata that = (PreparedStatementMetadata) obj;
            if (that.sqlQuery.equals(this.sqlQuery)) {
                return true;
            }

        }

        return false;
    }

    @Override
    public int hashCode() {
        return sqlQuery.hashCode();
    }
}
