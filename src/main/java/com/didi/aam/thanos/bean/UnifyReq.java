/*
 * Wire protobuf message with one string field, tag 1, carrying a pushed message's JSON text. It is
 * made through Builder, whose msg_body the constructor reads.
 */
package com.didi.aam.thanos.bean;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * The envelope of a pushed message: msg_body is its JSON text.
 */
public final class UnifyReq extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public final String msg_body;

    private UnifyReq(Builder builder) {
        this.msg_body = builder.msg_body;
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<UnifyReq> {
        public String msg_body;

        public Builder msg_body(String msg_body) {
            this.msg_body = msg_body;
            return this;
        }

        @Override
        public UnifyReq build() {
            // msg_body may be left null; build does not check it.
            return new UnifyReq(this);
        }
    }
}
