// Stand-in for the TradPlus ads SDK, which can't be had here: the info of a served ad; the
// stand-in is the only ad source.
package com.tradplus.ads.base.bean;

public class TPAdInfo {
    public String adSourceName = "stand-in";
}
