/*
 * Wraps SQLiteOpenHelper so that creating the database adds a FIELDS table of text pairs keyed by
 * FIELD_NAME, with FIELD_DATA as the value. onUpgrade is empty, so a higher version number leaves
 * the existing schema as it is.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper{
	public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 建立一個 FIELDS 資料表，用來記錄設定資料

		String sqlFIELDS = ""
				+ "CREATE TABLE IF NOT EXISTS FIELDS " 
		        + "("
				+ "FIELD_NAME TEXT PRIMARY KEY, "
				+ "FIELD_DATA TEXT" 
				+ ")";
		db.execSQL(sqlFIELDS);
		System.out.println("建立資料表:" + sqlFIELDS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
