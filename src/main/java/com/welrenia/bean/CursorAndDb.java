package com.welrenia.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A query cursor together with the database it was read from.
 */
public class CursorAndDb {

  private Cursor cursor;
  private SQLiteDatabase db;

  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  public void setDb(SQLiteDatabase db) {
    this.db = db;
  }

}
