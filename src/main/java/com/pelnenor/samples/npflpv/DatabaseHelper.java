/*
 * Holds the app's local SQLite store: it creates ten tables on first open and offers small insert,
 * read, delete and sync-flag methods that other screens call one at a time. Rows written here,
 * such as verifications, new beneficiaries, birth records and user logs, are read back through
 * cursor methods for upload and then cleared or flagged. Methods that build lists, and the delete
 * and update methods, close the database when done, and the next getWritableDatabase or
 * getReadableDatabase call reopens it. Cursor methods leave it open and hand the cursor to the
 * caller, who must close it. The users table keeps its own sync state in the column spelled
 * udpateStatus, which every query against it must match.
 */
package com.pelnenor.samples.npflpv;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper{
	public static final String DATABASE_NAME = "npflmismobile.db";


	/**
	 * Schema version 1 is passed here, and raising it triggers onUpgrade on the next open.
	 */
	public DatabaseHelper(Context context){
		super(context,DATABASE_NAME,null,1);

		// Opening the database at construction makes onCreate run immediately when the file does
		// not exist yet, so the tables are ready before any other method is called.
		this.getWritableDatabase();


	}

	@Override
	public void onCreate(SQLiteDatabase db) {


		// Create tables in DB

		db.execSQL("CREATE TABLE tbl_pensioner (id INTEGER PRIMARY KEY, pen_no INTEGER, firstname TEXT, surname TEXT, sex TEXT, phone TEXT, email TEXT, picture BLOB, pstatus TEXT, fingerprint1 TEXT, fingerprint2 TEXT, iris1 TEXT, iris2 TEXT, verification_location INTEGER, status INTEGER)");

		db.execSQL("CREATE TABLE tbl_userlog (id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, uname TEXT, penno TEXT, logaction TEXT, datetime TEXT, imei TEXT)");

		db.execSQL("CREATE TABLE tbl_verif_settings (id INTEGER PRIMARY KEY AUTOINCREMENT, vid INTEGER, title TEXT, date_sets TEXT, date_from TEXT, date_to TEXT, other_info TEXT, status INTEGER)");

		db.execSQL("CREATE TABLE tbl_verification (id INTEGER PRIMARY KEY AUTOINCREMENT, ver_id INTEGER, ver_name TEXT, ver_date TEXT, ver_time TEXT, ver_loc_id INTEGER, ver_loc_name TEXT, verif_loc_gps TEXT, pen_uid INTEGER, pen_no INTEGER, pen_fullname TEXT, ver_staff_id INTEGER, ver_staff_name TEXT, ver_mode TEXT, device_imei TEXT, has_uploaded INTEGER)");

		db.execSQL("CREATE TABLE tbl_users (id INTEGER PRIMARY KEY, username TEXT, firstname TEXT, lastname TEXT, wardid TEXT, access_level TEXT, ward TEXT)");

		// This table has one column and no key, so several rows can pile up; getAllLabels reads
		// them all and keeps the last.
		db.execSQL("CREATE TABLE tbl_globalvariables (wardid TEXT)");

		db.execSQL("CREATE TABLE tbl_settlement (id INTEGER PRIMARY KEY, name TEXT, wardid TEXT)");

		db.execSQL("CREATE TABLE tbl_m_beneficiary (id INTEGER PRIMARY KEY, firstname TEXT, lastname TEXT, phonenumber TEXT, accountbalance TEXT, dob TEXT, settlementid TEXT, streetaddress TEXT, householdscount TEXT, monthspregnant TEXT, monthspreg TEXT, levelofeducation TEXT, maritalstatus TEXT, phonemobileoperator TEXT, nokfirstname TEXT, noklastname TEXT, nokdob TEXT, noksettlementid TEXT, nokstreetaddress TEXT, fingerprint TEXT, nokpicture TEXT, nokfingerprint TEXT, picturefile TEXT, nokpicturefile TEXT, accountbalance3 TEXT, isverified TEXT, dateenrolled TEXT, registeredby TEXT, verifiedby TEXT, manual TEXT, fingerversion TEXT, nokfingerversion TEXT, status TEXT, imei TEXT, ex_benage TEXT, ex_religion TEXT, ex_ethnicity TEXT, ex_disablity TEXT, ex_position TEXT, ex_nowives TEXT, ex_cowives TEXT, ex_noclhild TEXT, ex_hsize TEXT, ex_livelihood TEXT, ex_uid TEXT, benf1 TEXT, benf2 TEXT, benf3 TEXT, nokf TEXT, picture TEXT)");

		db.execSQL("CREATE TABLE tbl_birthtracker (id INTEGER PRIMARY KEY AUTOINCREMENT, benphone TEXT, birth_status TEXT, baby_dob TEXT, baby_gender TEXT, baby_fullname TEXT, birthcertno TEXT, ex_entrydate TEXT, ex_adminuid TEXT)");

		// The column name udpateStatus is spelled this way in the schema, and the sync queries
		// below use the same spelling.
		db.execSQL("CREATE TABLE users (userId INTEGER PRIMARY KEY, userName TEXT, udpateStatus TEXT)");

	}

	/**
	 * Clears the whole table, not one row, then closes the database.
	 */
	public void deleteSinglePensioner(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_pensioner");
		db1.close(); 

	}

	public void deleteVerificationSettings(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_verif_settings");
		db1.close(); 

	}

	public void deleteVerificationHistory(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_verification");
		db1.close(); 

	}

	/**
	 * Drops and recreates every table, so any version change discards all local rows,
	 * including verifications not yet uploaded.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE " + "tbl_pensioner " + ";");
		db.execSQL("DROP TABLE " + "tbl_userlog " + ";");
		db.execSQL("DROP TABLE " + "tbl_verif_settings " + ";");
		db.execSQL("DROP TABLE " + "tbl_verification " + ";");
		// IF EXISTS lets these drops succeed even when a table is absent.
		for (String table : new String[] { "tbl_users", "tbl_globalvariables", "tbl_settlement", "tbl_m_beneficiary", "tbl_birthtracker", "users" }) {
			db.execSQL("DROP TABLE IF EXISTS " + table);
		}
		// Rebuilding through onCreate keeps the upgraded schema identical to a fresh install.
		onCreate(db);

	}


	/**
	 * Returns only rows not yet uploaded (has_uploaded = 0); the caller owns and must close the
	 * cursor.
	 */
	public Cursor getVerifiedPensionersForSync(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res =  db.rawQuery( "SELECT * FROM tbl_verification WHERE has_uploaded = 0", null );
		return res;
	}

	public Cursor getPensionersVerificationHistory(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res =  db.rawQuery( "SELECT * FROM tbl_verification", null );
		return res;
	}

	/**
	 * Flags every row in tbl_verification as uploaded, not just the rows returned by
	 * getVerifiedPensionersForSync, so it belongs right after a successful upload with no
	 * verifications added in between.
	 */
	public void upatePensionerVerifDataAfterSync(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("UPDATE tbl_verification SET has_uploaded = 1");
		db.close(); 

	}	


	public Cursor getNewBeneficiaries(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res =  db.rawQuery( "SELECT * FROM tbl_m_beneficiary", null );
		return res;
	}

	public void deleteAllBeneficiaries(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_m_beneficiary");
		db1.close(); 

	}

	/**
	 * Takes two passes: first it finds the current ward id, then it lists that ward's settlement
	 * names in upper case.
	 */
	public List<String> getAllLabels(){
		// If tbl_globalvariables has no rows, this initial value is what the settlement filter
		// receives.
		String wardid = "";
		String selectQuery4 = "SELECT wardid FROM tbl_globalvariables";
		SQLiteDatabase db4 = this.getReadableDatabase();
		Cursor cursor4 = db4.rawQuery(selectQuery4, null);
		// the last row's ward id wins
		if (cursor4.moveToFirst()) {
			do {
				// Each pass overwrites wardid, so with rows A then B the query below filters on B.
				wardid = cursor4.getString(cursor4.getColumnIndex("wardid"));
			} while (cursor4.moveToNext());
		}

		cursor4.close();
		db4.close();	

		List<String> list = new ArrayList<String>();
		// Sorting is on the stored name while the result is UPPER(name), so with the default
		// binary collation the names apple and Banana come back as BANANA, APPLE.
		String selectQuery = "SELECT id, UPPER(name) FROM tbl_settlement WHERE wardid = ?  order by name";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] {wardid});
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// Index 1 is the upper-cased name, because index 0 is the id.
				list.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		// returning lables
		return list;
	}

	/**
	 * Returns only usernames, sorted, with ids left out.
	 */
	public List<String> getAllUsers2(){
		List<String> list = new ArrayList<String>();
		String selectQuery = "SELECT id, username FROM tbl_users order by username";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();

		// returning lables
		return list;
	}


	/**
	 * Reads all users from the database
	 * */

	public ArrayList<HashMap<String, String>> getAllUsers() {
		ArrayList<HashMap<String, String>> wordList = new ArrayList<HashMap<String, String>>();
		String selectQuery = "SELECT  * FROM users";

		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				// Columns are read by position, which follows the CREATE TABLE order: userId is 0
				// and userName is 1.
				map.put("userId", cursor.getString(0));
				map.put("userName", cursor.getString(1));
				wordList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return wordList;
	}

	/**
	 * Compose JSON out of SQLite records
	 */
	public String composeJSONfromSQLite(){
		ArrayList<HashMap<String, String>> wordList;
		wordList = new ArrayList<HashMap<String, String>>();
		// Only users whose udpateStatus is the text no are exported, which is the same filter
		// dbSyncCount counts.
		String selectQuery = "SELECT  * FROM users where udpateStatus = 'no'";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", cursor.getString(0));
				map.put("userName", cursor.getString(1));
				wordList.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		Gson gson = new GsonBuilder().create();
		//Use GSON to serialize Array List to JSON
		return gson.toJson(wordList);
	}


	/**
	 * Message telling whether any SQLite records are yet to be Synced
	 */
	public String getSyncStatus(){
		String msg = null;
		// Any pending count above zero selects the second message.
		if(this.dbSyncCount() == 0){
			msg = "SQLite and Remote MySQL DBs are in Sync!";
		}else{
			msg = "DB Sync neededn";
		}
		return msg;
	}

	/**
	 * Count of SQLite records that are yet to be Synced
	 */
	public int dbSyncCount(){
		int count = 0;
		String selectQuery = "SELECT  * FROM users where udpateStatus = 'no'";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		// The count comes from the cursor's row count, so every pending row is fetched just to be
		// counted.
		count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}


	/**
	 * Update Sync status against each User ID
	 * @param id
	 * @param status
	 */
	public void updateSyncStatus(String id, String status){
		SQLiteDatabase database = this.getWritableDatabase();
		// The placeholders bind in order, so the status argument fills the first question mark and
		// the id fills the second.
		String updateQuery = "Update users set udpateStatus = ? where userId=?";
		Log.d("query", updateQuery);
		database.execSQL(updateQuery, new Object[] {status, id});
		database.close();
	}


	public boolean insertSettlement(String id,String name, String wardid){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id",id); 
		contentValues.put("name",name); 
		contentValues.put("wardid",wardid);
		// SQLiteDatabase.insert returns -1 instead of throwing when the insert fails, for example
		// when a settlement with the same id already exists.
		long result = db.insert("tbl_settlement",null,contentValues); 
		// The caller only learns success or failure here, not the new row id.
		if(result == -1)
			return false;
		else
			return true;
	}

	public void deleteSettlement(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_settlement ");
		db1.close(); 
	}


	/**
	 * Uses the same -1 check as insertSettlement, so inserting a user id that already exists
	 * returns false.
	 */
	public boolean insertUsers(String id,String username, String firstname, String lastname, String wardid, String access_level, String ward){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("id",id); 
		contentValues.put("username",username); 
		contentValues.put("firstname",firstname);
		contentValues.put("lastname",lastname);
		contentValues.put("wardid",wardid); 
		contentValues.put("access_level",access_level);
		contentValues.put("ward",ward);

		long result = db.insert("tbl_users",null,contentValues); 
		if(result == -1)
			return false;
		else
			return true;
	}

	public void deleteUsers(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_users");
		db1.close(); 
	}

	public Cursor getNewBeneficiariesForSync(){
		SQLiteDatabase db = this.getWritableDatabase();
		// Only beneficiaries whose picturefile equals the literal picf are returned, and because
		// the columns are listed explicitly, cursor positions follow this list order rather than
		// the table's.
		Cursor res =  db.rawQuery( "SELECT id, firstname, lastname, phonenumber, accountbalance ,  dob ,  settlementid ,  streetaddress ,  householdscount ,  monthspregnant ,  monthspreg ,  levelofeducation ,  maritalstatus ,  phonemobileoperator ,  nokfirstname ,  noklastname ,  nokdob ,  noksettlementid ,  nokstreetaddress,  fingerprint ,  nokpicture ,  nokfingerprint ,  picturefile ,  nokpicturefile ,  accountbalance3 ,  isverified ,  dateenrolled ,  registeredby ,  verifiedby ,  manual ,  fingerversion ,  nokfingerversion ,  status ,  imei ,  ex_benage ,  ex_religion ,  ex_ethnicity ,  ex_disablity ,  ex_position ,  ex_nowives ,  ex_cowives ,  ex_noclhild ,  ex_hsize ,  ex_livelihood ,  ex_uid,  benf1, benf2, benf3, nokf , picture    FROM tbl_m_beneficiary WHERE picturefile = 'picf'", null );
		return res;

	}

	public Integer deleteBeneficiaryAfterSync(String id){
		SQLiteDatabase db = this.getWritableDatabase();
		// Returns how many rows were removed: 0 when the id is absent, and at most 1 because id is
		// the primary key.
		return db.delete("tbl_m_beneficiary", "id = ? ", new String[] {id});
	}

	/**
	 * The id is left out because tbl_birthtracker assigns it through AUTOINCREMENT.
	 */
	public boolean saveBirthTracking(String benphone, String birth_status, String baby_dob, String baby_gender, String baby_fullname, String birthcertno, String ex_entrydate, String ex_adminuid){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("benphone",benphone); 
		contentValues.put("birth_status",birth_status); 
		contentValues.put("baby_dob",baby_dob);
		contentValues.put("baby_gender",baby_gender);
		contentValues.put("baby_fullname",baby_fullname); 
		contentValues.put("birthcertno",birthcertno);
		contentValues.put("ex_entrydate",ex_entrydate);
		contentValues.put("ex_adminuid",ex_adminuid);

		long result = db.insert("tbl_birthtracker",null,contentValues); 
		if(result == -1)
			return false;
		else
			return true;
	}


	public void deleteBirthTracking(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_birthtracker");
		db1.close(); 
	}

	/**
	 * Returns every birth record; the caller closes the cursor and then clears the table with
	 * deleteBirthTracking.
	 */
	public Cursor getBirthTrackingForSync(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res =  db.rawQuery( "SELECT * FROM tbl_birthtracker", null );
		return res;
	}

	public void deleteUsersLog(){
		SQLiteDatabase db1 = this.getWritableDatabase();
		db1.execSQL("DELETE FROM tbl_userlog");
		db1.close(); 
	}

	/**
	 * Returns every log row; the caller closes the cursor and then clears the table with
	 * deleteUsersLog.
	 */
	public Cursor getUsersLogForSync(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor res =  db.rawQuery( "SELECT * FROM tbl_userlog", null );
		return res;
	}

}
