package app.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

/**
 * Static helpers that resolve colour state lists and drawables by resource id for the given
 * context.
 */
abstract public class ThemeResources {

    public static ColorStateList getColorStateList(Context context, int xmlId) {
        return ContextCompat.getColorStateList(context, xmlId);
    }

    public static Drawable getDrawable(Context context, int xmlId) {
        return ResourceManagerInternal.get().getDrawable(context, xmlId);
    }
}
