// Stand-in for Zhima's com.zmxy.ZMCertificationListener (identity service, not served): the certification's outcome.
package com.zmxy;

public interface ZMCertificationListener {

    void onFinish(boolean isCanceled, boolean isPassed, int errorCode);
}
