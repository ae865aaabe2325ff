/*
 * Event object carrying a foreground flag, which is true when it is built with the no-argument
 * constructor.
 */
package com.zensanex.eventbus;

public class ForegroundEvent {
    private boolean isForeground = true;

    public ForegroundEvent(boolean isForeground) {
        this.isForeground = isForeground;
    }

    public ForegroundEvent(){
        this(true);
    }

    public boolean isForeground() {
        return isForeground;
    }

    public void setForeground(boolean foreground) {
        isForeground = foreground;
    }
}
