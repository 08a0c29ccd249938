/*
 * Exercises DB_Manager on a database opened before each test and closed after it, with the close
 * guarded by isOpen() because a test may already have closed it. Inserting a keyword that already
 * exists is expected to raise its hit count instead of adding a row. Listings come back newest
 * first. The time-range query is checked by writing known registration times straight through the
 * static mDB handle.
 */
package search.keyword.voiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DB_ManagerTest {

    private DB_Manager db;

    @Before
    public void open() {
        db = new DB_Manager(RuntimeEnvironment.getApplication()).open();
    }

    @After
    public void close() {
        if (db.isOpen()) {
            db.close();
        }
    }

    /**
     * Drains a cursor into its keyword column in cursor order and closes it, so a whole listing
     * can be compared in one assert.
     */
    private static List<String> keywords(Cursor cursor) {
        List<String> found = new ArrayList<String>();
        while (cursor.moveToNext()) {
            found.add(cursor.getString(cursor.getColumnIndex(DB_Manager.CreateDB.HISTORY)));
        }
        cursor.close();
        return found;
    }

    /**
     * Writes an exact registration time for one keyword through DB_Manager.mDB, so the
     * between-query can be checked against known values.
     */
    private void setTime(String keyword, long time) {
        ContentValues values = new ContentValues();
        values.put(DB_Manager.CreateDB.REG_TIME, time);
        DB_Manager.mDB.update(DB_Manager.CreateDB._TABLENAME, values,
                DB_Manager.CreateDB.HISTORY + "=?", new String[] {keyword});
    }

    @Test
    public void storesKeywordsAndCountsTheirHits() {
        assertTrue(db.isOpen());
        db.insertRow("cat");
        db.insertRow("dog");
        db.insertRow("dog");
        assertEquals(2, db.getAllNumHistorys());
        Cursor dog = db.selectHistory("dog");
        dog.moveToNext();
        assertEquals(2, dog.getInt(dog.getColumnIndex(DB_Manager.CreateDB.HIT)));
        dog.close();
        // dog comes before cat because it was inserted last, and two inserts of dog still count as
        // one row.
        assertEquals(List.of("dog", "cat"), keywords(db.selectAllHistorys()));

        assertTrue(db.deleteHistory("dog"));
        // A second delete of the same keyword returns false, so the result tells whether a row was
        // actually removed.
        assertFalse(db.deleteHistory("dog"));
        assertEquals(List.of("cat"), keywords(db.selectAllHistorys()));
        db.close();
        assertFalse(db.isOpen());
    }

    @Test
    public void lastHistorysAreNewestFirstAndBetweenIncludesBothEnds() {
        for (String keyword : new String[] {"a", "b", "c", "d"}) {
            db.insertRow(keyword);
        }
        assertEquals(List.of("d", "c"), keywords(db.selectLastHistorys(2)));
        assertEquals(List.of("d", "c", "b", "a"), keywords(db.selectLastHistorys()));
        // With the rows newest first as d, c, b, a, the pair (1, 2) yields c and b, which matches
        // skipping one row and taking two.
        assertEquals(List.of("c", "b"), keywords(db.selectLastHistorys(1, 2)));

        setTime("a", 1000);
        setTime("b", 2000);
        setTime("c", 3000);
        setTime("d", 4000);
        // With times 1000, 2000, 3000 and 4000, the range 2000 to 3000 returns c and b, so both
        // ends are included and the newest comes first.
        assertEquals(List.of("c", "b"), keywords(db.selectHistorysBetween(2000, 3000, 10)));
    }
}
