/*
 * Keeps one shared SQLiteOpenHelper for the database named adlib at the version given to init, and
 * each init call replaces the earlier instance. onCreate and onUpgrade are empty, so no schema is
 * created or migrated here.
 */
package app.ads;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AdDatabaseHelper extends SQLiteOpenHelper {
	
	private static AdDatabaseHelper instance = null;
	private static int initialized = 0;

	public AdDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public static AdDatabaseHelper init(Context context, int version){
		instance = new AdDatabaseHelper(context, "adlib", null, version);
		initialized = 1;
		return instance;
	}
	
	public static SQLiteOpenHelper getHelper() {
		// Before any init, instance is null and initialized is 0, so the check receives false.
		if (instance == null) {
			Assertions.check(initialized == 1, "AdlibDBHelper is not initialized");
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
