package com.fenmevio.ath.doc2csv;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Transforms 'DOC' file into 'CSV'
 * 
 */
public class Doc2CSV {
    private static final Logger LOGGER = LoggerFactory.getLogger(Doc2CSV.class);
    
    // Defaults
    private static char separator = '@';
    private static char delimiter = ',';
    private static String inputFileName;
    private static String outputFileName;
    
    // Processes DOC file into CSV
    public static void processFile(String filename, String outputFile) {  
        if (filename==null)
            return;
        if (outputFile==null || outputFile.isEmpty())
            outputFile = filename;
        // Keeps the input file from being overwritten; with no output name, "in.doc" becomes
        // "in.doc.csv".
        if (outputFile.equalsIgnoreCase(filename))
            outputFile += ".csv";
        
        List<String> content = new ArrayList<>();
        try {
            InputStream is = new FileInputStream(filename);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = br.readLine()) != null)
                if (line!=null && !line.trim().isEmpty() && line.indexOf(separator) > -1)
                    content.add(line);

            // Create Column Headers
            List<String> cols = new ArrayList<>();
            for (String co : content) {
                // Limit 2 keeps any later separators inside the value, so "a@b@c" gives column "a"
                // and value "b@c". The separator is quoted, so '.' or '|' splits literally.
                String sp[] = co.split(Pattern.quote(String.valueOf(separator)), 2);
                if (cols.indexOf(sp[0].toLowerCase()) == -1)
                    cols.add(sp[0].toLowerCase());
            }
            br.close();
            LOGGER.info("Found {} columns", cols.size());
            for (int c=0; c<cols.size(); c++)
                LOGGER.info("Column {} : {}", c+1, cols.get(c));
            
            // Prepare for Filling CSV
            int rowCount = 0;
            Object data[] = new Object[cols.size()];
            // The first distinct column seen marks the start of each record; a line with that
            // column name triggers output of the previous row. Lowercased, so "Name@x" and
            // "NAME@y" share one column. If no line holds the separator, there is nothing to export.
            if (cols.isEmpty()) {
                LOGGER.error("No line with separator {} in {}", separator, filename);
                return;
            }
            String firstColumn = cols.get(0);
            
            // Fill CSV
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(outputFile)) ; CSVPrinter csvOut = new CSVPrinter(bw, CSVFormat.EXCEL.withHeader(cols.toArray(new String[cols.size()])).withDelimiter(delimiter))) {

                for (String co : content) {
                    // Split into COLUMN:VALUE
                    String sp[] = co.split(Pattern.quote(String.valueOf(separator)), 2);
                    // New Row?
                    if (sp[0].equalsIgnoreCase(firstColumn)) {
                        // Skips printing on the first record marker, since nothing has been filled
                        // yet; values seen before the first marker still land in data and print
                        // with the first row.
                        if (rowCount!=0)
                            // Store row
                            csvOut.printRecord(data);
                        rowCount++; // Increment the number of exported rows
                        // Clear for new line
                        for (int n=0; n<data.length; n++)
                            data[n] = "";
                    }
                    // Store value
                    data[cols.indexOf(sp[0].toLowerCase())] = sp[1];
                }
                // Prints the last record, which no following marker flushes; rowCount counts markers,
                // so without this the final row would be lost.
                csvOut.printRecord(data); // Final Line
                LOGGER.info("Exported {} rows", rowCount);
            }
        } catch (FileNotFoundException e) {
            LOGGER.error("File {} not found", filename);
        } catch (IOException e) {
            LOGGER.error("I/O error");
        }
    }
    
    /**
     * Parses a String into 1-Char to make up a Parameter
     * @param inp
     * @return Char
     */
    private static char parseToChar(String inp) {
        char retval;
        // Only reachable for null or empty input, since the callers reject empty strings.
        if (inp==null || inp.isEmpty())
            retval = ','; // Default to comma if nothing supplied
        else if ("\\t".equalsIgnoreCase(inp.trim()))
            retval = '\t';
        else
            retval = inp.trim().charAt(0); // Grab 1st character
        return retval;
    }
    
    /**
     * Looks for Parameters (Input, Output, other options)...
     * @param args
     */
    private static void parseParameters(String[] args) {
        if (args.length > 0)
            for (int n=0; n<args.length; n++) {
                String arg = args[n];
                // An option needs a non-empty following argument; otherwise "-s" is taken as a
                // file name.
                if ("-s".equals(arg) && n + 1 < args.length && !args[n+1].isEmpty()) {
                    separator = parseToChar(args[n+1]);
                    n++;
                    continue;
                }
                if ("-d".equals(arg) && n + 1 < args.length && !args[n+1].isEmpty()) {
                    delimiter = parseToChar(args[n+1]);
                    n++;
                    continue;
                }
                // The first two plain arguments are input then output; any further ones are
                // ignored.
                if (inputFileName == null)
                    inputFileName = args[n];
                else if (outputFileName == null)
                    outputFileName = args[n];
            }
    }
    
    /**
     * Main Method
     * @param args 
     */
    public static void main(String[] args) {
        parseParameters(args); // Parse Parameters
        processFile(inputFileName, outputFileName);
        
    }
    
}
