// Stand-in for the Huawei HMS result callback, written for this project.
package com.huawei.hms.support.api.client;

public interface ResultCallback<R> {
    void onResult(R result);
}
