// Stand-in for the scan kit's task API: told the exception of a task that failed.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
