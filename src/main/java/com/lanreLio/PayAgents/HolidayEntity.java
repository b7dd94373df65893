package com.lanreLio.PayAgents;

/**
 * One year of holiday.json: dates as unpadded "month-day" entries joined by commas.
 */
public class HolidayEntity {
    private String year;
    /**
     * For example "1-1,10-1". Stays null until set.
     */
    private String dates;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getDates() {
        return dates;
    }

    public void setDates(String dates) {
        this.dates = dates;
    }
}
