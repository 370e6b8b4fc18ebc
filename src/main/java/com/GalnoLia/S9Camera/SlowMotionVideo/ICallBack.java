/*
 * A one-method callback that hands back a single untyped result object.
 */
package com.GalnoLia.S9Camera.SlowMotionVideo;

public interface ICallBack {
    void onComplete(Object object);
}
