package app.db;

/**
 * Pairs SQL text with its argument count and a binder that writes arguments into a
 * TradeDetailUiState.
 */
public interface SqlStatement {

    void bindTo(TradeDetailUiState uiState);

    int getArgCount();

    String getSql();
}
