/*
 * Static helpers that load a color state list through ContextCompat, or a drawable through
 * AppCompat's ResourceManagerInternal singleton, by resource id for the given context.
 */
package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

abstract public class ThemeResources {

    public static ColorStateList getColorStateList(Context context, int resId) {
        return ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ResourceManagerInternal.get().getDrawable(context, resId);
    }
}
