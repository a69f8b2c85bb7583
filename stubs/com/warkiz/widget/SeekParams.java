// Stand-in for IndicatorSeekBar's SeekParams (not served here); d is the from-user flag.
package com.warkiz.widget;

public class SeekParams {
    public final boolean d;

    SeekParams(boolean fromUser) {
        d = fromUser;
    }
}
