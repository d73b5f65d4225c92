/*
 * Base for content parts that carry a fixed content type and an optional file name, leaving
 * writeTo and getTransferEncoding to subclasses. A null fileName makes BodyPart omit the filename
 * attribute.
 */
package com.didi.sdk.logging.file.multipart;

abstract class ContentBody implements Charsets,ContentPart{
    /**
     * body 对应的filename
     */
    private final String fileName;

    /**
     *  Content-Type
     */
    private final ContentType contentType;

    public ContentBody(ContentType contentType, String fileName) {
        this.contentType = contentType;
        this.fileName = fileName;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }
}
