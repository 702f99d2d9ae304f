/*
 * Mutable holder for one signal's properties, filled through setters. Only label, description and
 * value can be read back here; tag, name, reference and enabled have setters only. Each field is
 * null or false until it is set.
 */
package app.noaction;

public class SignalInfo {
    private String tag;
    private String name;
    private String reference;
    private String label;
    private String description;
    private String value;
    private boolean enabled;

    public String getLabel() {
        return this.label;
    }

    public String getDescription() {
        return this.description;
    }

    public String getValue() {
        return this.value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
