package ui.theme;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Theme attribute lookups.
 */
public final class AttrResolver {
  private AttrResolver() {
  }

  /** The boolean the theme gives the attribute, or defaultValue when it has none. */
  public static boolean resolveBoolean(Context context, int attr, boolean defaultValue) {
    // When the theme lacks the attribute, defaultValue is returned.
    return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
  }
}
