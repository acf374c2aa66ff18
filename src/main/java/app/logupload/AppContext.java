/*
 * Abstract base that implements ParamsProvider and declares no members of its own.
 */
package app.logupload;

import log.file.ParamsProvider;

public abstract class AppContext implements ParamsProvider {
}
