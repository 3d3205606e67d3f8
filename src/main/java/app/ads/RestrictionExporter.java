/*
 * exportAll reads one grouped row per identifier and writes its name, or its identifier when the
 * name is empty, together with the row count. A summary follows, counting how often each meta data
 * text occurs for that identifier. writeToFile saves the whole text to a file whose name carries
 * the current time in milliseconds.
 */
package app.ads;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/*
 * Writes all restriction data to a text file on external storage.
 */
public class RestrictionExporter {

    public static boolean writeToFile(String output) {
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        File outputFile = new File(
                externalDir + "/background_restrictions_" + System.currentTimeMillis() + ".txt");
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(outputFile);
            // getBytes uses the platform's default charset.
            fout.write(output.getBytes());
            return true;
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
            } catch (IOException e) {
                // A return in finally replaces the earlier true, so a failing close reports false.
                return false;
            }
        }
    }

    public static String exportAll(Context context) {
        Cursor cursor = BackgroundRestrictionStore.queryAllRestrictions(context);
        StringBuilder totalOutput = new StringBuilder();
        while (cursor.moveToNext()) {
            String restrictionName = cursor.getString(cursor.getColumnIndex("restriction_name"));
            int count = cursor.getInt(cursor.getColumnIndex("count"));
            int identifier =
                    cursor.getInt(cursor.getColumnIndex("restriction_identifier"));
            if (TextUtils.isEmpty(restrictionName)) {
                // Example: an empty name with identifier 5 and count 2 gives the heading "5 (2)"
                // followed by a blank line.
                restrictionName = identifier + "";
            }
            totalOutput.append(restrictionName + " (" + count + ")");
            totalOutput.append("\n\n");
            // Opens the DAO again while the outer query's open() is not yet matched by a close, so
            // the reference count keeps the same database open.
            totalOutput.append(buildMetaSummary(identifier, context));
        }
        cursor.close();
        return totalOutput.toString();
    }

    private static String buildMetaSummary(int identifier, Context context) {
        Cursor cursor = BackgroundRestrictionStore.queryRestrictions(identifier, context);
        StringBuilder metaSummary = new StringBuilder();
        Map<String, Integer> metaCounts = new HashMap<String, Integer>();
        while (cursor.moveToNext()) {
            String restrictionMetaData =
                    cursor.getString(cursor.getColumnIndex("restriction_meta_data"));
            // A null meta data value is a valid key and is counted like any other. Example: meta
            // data a, a, b gives a→2 and b→1.
            if (metaCounts.containsKey(restrictionMetaData)) {
                metaCounts.put(restrictionMetaData,
                        metaCounts.get(restrictionMetaData) + 1);
            } else {
                metaCounts.put(restrictionMetaData, 1);
            }
        }

        cursor.close();

        // HashMap order is not defined, so the summary lines may come in any order. Each entry
        // prints "(2)", a line break, the text and another line break.
        for (Map.Entry<String, Integer> entry : metaCounts.entrySet()) {
            String metaData = entry.getKey();
            metaSummary.append(
                    "(" + entry.getValue() + ")" + "\n" + metaData + "\n"
            );
        }

        return metaSummary.toString();
    }
}
