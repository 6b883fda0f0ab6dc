// Stand-in for the autoimageslider indicator animations (a library not served here); only recorded.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    SWAP
}
