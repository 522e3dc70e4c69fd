package com.elvonia.core.webshell;

/**
 * Call back from webview
 */
public interface WebviewLoadCallback {
    /**
     * Runs at the end of page-finished handling, after the focus request.
     */
    void onloadComplete();
    void onloadStart();

}
