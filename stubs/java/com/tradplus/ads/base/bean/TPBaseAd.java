// Stand-in for the TradPlus ads SDK: the network's own ad object, handed to onAdLoaded.
package com.tradplus.ads.base.bean;

public class TPBaseAd {
}
