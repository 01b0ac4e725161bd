// Stand-in for the Xiaomi ad SDK (not served by any registry here): it serves no ad.
package com.xiaomi.ad.common.pojo;

public class AdEvent {
    public int mType;
}
