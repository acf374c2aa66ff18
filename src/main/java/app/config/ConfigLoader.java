package app.config;

/**
 * The result a {@link app.callback.ResultListener} is handed. Its callers read no member of it.
 */
public class ConfigLoader {
}
