package app.base;

/**
 * Base of the app's model objects.
 */
public abstract class BaseModel {
}
