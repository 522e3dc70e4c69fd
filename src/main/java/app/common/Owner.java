package app.common;

/**
 * What a content node belongs to.
 */
public interface Owner {
}
