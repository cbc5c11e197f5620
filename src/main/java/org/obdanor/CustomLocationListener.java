/*
 * Stores each non-null location fix from the Baidu SDK in the shared Global singleton and marks
 * that a fix exists.
 */
package org.obdanor;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

import org.selrivo.Global;

public class CustomLocationListener implements BDLocationListener {
    private Global global = Global.getInstance();

    @Override
    public void onReceiveLocation(BDLocation location) {
        if (location!=null){
            global.locationData = location;
            global.haveLocate = true;
        }
    }
}
