/*
 * A mutable holder that pairs a duress code with its comment text; both fields start as null and
 * change only through the setters.
 */
package app.noaction;

/**
 * One duress code with its comment, as CommentsFragment lists them.
 */
public class CommentItem {
    private String duressCode;
    private String comment;

    public String getDuressCode() {
        return duressCode;
    }

    public void setDuressCode(String duressCode) {
        this.duressCode = duressCode;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
