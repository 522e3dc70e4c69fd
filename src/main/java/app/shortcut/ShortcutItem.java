/*
 * Mutable holder for a shortcut's label, launch intent and icon, all kept in public fields.
 */
package app.shortcut;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ShortcutItem {
    public CharSequence label;
    public Intent intent;
    public Drawable icon;

}
