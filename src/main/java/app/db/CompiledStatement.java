package app.db;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Runs a compiled statement; each simpleQuery method returns a single long or string result.
 */
public interface CompiledStatement extends SupportSQLiteProgram {

  void execute();

  long executeInsert();

  int executeUpdateDelete();

  long simpleQueryForLong();

  String simpleQueryForString();
}
