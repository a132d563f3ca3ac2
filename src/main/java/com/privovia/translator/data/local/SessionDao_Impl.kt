package com.privovia.translator.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SessionDao_Impl(
  __db: RoomDatabase,
) : SessionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfSessionEntity: EntityInsertAdapter<SessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfSessionEntity = object : EntityInsertAdapter<SessionEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `session` (`id`,`date`,`roomNo`,`guestName`,`title`,`createdAt`,`account`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SessionEntity) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.date)
        statement.bindText(3, entity.roomNo)
        val _tmpGuestName: String? = entity.guestName
        if (_tmpGuestName == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpGuestName)
        }
        statement.bindText(5, entity.title)
        statement.bindLong(6, entity.createdAt)
        statement.bindText(7, entity.account)
      }
    }
  }

  public override suspend fun insert(session: SessionEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfSessionEntity.insert(_connection, session)
  }

  public override fun observeAll(account: String): Flow<List<SessionEntity>> {
    val _sql: String = "SELECT * FROM session WHERE account = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfRoomNo: Int = getColumnIndexOrThrow(_stmt, "roomNo")
        val _columnIndexOfGuestName: Int = getColumnIndexOrThrow(_stmt, "guestName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _result: MutableList<SessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpRoomNo: String
          _tmpRoomNo = _stmt.getText(_columnIndexOfRoomNo)
          val _tmpGuestName: String?
          if (_stmt.isNull(_columnIndexOfGuestName)) {
            _tmpGuestName = null
          } else {
            _tmpGuestName = _stmt.getText(_columnIndexOfGuestName)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAccount: String
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
          _item = SessionEntity(_tmpId,_tmpDate,_tmpRoomNo,_tmpGuestName,_tmpTitle,_tmpCreatedAt,_tmpAccount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun byId(account: String, id: String): SessionEntity? {
    val _sql: String = "SELECT * FROM session WHERE account = ? AND id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        _argIndex = 2
        _stmt.bindText(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfRoomNo: Int = getColumnIndexOrThrow(_stmt, "roomNo")
        val _columnIndexOfGuestName: Int = getColumnIndexOrThrow(_stmt, "guestName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _result: SessionEntity?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpRoomNo: String
          _tmpRoomNo = _stmt.getText(_columnIndexOfRoomNo)
          val _tmpGuestName: String?
          if (_stmt.isNull(_columnIndexOfGuestName)) {
            _tmpGuestName = null
          } else {
            _tmpGuestName = _stmt.getText(_columnIndexOfGuestName)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAccount: String
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
          _result = SessionEntity(_tmpId,_tmpDate,_tmpRoomNo,_tmpGuestName,_tmpTitle,_tmpCreatedAt,_tmpAccount)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun search(account: String, q: String): Flow<List<SessionEntity>> {
    val _sql: String =
        "SELECT * FROM session WHERE account = ? AND (roomNo LIKE '%' || ? || '%' OR IFNULL(guestName,'') LIKE '%' || ? || '%' OR date LIKE '%' || ? || '%') ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("session")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, account)
        _argIndex = 2
        _stmt.bindText(_argIndex, q)
        _argIndex = 3
        _stmt.bindText(_argIndex, q)
        _argIndex = 4
        _stmt.bindText(_argIndex, q)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
        val _columnIndexOfRoomNo: Int = getColumnIndexOrThrow(_stmt, "roomNo")
        val _columnIndexOfGuestName: Int = getColumnIndexOrThrow(_stmt, "guestName")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfAccount: Int = getColumnIndexOrThrow(_stmt, "account")
        val _result: MutableList<SessionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: SessionEntity
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpDate: String
          _tmpDate = _stmt.getText(_columnIndexOfDate)
          val _tmpRoomNo: String
          _tmpRoomNo = _stmt.getText(_columnIndexOfRoomNo)
          val _tmpGuestName: String?
          if (_stmt.isNull(_columnIndexOfGuestName)) {
            _tmpGuestName = null
          } else {
            _tmpGuestName = _stmt.getText(_columnIndexOfGuestName)
          }
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpCreatedAt: Long
          _tmpCreatedAt = _stmt.getLong(_columnIndexOfCreatedAt)
          val _tmpAccount: String
          _tmpAccount = _stmt.getText(_columnIndexOfAccount)
          _item = SessionEntity(_tmpId,_tmpDate,_tmpRoomNo,_tmpGuestName,_tmpTitle,_tmpCreatedAt,_tmpAccount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun delete(account: String, id: String): Unit = performSuspending(__db,
      false, true) { _connection ->
    val _sql: String = "DELETE FROM session WHERE account = ? AND id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, account)
      _argIndex = 2
      _stmt.bindText(_argIndex, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
