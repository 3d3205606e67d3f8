/*
 * Gives the house-ad repository a single, lazily created manager whose table is a DefaultAdTable.
 * getInstance is synchronized and calls getDao once, as soon as the instance exists.
 */
package app.ads;

public class DefaultAdManager extends DefaultAdRepository<HouseAdNetwork> {
    private static DefaultAdManager instance;

    private DefaultAdTable table;


    protected DefaultAdManager() {
        table = new DefaultAdTable();
    }

    @Override
    public TableDao<HouseAdNetwork> getTable() {
        return table;
    }

    public static synchronized DefaultAdManager getInstance() {
        if (instance == null) {
            instance = new DefaultAdManager();
            instance.getDao();
        }
        return instance;
    }
}
