package app.strings;

/**
 * Base of the public string function entry points.
 */
class StringsBase {
}
