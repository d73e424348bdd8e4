// Stand-in for the OPPO (HeyTap) push SDK, which no registry serves: the receiver of push
// registration results; with no push service no result is ever reported.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int responseCode, String registerID);
}
