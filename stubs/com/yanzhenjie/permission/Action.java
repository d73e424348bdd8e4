// Stand-in for the AndPermission library (com.yanzhenjie.permission; the served
// com.yanzhenjie:permission:2.0.0-rc4 is built on the support library's Fragment, which this AndroidX build
// lacks, so the code's calls don't compile against it).
package com.yanzhenjie.permission;

import java.util.List;

public interface Action {
    void onAction(List<String> permissions);
}
