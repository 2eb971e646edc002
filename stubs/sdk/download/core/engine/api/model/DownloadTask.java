/*
 * Stand-in for the download engine's task type, which no package registry serves.
 */
package sdk.download.core.engine.api.model;

public class DownloadTask {
}
