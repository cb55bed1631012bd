package com.ixderia.sgsdk.adsdk;

/**
 * The Zalrelor adapter's own supertype: the adapter contract that the aggregation SDK loads.
 */
public abstract class TGSDKADZalrelorVersion implements ITGSDKADPlatform {
}
