package be.alrator.android.partenamut.domain.models;

/**
 * Implemented by models read from CSV, one row of values per call.
 */
public interface CsvImpl {
    /**
     * A class must have implemented this method to be able to read a CSV row.
     */
    CsvImpl fromCsvRow(String[] keys);
}
