package app.firebase;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import s0.c_2;
import s0.d_2;
import s0.i_2;

public class TracingComponentRegistrar implements i_2 {

    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        List<c_2> components = (List<c_2>) componentRegistrar.getComponents();
        List<c_2> tracedComponents = new ArrayList<>();

        // Output keeps the input order, with one entry per component.
        for (c_2 component : components) {
            // Components without a name are passed through unwrapped.
            String name = component.i();
            if (name != null) {
                // The lambda needs an effectively final copy, because component is reassigned
                // below.
                c_2 original = component;
                component = component.t(container -> instantiateTraced(name, original, container));
            }
            tracedComponents.add(component);
        }

        return tracedComponents;
    }

    // Creates the component inside a trace section named after it
    private static Object instantiateTraced(String name, c_2 component, d_2 container) {
        try {
            TraceStack.push(name);
            return component.h().a(container);
        } finally {
            TraceStack.pop();
        }
    }
}
