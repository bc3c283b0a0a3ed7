/*
 * Checks the Room DAOs of OmiseAppDatabase against a fresh in-memory database per test: setUp
 * builds it and tearDown closes it, so no rows carry over between tests. Message rows come from
 * one helper so that equal arguments give equal entities, and the UserAnswer table is read with
 * raw SQL to check the stored columns.
 */
package jp.gartador.sobaman.omiseapp.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import dao.MessageDao;
import dao.MessageShowDao;
import entity.MessageEntity;
import entity.MessageShowEntity;
import entity.UserAnswerEntity;

@RunWith(RobolectricTestRunner.class)
public class OmiseAppDatabaseTest {
    private OmiseAppDatabase db;

    @Before
    public void setUp() {
        // Main-thread queries are allowed because the tests call the DAOs directly on the test
        // thread, where Room would otherwise throw.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), OmiseAppDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void tearDown() {
        db.close();
    }

    /**
     * Only id, trigger and image id vary; every other field is fixed, so two calls with the same
     * arguments build rows the assertions compare as equal.
     */
    private static MessageEntity message(int id, String trigger, Integer imageId) {
        return new MessageEntity(id, 7, 4, trigger, imageId, "title" + id, "body" + id,
                "left", "#FF0000", "#FFFFFF", "3", "https://example.com/", null, null, null, null, null,
                "2024-01-01 00:00:00");
    }

    @Test
    public void messageDaoStoresAndFindsByTrigger() {
        MessageDao dao = db.messageDao();
        MessageEntity launch = message(1, "launch", 12);
        MessageEntity coupon = message(2, "coupon", null);
        dao.insert(launch);
        dao.insert(coupon);

        assertEquals(2, dao.getAll().size());
        assertEquals(coupon, dao.findByTriggers(Collections.singletonList("coupon")));
        // With several triggers, the row matching any of them is returned; a list with no match
        // gives null.
        assertEquals(launch, dao.findByTriggers(Arrays.asList("other", "launch")));
        assertNull(dao.findByTriggers(Collections.singletonList("other")));
    }

    @Test
    public void messageDaoDeletesOnlyTheGivenRow() {
        // messageListDao also gives a MessageDao; this test uses it for every step.
        MessageDao dao = db.messageListDao();
        dao.insert(message(1, "launch", 12));
        dao.insert(message(2, "coupon", null));

        // A new instance with the same values is enough to delete the stored row.
        dao.delete(message(1, "launch", 12));

        assertEquals(Collections.singletonList(message(2, "coupon", null)), dao.getAll());
        assertNull(dao.findByTriggers(Collections.singletonList("launch")));
    }

    @Test
    public void messageShowDaoFindsReplacesAndDeletesByMessageId() {
        MessageShowDao dao = db.messageResultDao();
        dao.insert(new MessageShowEntity(5, 50));
        dao.insert(new MessageShowEntity(6, 60));
        dao.insert(new MessageShowEntity(5, 51));

        // After the second insert for message 5, findByMessageId(5) gives the row with 51.
        assertEquals(51, dao.findByMessageId(5).getResultId());
        assertNull(dao.findByMessageId(7));

        dao.delete(dao.findByMessageId(5));

        assertNull(dao.findByMessageId(5));
        // Deleting message 5's row leaves message 6's row in place.
        assertEquals(60, dao.findByMessageId(6).getUser_message_id());
    }

    @Test
    public void userAnswerDaoStoresRow() {
        db.userAnswerDao().insert(new UserAnswerEntity(3, 7, "cus_1"));
        db.userAnswerDao().insert(new UserAnswerEntity(4, 7, null));

        // The second constructor argument is stored in app_id and the third in answers; a null
        // answers value is stored as SQL NULL.
        try (Cursor cursor = db.query("SELECT app_id, answers FROM UserAnswer WHERE user_id = ?", new Object[] {3})) {
            assertTrue(cursor.moveToFirst());
            assertEquals(7, cursor.getInt(0));
            assertEquals("cus_1", cursor.getString(1));
        }
        try (Cursor cursor = db.query("SELECT answers FROM UserAnswer WHERE user_id = ?", new Object[] {4})) {
            assertTrue(cursor.moveToFirst());
            assertTrue(cursor.isNull(0));
        }
    }
}
