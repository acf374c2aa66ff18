package app.db;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * Pairs SQL text with its argument count and a binder that writes arguments into a
 * SupportSQLiteProgram.
 */
public interface SqlStatement {

    void bindTo(SupportSQLiteProgram uiState);

    int getArgCount();

    String getSql();
}
