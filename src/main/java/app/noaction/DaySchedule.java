package app.noaction;

/**
* A day of the week and its scheduled times.
*
*/

public class DaySchedule {

    /**
     * Either value may be null; the day-times list hides the times view for null times.
     */
    public String dayOfWeek;
    public String times;

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getTimes() { return times; }

    public void setDayOfWeek(String pDayOfWeek) {this.dayOfWeek = pDayOfWeek; }

    public void setTimes(String pTimes) {this.times = pTimes; }
}
