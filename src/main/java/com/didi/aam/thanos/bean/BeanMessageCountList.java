/*
 * Response of getMessageCountList: a list of counts, each tagged with an integer type.
 */
package com.didi.aam.thanos.bean;

import java.util.List;

public class BeanMessageCountList extends BaseBean {

    public static class MessageCount{
        public int type;
        public int count;

    }

    public List<MessageCount> data;
}
