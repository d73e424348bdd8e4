// Stand-in for the AndPermission library (com.yanzhenjie.permission), which no registry serves.
package com.yanzhenjie.permission;

public interface SettingService {
    void execute();

    void cancel();
}
