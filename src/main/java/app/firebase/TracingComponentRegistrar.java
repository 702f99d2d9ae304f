/*
 * Wraps the factory of each named Firebase component so that building it runs inside a trace
 * section labeled with the component name. processRegistrar rebuilds the registrar's component
 * list in the same order. It swaps each named component for a copy with a tracing factory and
 * passes unnamed ones through unchanged. instantiateTraced then pushes the name, calls the
 * original factory and pops.
 */
package app.firebase;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public class TracingComponentRegistrar implements ComponentRegistrarProcessor {

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        List<Component> components = (List) componentRegistrar.getComponents();
        List<Component> tracedComponents = new ArrayList<>();

        for (Component component : components) {
            String name = component.getName();
            if (name != null) {
                // The lambda captures this effectively final copy, because component itself is
                // reassigned on the next line.
                Component original = component;
                component = component.withFactory(container -> instantiateTraced(name, original, container));
            }
            tracedComponents.add(component);
        }

        return tracedComponents;
    }

    // Creates the component inside a trace section named after it
    private static Object instantiateTraced(String name, Component component, ComponentContainer container) {
        try {
            TraceStack.push(name);
            return component.getFactory().create(container);
        } finally {
            TraceStack.pop();
        }
    }
}
