/*
 * Checks that TracingComponentRegistrar wraps the factory of a named Firebase component, so that
 * creation runs inside a trace section carrying the component's name. An unnamed component passes
 * through untouched. ShadowTrace exposes the open sections both during and after creation.
 */
package app.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.firebase.components.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrace;

@RunWith(RobolectricTestRunner.class)
public class TracingComponentRegistrarTest {

    @Test
    public void namedComponentIsCreatedInsideTraceSectionOfItsName() {
        List<String> sectionsAtCreate = new ArrayList<>();
        Component<String> named = Component.builder(String.class).name("messaging")
                .factory(container -> {
                    // Records which trace sections are open at the moment the factory runs, joined
                    // with commas.
                    sectionsAtCreate.add(String.join(",", ShadowTrace.getCurrentSections()));
                    return "instance";
                })
                .build();
        Component<Integer> unnamed = Component.of(1, Integer.class);

        List<Component<?>> processed = new TracingComponentRegistrar()
                .processRegistrar(() -> Arrays.asList(named, unnamed));

        assertEquals(2, processed.size());
        // The unnamed component comes back as the same object and in its original position.
        assertSame(unnamed, processed.get(1));
        // The wrapped factory still returns the inner factory's instance, and the null container
        // is passed through to it.
        assertEquals("instance", processed.get(0).getFactory().create(null));
        assertEquals(Collections.singletonList("messaging"), sectionsAtCreate);
        // After creation the section has been closed again, so the push and the pop balance.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }
}
