package app.strings;

/**
 * Base of the number parsing string functions.
 */
class NumberBase {
}
