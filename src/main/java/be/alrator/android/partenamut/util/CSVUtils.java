/*
 * Loads a semicolon-separated asset file and turns each row into an object through the target
 * class's static fromCsvRow(String[]) method. It then stores the results in that class's DAO. Rows
 * are read as plain string arrays, converted by reflection, then written in one insert-or-replace
 * transaction. A missing file gives an empty list, and rows that fail to convert are skipped.
 */
package be.alrator.android.partenamut.util;

import android.content.Context;
import android.content.res.AssetManager;

import be.alrator.android.partenamut.Partenamut;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CSVUtils {

    /**
     * Function to read a CSV file in assets folder
     *
     */
    public static <T> List<?> readFromCsv(Context context, String fileName, Class<T> clazz) {
        AssetManager manager = context.getAssets();
        InputStream csvStream;
        List result = new ArrayList<>();
        try {
            csvStream = manager.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }
        try {
            final CsvMapper mapper = new CsvMapper();
            // WRAP_AS_ARRAY lets each line be read as a String[] without a header or a column
            // schema.
            mapper.enable(CsvParser.Feature.WRAP_AS_ARRAY);
            final CsvSchema csvSchema = mapper.schemaFor(String[].class).withColumnSeparator(';');
            final MappingIterator<String[]> iterator = mapper.readerFor(String[].class).with(csvSchema).readValues(csvStream);
            while (iterator.hasNext()) {
                final String[] row = iterator.next();
                try {
                    Method method = clazz.getDeclaredMethod("fromCsvRow", String[].class);
                    method.setAccessible(true);
                    // The (Object) cast makes the array a single argument instead of spreading it
                    // over the varargs. The null receiver requires fromCsvRow to be static.
                    result.add((T)method.invoke(null, (Object) row));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                csvStream.close();
            } catch (IOException e) {
            }
        }
        if(!result.isEmpty()){
            try {
                // The parsed list is returned whether or not storing succeeded.
                Partenamut.daoSession.getDao(clazz).insertOrReplaceInTx(result);
            } catch (Exception e){
                if(Partenamut.DEBUG) e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Function to check if a value exists in a CSV row by giving its index
     */
    public static String getCell(int index, String[] row){
        try {
            // Out-of-range indexes and a null row both return null, so short rows yield null cells
            // instead of exceptions.
            return row[index];
        } catch (Exception e){
            return null;
        }
    }

}
