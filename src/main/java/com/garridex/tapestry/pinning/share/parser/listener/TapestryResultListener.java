/*
 * Receives the root tapestry id and the flattened tapestry list that TapestryData loads.
 */
package com.garridex.tapestry.pinning.share.parser.listener;

import com.youilabs.widget_library.CYITapestryInfo;

import java.util.ArrayList;

public interface TapestryResultListener {
    public void onResult(int rootID, ArrayList<CYITapestryInfo> res);
}
