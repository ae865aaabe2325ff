// Stand-in for Zhima's com.zmxy.ZMRecordVideoListener (identity service, not served): the recorded video's path.
package com.zmxy;

public interface ZMRecordVideoListener {

    void onRecordVideoFinish(String videoPath);
}
