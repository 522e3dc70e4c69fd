package app.base;

/**
 * Marks a model object that is content.
 */
public interface ContentModel {
}
