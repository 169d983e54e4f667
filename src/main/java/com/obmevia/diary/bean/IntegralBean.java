/*
 * Holds the points reply: the point total plus a rule object. The rule object splits earning rules
 * into two lists with the same point and text shape.
 */
package com.obmevia.diary.bean;

import java.util.List;

/**
 * Reply of the points page: the user's points and the earning rules.
 */
public class IntegralBean {
    private String stat;
    /**
     * Defaults to 0 when the reply has no point key.
     */
    private int point;
    private RuleBean rule;

    public String getStat() {
        return stat;
    }

    public int getPoint() {
        return point;
    }

    public RuleBean getRule() {
        return rule;
    }

    /**
     * Earning rules, split into general and high-value tasks.
     */
    public static class RuleBean {
        private List<GeneralBean> general;
        /**
         * high has its own HighBean type, even though it matches GeneralBean field for field. So
         * the two lists cannot be combined into one List without converting one of them.
         */
        private List<HighBean> high;

        public List<GeneralBean> getGeneral() {
            return general;
        }

        public List<HighBean> getHigh() {
            return high;
        }

        /**
         * One general rule.
         */
        public static class GeneralBean {
            private int point;
            private String text;

            public int getPoint() {
                return point;
            }

            public String getText() {
                return text;
            }
        }

        /**
         * One high-value rule.
         */
        public static class HighBean {
            private int point;
            private String text;

            public int getPoint() {
                return point;
            }

            public String getText() {
                return text;
            }
        }
    }
}
