/*
 * Stand-in for the download engine's error type, which no package registry serves.
 */
package sdk.download.core.engine.api.exception;

public class DownloadError extends Exception {
}
