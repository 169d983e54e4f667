/*
 * Holds the sign-in reply: rules as count and point pairs, and the signed dates kept as unparsed
 * strings.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the sign-in page: reward rules and the signed dates ("yyyy-mm-dd").
 */
public class SignBean {
    private String stat;
    private List<RuleBean> rule;
    /**
     * The dates stay strings, so comparing them needs the same yyyy-mm-dd form.
     */
    private List<String> set;

    public String getStat() {
        return stat;
    }

    public List<RuleBean> getRule() {
        return rule;
    }

    public List<String> getSet() {
        return set;
    }

    /**
     * Reward for signing in count days in a row.
     */
    public static class RuleBean {
        /**
         * E.g. count 7 with point 20 is the reward for seven days in a row.
         */
        private int count;
        private int point;

        public int getCount() {
            return count;
        }

        public int getPoint() {
            return point;
        }
    }
}
