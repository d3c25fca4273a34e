/*
 * Callback contract for reporting a download size as a long value.
 */
package com.renlalia.download;

public interface AbDownloadProgressListener {
    public void onDownloadSize(long size);
}
