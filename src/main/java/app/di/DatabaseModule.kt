/*
 * Provides one Room AppDatabase stored under the file name DalraVexDatabase. Because of
 * fallbackToDestructiveMigration, a schema change with no migration path makes Room recreate the
 * database and discard its rows instead of throwing.
 */
package app.di

import android.content.Context
import androidx.room.Room
import com.galnevex.dalravex.data.db.AppDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

// 数据库模块（单例）
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase {
        return Room.databaseBuilder(
            context,
            AppDatabase::class.java,
            "DalraVexDatabase"
        ).fallbackToDestructiveMigration(false)
            .build()
    }
}
