package jp.gartador.sobaman.omiseapp

import android.app.Application
import androidx.room.Room
import app.model.AppConfig
import app.prefs.AssetBitmapLoader
import jp.gartador.sobaman.omiseapp.data.database.OmiseAppDatabase

class OmiseAppApplication : Application() {
    companion object {
        lateinit var database: OmiseAppDatabase

        fun database() = database
    }

    override fun onCreate() {
        super.onCreate()
        database = Room.databaseBuilder(this, OmiseAppDatabase::class.java, "omiseapp.db").build()
        AppConfig.init(this)
        AssetBitmapLoader.init2(this)
    }
}
