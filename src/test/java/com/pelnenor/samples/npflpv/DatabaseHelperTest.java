/*
 * Exercises DatabaseHelper's inserts, queries, sync flags and deletes on Robolectric's SQLite,
 * table by table. Rows the helper has no insert method for are written with raw SQL, and count
 * reads a cursor's size and closes it.
 */
package com.pelnenor.samples.npflpv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
	private DatabaseHelper helper;

	@Before
	public void setUp() {
		helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
	}

	/**
	 * Closing right after counting keeps cursors from leaking between assertions.
	 */
	private static int count(Cursor cursor) {
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void upgradeRecreatesEveryTable() {
		assertTrue(helper.insertUsers("1", "ade", "Ade", "Ola", "4", "2", "Ward 4"));
		// Called directly from version 1 to 2; the user inserted beforehand is gone afterwards, so
		// the tables were dropped and recreated.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertTrue(helper.getAllUsers2().isEmpty());
	}

	@Test
	public void usersAreListedByNameAndDuplicateIdsRejected() {
		assertTrue(helper.insertUsers("2", "zainab", "Zainab", "Musa", "4", "1", "Ward 4"));
		assertTrue(helper.insertUsers("1", "ade", "Ade", "Ola", "4", "2", "Ward 4"));
		// A second insert with id 1 returns false even though the other fields differ.
		assertFalse(helper.insertUsers("1", "bola", "Bola", "Ola", "4", "2", "Ward 4"));
		// Inserted zainab first, listed ade first, so the list follows the name.
		assertEquals(Arrays.asList("ade", "zainab"), helper.getAllUsers2());
		helper.deleteUsers();
		assertTrue(helper.getAllUsers2().isEmpty());
	}

	@Test
	public void settlementLabelsComeFromTheGlobalWard() {
		// Labels are filtered by the ward stored here, 4.
		helper.getWritableDatabase().execSQL("INSERT INTO tbl_globalvariables (wardid) VALUES ('4')");
		assertTrue(helper.insertSettlement("1", "Oke-Ado", "4"));
		assertTrue(helper.insertSettlement("2", "Bodija", "4"));
		// Ward 5, so this settlement is left out of the labels.
		assertTrue(helper.insertSettlement("3", "Agodi", "5"));
		// Id 3 is taken, so this insert fails.
		assertFalse(helper.insertSettlement("3", "Mokola", "4"));
		// Upper-cased and in name order: BODIJA before OKE-ADO; Agodi is excluded by its ward.
		assertEquals(Arrays.asList("BODIJA", "OKE-ADO"), helper.getAllLabels());
		helper.deleteSettlement();
		assertTrue(helper.getAllLabels().isEmpty());
	}

	@Test
	public void beneficiariesWithPictureFileAreSyncedThenDeleted() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the row with picturefile 'picf' is returned for sync; 'none' is not.
		db.execSQL("INSERT INTO tbl_m_beneficiary (id, firstname, picturefile) VALUES (1, 'Ada', 'picf')");
		db.execSQL("INSERT INTO tbl_m_beneficiary (id, firstname, picturefile) VALUES (2, 'Obi', 'none')");
		Cursor sync = helper.getNewBeneficiariesForSync();
		assertEquals(1, sync.getCount());
		sync.moveToFirst();
		// Column 1 of the sync cursor holds the first name.
		assertEquals("Ada", sync.getString(1));
		sync.close();
		// Deleting id 1 removes one row; a second attempt finds nothing and returns 0.
		assertEquals(Integer.valueOf(1), helper.deleteBeneficiaryAfterSync("1"));
		assertEquals(Integer.valueOf(0), helper.deleteBeneficiaryAfterSync("1"));
		// Obi remains.
		assertEquals(1, count(helper.getNewBeneficiaries()));
		helper.deleteAllBeneficiaries();
		assertEquals(0, count(helper.getNewBeneficiaries()));
	}

	@Test
	public void birthTrackingAndUserLogAreKeptUntilDeleted() {
		assertTrue(helper.saveBirthTracking("08012345678", "born", "2025-01-02", "F", "Ada Obi", "BC-1", "2025-01-03", "9"));
		Cursor births = helper.getBirthTrackingForSync();
		births.moveToFirst();
		// The column is looked up by name rather than position.
		assertEquals("BC-1", births.getString(births.getColumnIndex("birthcertno")));
		births.close();
		helper.deleteBirthTracking();
		assertEquals(0, count(helper.getBirthTrackingForSync()));

		helper.getWritableDatabase().execSQL("INSERT INTO tbl_userlog (uid, logaction) VALUES ('9', 'login')");
		assertEquals(1, count(helper.getUsersLogForSync()));
		helper.deleteUsersLog();
		assertEquals(0, count(helper.getUsersLogForSync()));
	}

	@Test
	public void syncStatusAndJsonFollowTheUpdateFlag() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The column is spelled udpateStatus, as the schema spells it; 'no' marks a row still to
		// sync.
		db.execSQL("INSERT INTO users (userId, userName, udpateStatus) VALUES (1, 'ade', 'no')");
		db.execSQL("INSERT INTO users (userId, userName, udpateStatus) VALUES (2, 'bola', 'yes')");
		// getAllUsers returns both rows whatever their flag.
		assertEquals(2, helper.getAllUsers().size());
		// Only the 'no' row appears, with userId as a string.
		assertEquals("[{\"userName\":\"ade\",\"userId\":\"1\"}]", helper.composeJSONfromSQLite());
		assertEquals(1, helper.dbSyncCount());
		// The status text is compared exactly as the helper produces it.
		assertEquals("DB Sync neededn", helper.getSyncStatus());
		// Once user 1 is marked 'yes', no row is pending, so the JSON is empty and the status
		// reports the databases in sync.
		helper.updateSyncStatus("1", "yes");
		assertEquals("[]", helper.composeJSONfromSQLite());
		assertEquals("SQLite and Remote MySQL DBs are in Sync!", helper.getSyncStatus());
	}

	@Test
	public void afterSyncEveryVerificationIsMarkedUploaded() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// has_uploaded 0 puts both rows in the sync query.
		db.execSQL("INSERT INTO tbl_verification (pen_no, has_uploaded) VALUES (1001, 0)");
		db.execSQL("INSERT INTO tbl_verification (pen_no, has_uploaded) VALUES (1002, 0)");
		assertEquals(2, count(helper.getVerifiedPensionersForSync()));
		// After this every row counts as uploaded, so the sync query is empty while the history
		// still has both rows.
		helper.upatePensionerVerifDataAfterSync();
		assertEquals(0, count(helper.getVerifiedPensionersForSync()));
		assertEquals(2, count(helper.getPensionersVerificationHistory()));
	}
}
