package app.http;

/**
 * A parsed upload response, as the upload statistics' parseResponse takes it; no member is read.
 */
public class ParseResult {
}
