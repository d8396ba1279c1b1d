/*
 * Pairs each of the two tabs with the fixed id its fragment reports scrolls under: 0 for the first
 * tab and 1 for the second.
 */
package com.android.laidianyi.adapter;

/**
 * The tabs of a coupon screen with a shared header (current, history), with the id each tab's
 * fragment reports its scrolls under.
 */
public enum ScrollTab {
    PAGE_TAB1(0), PAGE_TAB2(1);

    public final int fragmentId;

    ScrollTab(int fragmentId) {
        this.fragmentId = fragmentId;
    }
}
