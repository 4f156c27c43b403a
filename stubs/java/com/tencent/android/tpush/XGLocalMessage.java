/* Stand-in for Tencent XG push, which can't be had here. */
package com.tencent.android.tpush;

/**
 * Keeps the set values only for toString, as "date hour:min title: content".
 */
public class XGLocalMessage {
    private String title, content, date, hour, min;

    public void setTitle(String title) { this.title = title; }
    public void setContent(String content) { this.content = content; }
    public void setDate(String date) { this.date = date; }
    public void setHour(String hour) { this.hour = hour; }
    public void setMin(String min) { this.min = min; }

    @Override
    public String toString() {
        return date + " " + hour + ":" + min + " " + title + ": " + content;
    }
}
