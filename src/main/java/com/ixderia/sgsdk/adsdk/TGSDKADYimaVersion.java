package com.ixderia.sgsdk.adsdk;

/**
 * The Yima adapter's own supertype: the adapter contract that the aggregation SDK loads.
 */
public abstract class TGSDKADYimaVersion implements ITGSDKADPlatform {
}
