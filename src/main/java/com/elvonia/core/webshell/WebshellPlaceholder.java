/*
 * Declares an empty, final class with no fields or methods.
 */
package com.elvonia.core.webshell;

public final class WebshellPlaceholder {
}
