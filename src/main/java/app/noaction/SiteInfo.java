/*
 * Holds a title, subtitle and text for a site; all three can be set, but only the text can be read
 * back.
 */
package app.noaction;

public class SiteInfo
{
    private String title;
    private String subtitle;
    private String text;

    public String getText() {
        return text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setText(String text) {
        this.text = text;
    }


}
