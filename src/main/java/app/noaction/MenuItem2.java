/*
 * A mutable bean for one menu row; AppTestBase casts the menu adapter's items to this type and
 * matches on getTitle before clicking a row.
 */
package app.noaction;

/**
 * One row of the Home menu: title, description and icon resource.
 */
public class MenuItem2 {
    private String title;
    private String description;
    /**
     * Holds a resource id, which is 0 until setIcon is called.
     */
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
