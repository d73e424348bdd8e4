// Stand-in for the Huawei HMF tasks API of the HMS push SDK, which no registry serves.
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
