// Stand-in for the autoimageslider page animations (a library not served here); only recorded.
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    ZOOMOUTTRANSFORMATION
}
