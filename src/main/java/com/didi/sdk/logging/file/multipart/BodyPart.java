/*
 * Pairs one form field name with its content and precomputes the part headers that MultipartBody
 * writes before the content. The constructor adds, in this order, Content-Disposition,
 * Content-Type and Content-Transfer-Encoding, each taken from the ContentPart.
 */
package com.didi.sdk.logging.file.multipart;

class BodyPart {
    /**
     * 存放数据
     */
    private final ContentPart body;
    /**
     *  Header group
     */
    private final HeaderGroup headers;

    /**
     * 字段名
     */
    private final String name;

    /**
     * 构造方法
     */
    public BodyPart(String name, ContentPart body) {
        // name is assigned first because buildContentDisposition, called below, reads it through
        // getName().
        this.name = name;
        this.body = body;
        headers = new HeaderGroup();
        //添加content-disposition：得到name:filename map
        headers.addHeader("Content-Disposition",buildContentDisposition(body));
        //添加content-type
        headers.addHeader("Content-Type", body.getContentType().toString());
        //添加"Content-Transfer-Encoding"Method: binary or 8bit
        headers.addHeader("Content-Transfer-Encoding", body.getTransferEncoding());
    }

    private String getName() {
        return name;
    }

    public HeaderGroup getHeaders() {
        return headers;
    }

    public ContentPart getBody() {
        return body;
    }

    /**
     * Example: name "file" with a FileBody for trace.log gives form-data; name="file";
     * filename="trace.log", while a StringBody has no file name, so only form-data; name="phone"
     * results.
     */
    private String buildContentDisposition(ContentPart part) {
        StringBuilder sb = new StringBuilder();
        sb.append("form-data; name=\"").append(getName()).append("\"");
        String filename = part.getFileName();
        if(filename != null){
            sb.append("; filename=\"").append(filename).append("\"");
        }
        return sb.toString();
    }
}
