/*
 * Describes one table column as a name, an SQL type and a list of option words, and joins the
 * options into one space-separated string that TableDao puts into its CREATE TABLE text.
 */
package app.ads;

import java.util.ArrayList;
import java.util.List;

public class ColumnDef
{
    /**
     * Cached result of getJoinedOptions; null means it must be rebuilt.
     */
    private String joinedCache;
    private String name;
    private List<String> options;
    private String type;
    
    public ColumnDef(final String name, final String s) {
        // Passes one empty option, so getJoinedOptions returns "" for such a column.
        this(name, s, "");
    }
    
    public ColumnDef(final String name, final String type, final String... array) {
        this.name = name;
        this.type = type;
        this.options = new ArrayList<String>();
        for (int length = array.length, i = 0; i < length; ++i) {
            this.addOption(array[i]);
        }
    }
    
    public synchronized boolean addOption(final String s) {
        // Clearing the cache makes the next getJoinedOptions include the new option.
        this.joinedCache = null;
        return this.options.add(s);
    }
    
    public String getName() {
        return this.name;
    }
    
    public synchronized String getJoinedOptions() {
        // Example: options "PRIMARY KEY" and "AUTOINCREMENT" join to "PRIMARY KEY AUTOINCREMENT",
        // with no space after the last one.
        if (this.joinedCache == null) {
            this.joinedCache = "";
            final String[] array = this.options.toArray(new String[0]);
            for (int i = 0; i < array.length; ++i) {
                String s;
                if (i == array.length - 1) {
                    s = "";
                }
                else {
                    s = " ";
                }
                this.joinedCache = this.joinedCache + array[i] + s;
            }
        }
        return this.joinedCache;
    }
    
    public String getType() {
        return this.type;
    }
    
    public boolean hasOption(final String s) {
        // Matches whole option strings exactly, so a single option "PRIMARY KEY AUTOINCREMENT"
        // does not match "AUTOINCREMENT".
        return this.options.contains(s);
    }
}
