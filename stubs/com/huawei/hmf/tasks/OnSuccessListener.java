// Stand-in for the scan kit's task API: told the result of a task that succeeded.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
