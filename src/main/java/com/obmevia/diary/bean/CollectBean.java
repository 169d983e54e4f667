/*
 * Typed container for the collect and search replies. set reuses the shared top-level SetBean, so
 * both lists parse rows the same way.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the collect list and of search: stat, msg and feed rows.
 */
public class CollectBean {
    private String stat;
    private String msg;
    private List<SetBean> set;

    public String getStat() {
        return stat;
    }

    public String getMsg() {
        return msg;
    }

    public List<SetBean> getSet() {
        return set;
    }
}
