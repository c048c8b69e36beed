/*
 * Builds CSV text in memory row by row and writes it to a file in the app's external files
 * directory. Callers add all rows with addRow first and then call createFile, which writes
 * everything gathered so far. The buffer is never cleared, so a second createFile writes the
 * earlier rows again.
 */
package com.valrivan.app.utility.csv;

import android.text.TextUtils;

import com.valrivan.app.R;
import com.valrivan.app.base.FeedbackApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class CsvWriterUtility {

    private final StringBuilder mFileString = new StringBuilder();

    public CsvWriterUtility() {
    }

    public File createFile(String fileName) {

        SimpleDateFormat sdf = new SimpleDateFormat(FeedbackApplication.getAppContext().getString(R.string.fb_file_name_date_format));

        // The name is the given fileName, an underscore, the current time in the resource date
        // format, then .csv; for example, "trips" becomes trips_ followed by that time stamp and
        // .csv.
        File file = new File(FeedbackApplication.getAppContext().getExternalFilesDir(null) + "/" + fileName + "_" + sdf.format(new Date()) + ".csv");

        // false overwrites any file of the same name. The stream is closed on failure too.
        try (FileOutputStream stream = new FileOutputStream(file, false);
             OutputStreamWriter myOutWriter = new OutputStreamWriter(stream)) {
            myOutWriter.write(mFileString.toString());
            myOutWriter.flush();
            myOutWriter.close();

        } catch (IOException e) {
            // A failed write deletes the partial file, so the caller's readability check stops.
            e.printStackTrace();
            file.delete();
        }

        return file;
    }

    public void addRow(Collection<String> cells) {
        for (String cell : cells) {
            addCell(cell);
        }
        mFileString.append("\n");
    }

    private void addCell(String cell) {
        // A non-empty cell is quoted with its inner quotes doubled, so a"b becomes "a""b",. An
        // empty or null cell adds a bare comma. Every cell, the last one included, ends with a
        // comma before the row's newline.
        if (!TextUtils.isEmpty(cell)) {
            mFileString.append(String.format("\"%s\",", cell.replace("\"", "\"\"")));
        } else {
            mFileString.append(",");
        }
    }
}
