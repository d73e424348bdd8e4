// Stand-in for the AndPermission library (com.yanzhenjie.permission), which no registry serves.
package com.yanzhenjie.permission;

public interface RequestExecutor {
    void execute();

    void cancel();
}
