package net.ralsavan.navdatamobile.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "waypoints.sqlite";

	//The Android's default system path of your application database.
	public static final String DATABASE_PATH = "/data/data/net.ralsavan.navdatamobile/databases/";
	
	public static final int DATABASE_VERSION = 2;
 	private SQLiteDatabase myDataBase; 
 	private final Context myContext;
 	
	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}	
 
	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createAndOpen() throws IOException {
		boolean dbExist = checkDataBase();

		if (dbExist) {
			Log.v("DB Exists", "DB exist. Let's open it to check the version");
			try {
				openDatabase();
				int currentVersion = getDBVersion();
				if (currentVersion < DATABASE_VERSION) {
					Log.v("Database Upgrade", "Current DBVersion: " + currentVersion + ", new version: " + DATABASE_VERSION);
					db_delete();
				}
				else {
					return;
				}
			} catch (Exception er) {
				Log.e("Database", "Error opening the database", er);
				throw new Error("Error opening the database!", er);
			}
		}

		// By calling this method and empty database will be created into the default system path
		// of your application so we are gonna be able to overwrite that database with our database.
		this.getReadableDatabase();

		try {
			close();
			copyDataBase();
		} catch (IOException e) {
			throw new Error("Error copying database");
		}

		try {
			openDatabase();
		} catch (SQLException sqle) {
			Log.e("Database", "Error opening the database");
			throw new Error("Error opening the database");
		}
	}
 
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {
		File dbFile = new File(DATABASE_PATH + DATABASE_NAME);
		return dbFile.exists();
	}
 
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 * */
	private void copyDataBase() throws IOException {
		//Open the target file and your local db
		OutputStream myOutput = new FileOutputStream(DATABASE_PATH + DATABASE_NAME);
		InputStream myInput = myContext.getAssets().open(DATABASE_NAME);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myInput.close();
		myOutput.flush();
		myOutput.close();
	}

	public void db_delete()
	{
		if(myDataBase != null)
		{
			myDataBase.close();
			super.close();
		}
		File file = new File(DATABASE_PATH + DATABASE_NAME);
		if(file.exists())
		{
			file.delete();
			System.out.println("delete database file.");
		}
	}
	
	public void openDatabase() throws SQLException {
	    // Open the database
		myDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
	}
 
	public synchronized void closeDataBase() throws SQLException {
    	if(myDataBase != null)
    		myDataBase.close();
    	super.close();
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
 		
	}
 
	
	public List<Waypoint> getWaypointsInside(double minLon, double minLat, double maxLon, double maxLat, List<String> types)
	{
		StringBuilder sql = new StringBuilder("select type,lat,lon,elevation,frequency,range,identifier,name,heading,airport,runway from navdata where lat > ? and lat < ? and lon > ? and lon < ?");
		List<String> selectionArgs = new LinkedList<String>();
		selectionArgs.add(String.valueOf(minLat));
		selectionArgs.add(String.valueOf(maxLat));
		selectionArgs.add(String.valueOf(minLon));
		selectionArgs.add(String.valueOf(maxLon));
		
		if(!types.isEmpty())
		{
			sql.append(" and type in (");
			for(String t: types) 
			{
				sql.append("?,");
				selectionArgs.add(t);
			}
			sql.deleteCharAt(sql.length()-1);
			sql.append(")");
		}
		sql.append(" limit 100;");
		Cursor c = myDataBase.rawQuery(sql.toString(),selectionArgs.toArray(new String[selectionArgs.size()]));
		
		List<Waypoint> result = new LinkedList<Waypoint>();
		if (c.moveToFirst()) {
			do {
				result.add(getWaypoint(c));
			} while (c.moveToNext());
		}
		c.close();
		return result;
	}
	
	private Waypoint getWaypoint(Cursor waypoint) {
		return new Waypoint(
				waypoint.getString(0), 
				waypoint.getDouble(1), 
				waypoint.getDouble(2), 
				waypoint.getDouble(3), 
				waypoint.getDouble(4), 
				waypoint.getDouble(5), 
				waypoint.getString(6), 
				waypoint.getString(7), 
				waypoint.getDouble(8),
				waypoint.getString(9),
				waypoint.getString(10)
				);
	}
	
	public Cursor executeSearch(String searchText) {
		searchText = '%' + searchText + '%';
		return myDataBase.rawQuery("select * from navdata where identifier like ? or name like ?", new String[] {searchText, searchText});
	}
	
	public int getDBVersion() 
	{
		int version = 1;
		try (Cursor version_cursor = myDataBase.rawQuery("select version from metadata", null))
		{
			version_cursor.moveToFirst();
			version = version_cursor.getInt(0);
		}
		catch(Exception e)
		{
			Log.d("Database", "Error checking DB version", e);
		}
		return version;
	}
	
	public Waypoint getWaypoint(String identifier, String type, Waypoint currentPosition) {
		String sql = "select type,lat,lon,elevation,frequency,range,identifier,name,heading,airport,runway from navdata where identifier = ? and type = ?";
		Cursor result = myDataBase.rawQuery(sql,new String[] {identifier, type});
		List<Waypoint> options = new LinkedList<Waypoint>();
		while(result.moveToNext()) {
			options.add(getWaypoint(result));
		}
		result.close();
		if (options.size() == 0) {
			Log.d("Database", "getWaypoint with id: " + identifier + " and type: " + type + " doesn't return any result!");
			return null;
		}
		else if (options.size() == 1 || currentPosition == null) {
			return options.get(0);
		} else {
			int closest = 0;
			float distance = options.get(0).distanceTo(currentPosition);
			for (int i = 1; i < options.size(); i++) {
				float newDistance = options.get(i).distanceTo(currentPosition);
				if (newDistance < distance) {
					distance = newDistance;
					closest = i;
				}
			}
			return options.get(closest);
		}
	}
}
