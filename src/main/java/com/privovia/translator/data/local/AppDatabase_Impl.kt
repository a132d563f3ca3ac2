/*
 * Concrete Room database behind AppDatabase. It creates, drops and validates the three tables,
 * registers them for change invalidation, and hands out one lazily built DAO per table for each
 * database instance. When the file is opened, Room uses the delegate from createOpenDelegate.
 * createAllTables runs for a new file, onValidateSchema compares each live table with the expected
 * columns, and onOpen starts invalidation tracking. The hash in room_master_table is compared with
 * the delegate's hashes to tell whether the file matches this schema.
 */
package com.privovia.translator.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Lazy, so each DAO is constructed only on first use; lazy's default synchronized mode gives
   * concurrent callers the same instance.
   */
  private val _historyDao: Lazy<HistoryDao> = lazy {
    HistoryDao_Impl(this)
  }

  private val _phraseDao: Lazy<PhraseDao> = lazy {
    PhraseDao_Impl(this)
  }

  private val _sessionDao: Lazy<SessionDao> = lazy {
    SessionDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Version 5 must equal the @Database version; the first hash is the one written to
    // room_master_table below, and the second is a legacy hash Room also accepts.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(5,
        "d2219fe083023ebeae9b861cd8f161ed", "3c9c19173de86d40ff20314eef29c416") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // sessionId is the only nullable history column, and no foreign key ties it to session, so
        // SQLite does not enforce that link.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` TEXT NOT NULL, `sourceLang` TEXT NOT NULL, `targetLang` TEXT NOT NULL, `sourceText` TEXT NOT NULL, `translatedText` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `sessionId` TEXT, `synced` INTEGER NOT NULL, `account` TEXT NOT NULL)")
        // audioBase64 is the only nullable phrase column; id auto-increments as in history.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `phrase` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clientId` TEXT NOT NULL, `category` TEXT NOT NULL, `sourceLang` TEXT NOT NULL, `targetLang` TEXT NOT NULL, `sourceText` TEXT NOT NULL, `translatedText` TEXT NOT NULL, `audioBase64` TEXT, `pinned` INTEGER NOT NULL, `pinnedAt` INTEGER NOT NULL, `synced` INTEGER NOT NULL, `account` TEXT NOT NULL)")
        // session takes a caller-supplied TEXT id rather than an auto-increment one; guestName is
        // its only nullable column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `session` (`id` TEXT NOT NULL, `date` TEXT NOT NULL, `roomNo` TEXT NOT NULL, `guestName` TEXT, `title` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `account` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Bookkeeping table whose single row, id 42, holds the schema identity hash.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps exactly one row even when the tables are recreated over an
        // existing file.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2219fe083023ebeae9b861cd8f161ed')")
      }

      // Drops only the three entity tables; room_master_table stays, and createAllTables later
      // overwrites its row.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `history`")
        connection.execSQL("DROP TABLE IF EXISTS `phrase`")
        connection.execSQL("DROP TABLE IF EXISTS `session`")
      }

      // Nothing runs after table creation, so a new database starts with no rows.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Must run on every open so observers of these tables are told about writes made through
      // this database.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration step; the shadow-table map in createInvalidationTracker is
      // empty, so no FTS tables are declared.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // No post-migration work.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Checks history, phrase, then session, and returns at the first mismatch, so a report names
      // only one table even if several differ.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Arguments are name, SQLite affinity, notNull, primary-key position (1 for the sole key
        // column, 0 otherwise), and default value (none).
        _columnsHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("sourceLang", TableInfo.Column("sourceLang", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("targetLang", TableInfo.Column("targetLang", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("sourceText", TableInfo.Column("sourceText", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("translatedText", TableInfo.Column("translatedText", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // notNull false here mirrors the nullable sessionId in CREATE TABLE; a mismatch in either
        // place fails validation.
        _columnsHistory.put("sessionId", TableInfo.Column("sessionId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("synced", TableInfo.Column("synced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsHistory.put("account", TableInfo.Column("account", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The expected table has no foreign keys or indices, and both sets take part in the
        // comparison with the table read from the file.
        val _foreignKeysHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoHistory: TableInfo = TableInfo("history", _columnsHistory, _foreignKeysHistory,
            _indicesHistory)
        // Reads the columns, foreign keys and indices the open file actually has for this table.
        val _existingHistory: TableInfo = read(connection, "history")
        // On mismatch, the message shows the expected TableInfo and then the one found, so the
        // differing column can be spotted; Room fails the open with it.
        if (!_infoHistory.equals(_existingHistory)) {
          return ValidationResult(false, """
              |history(com.privovia.translator.data.local.HistoryEntity).
              | Expected:
              |""".trimMargin() + _infoHistory + """
              |
              | Found:
              |""".trimMargin() + _existingHistory)
        }
        // Same pattern for phrase; the column map must stay in step with the CREATE TABLE
        // statement above.
        val _columnsPhrase: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPhrase.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("clientId", TableInfo.Column("clientId", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("category", TableInfo.Column("category", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("sourceLang", TableInfo.Column("sourceLang", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("targetLang", TableInfo.Column("targetLang", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("sourceText", TableInfo.Column("sourceText", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("translatedText", TableInfo.Column("translatedText", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // audioBase64 is the only column in this map with notNull false.
        _columnsPhrase.put("audioBase64", TableInfo.Column("audioBase64", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("pinned", TableInfo.Column("pinned", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("pinnedAt", TableInfo.Column("pinnedAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("synced", TableInfo.Column("synced", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsPhrase.put("account", TableInfo.Column("account", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPhrase: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPhrase: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPhrase: TableInfo = TableInfo("phrase", _columnsPhrase, _foreignKeysPhrase,
            _indicesPhrase)
        val _existingPhrase: TableInfo = read(connection, "phrase")
        if (!_infoPhrase.equals(_existingPhrase)) {
          return ValidationResult(false, """
              |phrase(com.privovia.translator.data.local.PhraseEntity).
              | Expected:
              |""".trimMargin() + _infoPhrase + """
              |
              | Found:
              |""".trimMargin() + _existingPhrase)
        }
        // Here id is TEXT with primary-key position 1, unlike the INTEGER ids of the other two
        // tables.
        val _columnsSession: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSession.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSession.put("date", TableInfo.Column("date", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSession.put("roomNo", TableInfo.Column("roomNo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSession.put("guestName", TableInfo.Column("guestName", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSession.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSession.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsSession.put("account", TableInfo.Column("account", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSession: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSession: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSession: TableInfo = TableInfo("session", _columnsSession, _foreignKeysSession,
            _indicesSession)
        val _existingSession: TableInfo = read(connection, "session")
        if (!_infoSession.equals(_existingSession)) {
          return ValidationResult(false, """
              |session(com.privovia.translator.data.local.SessionEntity).
              | Expected:
              |""".trimMargin() + _infoSession + """
              |
              | Found:
              |""".trimMargin() + _existingSession)
        }
        // All three tables matched, so the open proceeds.
        return ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No FTS shadow tables or views, so both maps are empty; the watched table names must equal
   * those in CREATE TABLE.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "history", "phrase", "session")
  }

  /**
   * Deletes all rows from the three tables; false tells Room no foreign keys need handling, which
   * matches the empty foreign-key sets.
   */
  public override fun clearAllTables() {
    super.performClear(false, "history", "phrase", "session")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * that they were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(HistoryDao::class, HistoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PhraseDao::class, PhraseDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SessionDao::class, SessionDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migration specs or auto-migrations exist, so a version change has no migration path
   * here beyond the destructive fallback set in AppDatabase.build.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each accessor returns the same DAO for the life of this database object.
   */
  public override fun historyDao(): HistoryDao = _historyDao.value

  public override fun phraseDao(): PhraseDao = _phraseDao.value

  public override fun sessionDao(): SessionDao = _sessionDao.value
}
