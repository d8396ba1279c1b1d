package com.umeng.socialize.media;

/** Stand-in for Umeng social share's QZone content. */
public class QZoneShareContent extends BaseShareContent {
}
