// Stand-in for the Huawei HMS token result, written for this project.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
