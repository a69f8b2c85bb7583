// Stand-in for IndicatorSeekBar's SeekParams (not served here).
package com.warkiz.widget;

public class SeekParams {
    public final boolean fromUser;

    SeekParams(boolean fromUser) {
        this.fromUser = fromUser;
    }
}
