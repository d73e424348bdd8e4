// Stand-in for the AndPermission library (com.yanzhenjie.permission), which no registry serves.
package com.yanzhenjie.permission;

import android.content.Context;

import java.util.List;

public interface Rationale {
    void showRationale(Context context, List<String> permissions, RequestExecutor executor);
}
