/*
 * Response of the account-deletion tips request: a list of tip lines, each with a type, a tag and
 * a message, read back through getters.
 */
package com.didi.unifylogin.base.net.pojo.response;

import java.util.List;

public class DeleteAccountResponse extends BaseResponse {
    private List<DeleteContent> contents;

    public List<DeleteContent> getDeleteContents() {
        return contents;
    }

    /** One line of the account-deletion tips: type 1 is shown as an error. */
    public static class DeleteContent {
        private int type;
        private String tag;
        private String msg;

        /**
         * Sets only the message and returns this line, so a line can be built in one expression;
         * on a new line the type stays 0 and the tag null.
         */
        public DeleteContent setText(String text) {
            this.msg = text;
            return this;
        }

        public int getType() {
            return type;
        }

        public String getTag() {
            return tag;
        }

        public String getMsg() {
            return msg;
        }
    }
}
