/*
 * Sets up process-wide state as the app starts: onCreate keeps the app and builds its Room
 * database in the companion, then initializes AppConfig and AssetBitmapLoader with the app.
 */
package jp.gartador.sobaman.omiseapp

import android.app.Application
import androidx.room.Room
import app.model.AppConfig
import app.prefs.AssetBitmapLoader
import jp.gartador.sobaman.omiseapp.data.database.OmiseAppDatabase

class OmiseAppApplication : Application() {
    companion object {
        /**
         * lateinit, so reading it before onCreate has run throws.
         */
        lateinit var database: OmiseAppDatabase

        fun database() = database

        /** The app, for the code that has no context at hand. */
        lateinit var instance: OmiseAppApplication
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        database = Room.databaseBuilder(this, OmiseAppDatabase::class.java, "omiseapp.db").build()
        AppConfig.init(this)
        AssetBitmapLoader.init2(this)
    }
}
