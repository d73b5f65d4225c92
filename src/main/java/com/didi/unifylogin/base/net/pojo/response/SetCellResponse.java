/*
 * Response of setting a new cell, with the server's prompt page data.
 */
package com.didi.unifylogin.base.net.pojo.response;

import com.didi.unifylogin.base.net.pojo.entity.PromptPageData;

public class SetCellResponse extends BaseResponse {
    public PromptPageData prompt;
}
