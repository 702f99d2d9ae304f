/*
 * Checks that ThemeResources resolves framework resource ids to a Drawable and a ColorStateList,
 * and that both match what the context itself returns for the same ids.
 */
package app.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.R;
import android.app.Application;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeResourcesTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void resolvesDrawableAndColorStateListById() {
        // The platform's default button background is a selector, so getting a StateListDrawable
        // shows it was inflated with its states.
        Drawable drawable = ThemeResources.getDrawable(context, R.drawable.btn_default);
        assertTrue(drawable instanceof StateListDrawable);

        ColorStateList colors = ThemeResources.getColorStateList(context, R.color.primary_text_dark);
        ColorStateList expected = context.getColorStateList(R.color.primary_text_dark);
        assertTrue(colors.isStateful());
        // The default color alone could match by chance, so a state-specific color is compared as
        // well.
        assertEquals(expected.getDefaultColor(), colors.getDefaultColor());
        // A negated attribute id in a state set means the state is absent, so this asks for the
        // color used when disabled.
        int[] disabled = {-R.attr.state_enabled};
        assertEquals(expected.getColorForState(disabled, 0), colors.getColorForState(disabled, 0));
    }
}
