/*
 * Declares the Room database's three DAO accessors, which OmiseAppDatabase_Impl implements.
 * messageDao and messageResultDao simply forward to messageListDao and messageShowDao, so each
 * pair returns the same cached DAO.
 */
package jp.gartador.sobaman.omiseapp.data.database;

import androidx.room.RoomDatabase;

import dao.MessageDao;
import dao.MessageShowDao;
import dao.UserAnswerDao;

public abstract class OmiseAppDatabase extends RoomDatabase {
    public abstract MessageDao messageListDao();
    public abstract MessageShowDao messageShowDao();
    public abstract UserAnswerDao userAnswerDao();

    public MessageDao messageDao() { return messageListDao(); }
    public MessageShowDao messageResultDao() { return messageShowDao(); }
}
