// Stand-in for the ad aggregation SDK: the monitor callback that the host implements.
package com.ixderia.sgsdk.tgsdklib.ad;

public interface ITGADMonitorListener {
    void onADAward(boolean success, String name);
}
