/*
 * Implements HistoryDao on Room's connection-level SQLite API. Inserts use one EntityInsertAdapter
 * built in init. Reads share select, which binds text arguments and lets readRows map each row to
 * a HistoryEntity. Updates and deletes share write, which runs one statement in a write
 * transaction. The observe methods re-run their query whenever the history table changes, so each
 * write made here reaches open collectors without any extra call.
 */
package com.privovia.translator.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Runs against the `history` table as AppDatabase_Impl creates it: sync state is the `synced`
 * column (0 or 1).
 */
@Suppress("UNCHECKED_CAST")
public class HistoryDao_Impl(
  __db: RoomDatabase,
) : HistoryDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfHistoryEntity: EntityInsertAdapter<HistoryEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfHistoryEntity = object : EntityInsertAdapter<HistoryEntity>() {
      // An id of 0 goes through nullif as NULL, so SQLite assigns a fresh rowid; a nonzero id
      // that exists is replaced.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `history` (`id`,`clientId`,`sourceLang`,`targetLang`,`sourceText`,`translatedText`,`createdAt`,`sessionId`,`synced`,`account`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)"

      // Positions follow createQuery's column list: 1 is id, fed to nullif; 8 is sessionId, bound
      // as SQL NULL when absent; 9 is synced, stored as 1 or 0.
      protected override fun bind(statement: SQLiteStatement, entity: HistoryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.clientId)
        statement.bindText(3, entity.sourceLang)
        statement.bindText(4, entity.targetLang)
        statement.bindText(5, entity.sourceText)
        statement.bindText(6, entity.translatedText)
        statement.bindLong(7, entity.createdAt)
        val _tmpSessionId: String? = entity.sessionId
        if (_tmpSessionId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpSessionId)
        }
        val _tmp: Int = if (entity.synced) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        statement.bindText(10, entity.account)
      }
    }
  }

  /**
   * Returns the row's rowid: a fresh one when the entity's id was 0, or that same id when it was
   * nonzero. Runs as a write inside a transaction.
   */
  public override suspend fun insert(e: HistoryEntity): Long = performSuspending(__db, false, true)
      { _connection ->
    __insertAdapterOfHistoryEntity.insertAndReturnId(_connection, e)
  }

  /**
   * Oldest first; id breaks createdAt ties, so lines saved in the same millisecond keep their
   * insert order.
   */
  public override suspend fun bySession(account: String, sid: String): List<HistoryEntity> =
      performSuspending(__db, true, false) { _connection ->
    select(_connection, "SELECT * FROM history WHERE account = ? AND sessionId = ? ORDER BY createdAt ASC, id ASC", account, sid)
  }

  /**
   * Same query as bySession, as a Flow: it emits on collection and again after every change to the
   * history table, even a change to another account's rows.
   */
  public override fun observeBySession(account: String, sid: String): Flow<List<HistoryEntity>> =
      createFlow(__db, false, arrayOf("history")) { _connection ->
    select(_connection, "SELECT * FROM history WHERE account = ? AND sessionId = ? ORDER BY createdAt ASC, id ASC", account, sid)
  }

  /**
   * The reversed order with LIMIT 1 gives the newest line under the same tie-break; the result is
   * null for a session with no rows.
   */
  public override suspend fun latestBySession(account: String, sid: String): HistoryEntity? =
      performSuspending(__db, true, false) { _connection ->
    select(_connection, "SELECT * FROM history WHERE account = ? AND sessionId = ? ORDER BY createdAt DESC, id DESC LIMIT 1", account, sid)
        .firstOrNull()
  }

  /**
   * Every session of the account, newest first, re-emitted on any change to history.
   */
  public override fun observeAll(account: String): Flow<List<HistoryEntity>> =
      createFlow(__db, false, arrayOf("history")) { _connection ->
    select(_connection, "SELECT * FROM history WHERE account = ? ORDER BY createdAt DESC, id DESC", account)
  }

  // Id order, so rows upload in the order they were added.
  public override suspend fun unsynced(account: String): List<HistoryEntity> =
      performSuspending(__db, true, false) { _connection ->
    select(_connection, "SELECT * FROM history WHERE account = ? AND synced = 0 ORDER BY id ASC", account)
  }

  /**
   * Reads column 0 only; the IS NOT NULL filter keeps getText from meeting a NULL.
   */
  public override suspend fun allClientIds(account: String): List<String> {
    val _sql: String = "SELECT clientId FROM history WHERE account = ? AND clientId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, account)
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every line of the session for this account; matching nothing is not an error.
   */
  public override suspend fun deleteBySession(account: String, sid: String) {
    write("DELETE FROM history WHERE account = ? AND sessionId = ?") { _stmt ->
      _stmt.bindText(1, account)
      _stmt.bindText(2, sid)
    }
  }

  public override suspend fun markSynced(id: Long) {
    // Matches on id alone, with no account filter.
    write("UPDATE history SET synced = 1 WHERE id = ?") { _stmt ->
      _stmt.bindLong(1, id)
    }
  }

  /**
   * Matches on id alone and rewrites only the four text and language columns; synced, clientId and
   * createdAt keep their values.
   */
  public override suspend fun updateTexts(
    id: Long,
    sourceText: String,
    translatedText: String,
    sourceLang: String,
    targetLang: String,
  ) {
    write("UPDATE history SET sourceText = ?, translatedText = ?, sourceLang = ?, targetLang = ? WHERE id = ?") { _stmt ->
      _stmt.bindText(1, sourceText)
      _stmt.bindText(2, translatedText)
      _stmt.bindText(3, sourceLang)
      _stmt.bindText(4, targetLang)
      _stmt.bindLong(5, id)
    }
  }

  /**
   * Both id and account must match, so an id owned by another account deletes nothing.
   */
  public override suspend fun delete(account: String, id: Long) {
    write("DELETE FROM history WHERE id = ? AND account = ?") { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.bindText(2, account)
    }
  }

  /** Runs one write statement inside a transaction. */
  private suspend fun write(_sql: String, bind: (SQLiteStatement) -> Unit) {
    // Writable and inside a transaction; a single step runs the statement. The finally closes the
    // statement even when bind or step throws.
    performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        bind(_stmt)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /** Runs a SELECT * with text arguments and reads its rows; columns are looked up by name. */
  private fun select(_connection: SQLiteConnection, _sql: String, vararg args: String): List<HistoryEntity> {
    // Arguments bind in order from position 1: select(c, sql, "a", "s") binds account = a and
    // sessionId = s.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      args.forEachIndexed { _index, _arg -> _stmt.bindText(_index + 1, _arg) }
      return readRows(_stmt)
    } finally {
      _stmt.close()
    }
  }

  /**
   * Indexes are resolved once, by name, before stepping, so the column order of SELECT * does not
   * matter; a missing column throws before any row is read.
   */
  private fun readRows(_stmt: SQLiteStatement): List<HistoryEntity> {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
    val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
    val _columnIndexOfSourceLang: Int = getColumnIndexOrThrow(_stmt, "sourceLang")
    val _columnIndexOfTargetLang: Int = getColumnIndexOrThrow(_stmt, "targetLang")
    val _columnIndexOfSourceText: Int = getColumnIndexOrThrow(_stmt, "sourceText")
    val _columnIndexOfTranslatedText: Int = getColumnIndexOrThrow(_stmt, "translatedText")
    val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
    val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
    val _columnIndexOfSynced: Int = getColumnIndexOrThrow(_stmt, "synced")
    val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
    val _result: MutableList<HistoryEntity> = mutableListOf()
    while (_stmt.step()) {
      val _tmpSessionId: String?
      if (_stmt.isNull(_columnIndexOfSessionId)) {
        _tmpSessionId = null
      } else {
        _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
      }
      // Arguments are positional, in HistoryEntity's constructor order; synced maps any nonzero
      // value to true.
      _result.add(
        HistoryEntity(_stmt.getLong(_columnIndexOfId), _stmt.getText(_columnIndexOfClientId),
            _stmt.getText(_columnIndexOfSourceLang), _stmt.getText(_columnIndexOfTargetLang),
            _stmt.getText(_columnIndexOfSourceText), _stmt.getText(_columnIndexOfTranslatedText),
            _stmt.getLong(_columnIndexOfCreatedAt), _tmpSessionId,
            _stmt.getLong(_columnIndexOfSynced).toInt() != 0, _stmt.getText(_columnIndexOfAccount))
      )
    }
    return _result
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
