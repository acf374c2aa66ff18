package app.db;

/**
 * Runs a compiled statement; each simpleQuery method returns a single long or string result.
 */
public interface CompiledStatement extends TradeDetailUiState {

  void execute();

  long executeInsert();

  int executeUpdateDelete();

  long simpleQueryForLong();

  String simpleQueryForString();
}
