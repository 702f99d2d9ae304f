/*
 * Holds three independent strings, first, second and third, each read and written only through its
 * own getter and setter; the fields start as null and the setters accept any value, null included.
 */
package app.noaction;

public class TextHolder {
    public String getThird() {
        return third;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }

    public void setThird(String third) {
        this.third = third;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    private String first;
    private String second;
    private String third;
}
