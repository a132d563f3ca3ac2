/*
 * Stores and reads translated phrase records in a Room table named phrase, and most queries filter
 * by an account string. Each method prepares a SQL statement on a connection that Room provides,
 * binds its arguments by position, steps through the rows and closes the statement in a finally
 * block. Reads run on a read-only connection without a transaction. insert, pin, unpin, markSynced
 * and delete run as writes inside a transaction. observeAll returns a Flow that Room re-runs when
 * the phrase table changes, so each of those writes pushes a fresh list to its collectors.
 * Booleans are stored as 0 or 1, and missing audio text is stored as NULL.
 */
package com.privovia.translator.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Implements PhraseDao on top of a RoomDatabase and keeps one insert adapter, built in init and
 * reused for every insert.
 */
@Suppress("UNCHECKED_CAST")
public class PhraseDao_Impl(
  __db: RoomDatabase,
) : PhraseDao {
  /**
   * The database whose connections and change tracking back every query and flow below.
   */
  private val __db: RoomDatabase

  /**
   * Built once, so its SQL text and binding logic are not recreated on each insert.
   */
  private val __insertAdapterOfPhraseEntity: EntityInsertAdapter<PhraseEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPhraseEntity = object : EntityInsertAdapter<PhraseEntity>() {
      // OR ABORT makes a row that breaks a constraint fail with an exception instead of replacing
      // or skipping a row. nullif(?, 0) turns an id of 0 into NULL so the database assigns the
      // key. For example, an entity with id 0 is stored under a fresh id, and insert returns that
      // id.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `phrase` (`id`,`clientId`,`category`,`sourceLang`,`targetLang`,`sourceText`,`translatedText`,`audioBase64`,`pinned`,`pinnedAt`,`synced`,`account`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      // Positions 1 to 12 must match the column list in createQuery exactly. If one side is
      // reordered without the other, values are written into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: PhraseEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.clientId)
        statement.bindText(3, entity.category)
        statement.bindText(4, entity.sourceLang)
        statement.bindText(5, entity.targetLang)
        statement.bindText(6, entity.sourceText)
        statement.bindText(7, entity.translatedText)
        val _tmpAudioBase64: String? = entity.audioBase64
        // A null audio value is stored as SQL NULL, not as text.
        if (_tmpAudioBase64 == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpAudioBase64)
        }
        // Booleans are written as 1 or 0, and the conditions pinned = 1 and synced = 0 in the
        // queries below depend on those exact values.
        val _tmp: Int = if (entity.pinned) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        // pinnedAt is stored exactly as given. unpin resets it to 0.
        statement.bindLong(10, entity.pinnedAt)
        val _tmp_1: Int = if (entity.synced) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        statement.bindText(12, entity.account)
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the row id of the new record. When the
   * entity's id was 0, that is the newly assigned key.
   */
  public override suspend fun insert(e: PhraseEntity): Long = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfPhraseEntity.insertAndReturnId(_connection, e)
  }

  /**
   * Emits the account's phrases again each time a write invalidates the phrase table. Pinned rows
   * come first, newest pin first, so pinnedAt 200 sorts before 100. Unpinned rows that share
   * pinnedAt 0 then sort by category from A to Z, and within a category by highest id first.
   */
  public override fun observeAll(account: String): Flow<List<PhraseEntity>> {
    val _sql: String =
        "SELECT * FROM phrase WHERE account = ? ORDER BY pinned DESC, pinnedAt DESC, category ASC, id DESC"
    // false means the query block is not wrapped in a transaction. The table list names phrase as
    // the table whose changes trigger a re-run.
    return createFlow(__db, false, arrayOf("phrase")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        // Column positions are looked up by name once per run, before the loop. A missing column
        // throws instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfSourceText: Int = getColumnIndexOrThrow(_stmt, "sourceText")
        val _columnIndexOfTranslatedText: Int = getColumnIndexOrThrow(_stmt, "translatedText")
        val _columnIndexOfAudioBase64: Int = getColumnIndexOrThrow(_stmt, "audioBase64")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfPinnedAt: Int = getColumnIndexOrThrow(_stmt, "pinnedAt")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _result: MutableList<PhraseEntity> = mutableListOf()
        // step returns false when the rows run out, so an account with no phrases gives an empty
        // list, not null.
        while (_stmt.step()) {
          val _item: PhraseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpSourceText: String
          _tmpSourceText = _stmt.getText(_columnIndexOfSourceText)
          val _tmpTranslatedText: String
          _tmpTranslatedText = _stmt.getText(_columnIndexOfTranslatedText)
          val _tmpAudioBase64: String?
          if (_stmt.isNull(_columnIndexOfAudioBase64)) {
            _tmpAudioBase64 = null
          } else {
            _tmpAudioBase64 = _stmt.getText(_columnIndexOfAudioBase64)
          }
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          // Any nonzero stored value reads as true, not only 1.
          _tmpPinned = _tmp != 0
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _stmt.getLong(_columnIndexOfPinnedAt)
          val _tmpSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_1 != 0
          val _tmpAccount: String
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
          _item =
              PhraseEntity(_tmpId,_tmpClientId,_tmpCategory,_tmpSourceLang,_tmpTargetLang,_tmpSourceText,_tmpTranslatedText,_tmpAudioBase64,_tmpPinned,_tmpPinnedAt,_tmpSynced,_tmpAccount)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when binding, a read or the constructor
        // throws.
        _stmt.close()
      }
    }
  }

  /**
   * Returns the account's rows that are not yet marked synced. Once markSynced sets a row's flag,
   * that row no longer appears here.
   */
  public override suspend fun unsynced(account: String): List<PhraseEntity> {
    val _sql: String = "SELECT * FROM phrase WHERE account = ? AND synced = 0"
    // The flags ask Room for a read-only connection with no transaction. The other lookups below
    // use the same setting.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfSourceText: Int = getColumnIndexOrThrow(_stmt, "sourceText")
        val _columnIndexOfTranslatedText: Int = getColumnIndexOrThrow(_stmt, "translatedText")
        val _columnIndexOfAudioBase64: Int = getColumnIndexOrThrow(_stmt, "audioBase64")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfPinnedAt: Int = getColumnIndexOrThrow(_stmt, "pinnedAt")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _result: MutableList<PhraseEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PhraseEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpSourceText: String
          _tmpSourceText = _stmt.getText(_columnIndexOfSourceText)
          val _tmpTranslatedText: String
          _tmpTranslatedText = _stmt.getText(_columnIndexOfTranslatedText)
          val _tmpAudioBase64: String?
          if (_stmt.isNull(_columnIndexOfAudioBase64)) {
            _tmpAudioBase64 = null
          } else {
            _tmpAudioBase64 = _stmt.getText(_columnIndexOfAudioBase64)
          }
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp != 0
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _stmt.getLong(_columnIndexOfPinnedAt)
          val _tmpSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_1 != 0
          val _tmpAccount: String
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
          _item =
              PhraseEntity(_tmpId,_tmpClientId,_tmpCategory,_tmpSourceLang,_tmpTargetLang,_tmpSourceText,_tmpTranslatedText,_tmpAudioBase64,_tmpPinned,_tmpPinnedAt,_tmpSynced,_tmpAccount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only the clientId values for the account. The query has no ORDER BY, so their order is
   * not fixed, and repeated values appear as often as they are stored.
   */
  public override suspend fun allClientIds(account: String): List<String> {
    val _sql: String = "SELECT clientId FROM phrase WHERE account = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          val _item: String
          // Index 0 is the only column selected.
          _item = _stmt.getText(0)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts rows whose account, source text and translated text all match by equality. A result of
   * 0 means there is no such row.
   */
  public override suspend fun countByText(
    account: String,
    sourceText: String,
    translatedText: String,
  ): Int {
    val _sql: String =
        "SELECT COUNT(*) FROM phrase WHERE account = ? AND sourceText = ? AND translatedText = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        _argIndex = 2
        _stmt.bindText(_argIndex, sourceText)
        _argIndex = 3
        _stmt.bindText(_argIndex, translatedText)
        val _result: Int
        // COUNT(*) returns one row even when nothing matches, so the else branch is only a
        // fallback.
        if (_stmt.step()) {
          val _tmp: Int
          // The count is narrowed from Long to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the row only when it belongs to the given account. The same id under another account
   * gives null.
   */
  public override suspend fun byId(account: String, id: Long): PhraseEntity? {
    val _sql: String = "SELECT * FROM phrase WHERE account = ? AND id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
        val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
        val _columnIndexOfSourceText: Int = getColumnIndexOrThrow(_stmt, "sourceText")
        val _columnIndexOfTranslatedText: Int = getColumnIndexOrThrow(_stmt, "translatedText")
        val _columnIndexOfAudioBase64: Int = getColumnIndexOrThrow(_stmt, "audioBase64")
        val _columnIndexOfPinned: Int = getColumnIndexOrThrow(_stmt, "pinned")
        val _columnIndexOfPinnedAt: Int = getColumnIndexOrThrow(_stmt, "pinnedAt")
        val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _result: PhraseEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpClientId: String
          _tmpClientId = _stmt.getText(_columnIndexOfClientId)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpSourceLang: String
          _tmpSourceLang = _stmt.getText(_columnIndexOfSourceLang)
          val _tmpTargetLang: String
          _tmpTargetLang = _stmt.getText(_columnIndexOfTargetLang)
          val _tmpSourceText: String
          _tmpSourceText = _stmt.getText(_columnIndexOfSourceText)
          val _tmpTranslatedText: String
          _tmpTranslatedText = _stmt.getText(_columnIndexOfTranslatedText)
          val _tmpAudioBase64: String?
          if (_stmt.isNull(_columnIndexOfAudioBase64)) {
            _tmpAudioBase64 = null
          } else {
            _tmpAudioBase64 = _stmt.getText(_columnIndexOfAudioBase64)
          }
          val _tmpPinned: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfPinned).toInt()
          _tmpPinned = _tmp != 0
          val _tmpPinnedAt: Long
          _tmpPinnedAt = _stmt.getLong(_columnIndexOfPinnedAt)
          val _tmpSynced: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSynced).toInt()
          _tmpSynced = _tmp_1 != 0
          val _tmpAccount: String
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
          _result =
              PhraseEntity(_tmpId,_tmpClientId,_tmpCategory,_tmpSourceLang,_tmpTargetLang,_tmpSourceText,_tmpTranslatedText,_tmpAudioBase64,_tmpPinned,_tmpPinnedAt,_tmpSynced,_tmpAccount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts only rows with pinned = 1 for the account. Unpinned rows and other accounts are not
   * included.
   */
  public override suspend fun pinnedCount(account: String): Int {
    val _sql: String = "SELECT COUNT(*) FROM phrase WHERE account = ? AND pinned = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the id with the smallest pinnedAt among the account's pinned rows. For example, pins
   * at 100 and 300 give the id pinned at 100. When nothing is pinned there is no row, and the
   * result is null. Ties on pinnedAt have no defined order.
   */
  public override suspend fun oldestPinnedId(account: String): Long? {
    val _sql: String = "SELECT id FROM phrase WHERE account = ? AND pinned = 1 ORDER BY pinnedAt ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets pinned to 1 and stores at as pinnedAt. Pinning a row that is already pinned overwrites
   * its timestamp, so a larger at moves it to the top of the pinned group in observeAll. If no row
   * matches both account and id, nothing changes and no error is raised.
   */
  public override suspend fun pin(
    account: String,
    id: Long,
    at: Long,
  ) {
    val _sql: String =
        "UPDATE phrase SET pinned = 1, pinnedAt = ? WHERE account = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, at)
        _argIndex = 2
        _stmt.bindText(_argIndex, account)
        _argIndex = 3
        _stmt.bindLong(_argIndex, id)
        // A single step runs the UPDATE. The number of changed rows is not read, so a missing row
        // is silent.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the pin and resets pinnedAt to 0, so the row sorts with the other unpinned rows by
   * category and id.
   */
  public override suspend fun unpin(account: String, id: Long) {
    val _sql: String =
        "UPDATE phrase SET pinned = 0, pinnedAt = 0 WHERE account = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on id alone, with no account condition, and sets synced to 1, which removes the row
   * from the unsynced results.
   */
  public override suspend fun markSynced(id: Long) {
    val _sql: String = "UPDATE phrase SET synced = 1 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes only when both id and account match. Active observeAll collectors then receive a list
   * without that row. If nothing matches, the call does nothing.
   */
  public override suspend fun delete(account: String, id: Long) {
    val _sql: String = "DELETE FROM phrase WHERE account = ? AND id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reports no type converters, since every field binds directly as a Long, String or Boolean.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
