package com.elvonia.aakashpgplus;

/**
 * The page's "Client" bridge. The app registers it on the main WebView; no page in this
 * repository calls a method of it, so it offers none.
 */
public class IJavascriptClient {
}
