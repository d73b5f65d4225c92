/*
 * Collects form fields and file parts in insertion order, along with an optional charset and
 * boundary, and turns them into a MultipartBody. Text fields become StringBody parts typed
 * text/plain with ISO-8859-1, and files become FileBody parts typed from their extension. The
 * builder's charset does not re-encode field values; MultipartBody uses it only for the boundary
 * bytes.
 */
package com.didi.sdk.logging.file.multipart;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class MultipartBuilder  {
    /**
     * 各部分参数
     */
    private final List<BodyPart> parts = new ArrayList<>();

    /**
     * 编码
     */
    private Charset charset;

    /**
     * 比如multipart/form-data后面boundary
     */
    private String boundary;

    /**
     * 默认构造函数
     */
    public MultipartBuilder() {
        super();
    }

    /**
     * 获取编码属性
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * 设置编码属性
     */
    public MultipartBuilder setCharset(final Charset charset) {
        this.charset = charset;
        return this;
    }

    /**
     * 获取boundary属性
     */
    public String getBoundary() {
        return boundary;
    }

    /**
     * 设置boundary
     */
    public MultipartBuilder setBoundary(String boundary) {
        this.boundary = boundary;
        return this;
    }

    /**
     * 添加part
     */
    private MultipartBuilder addPart(final BodyPart part) {
        this.parts.add(part);
        return this;
    }

    /**
     * 添加数据
     * @param name 键
     * @param contentPart 值
     */
    private MultipartBuilder addBody(final String name,final ContentPart contentPart) {
        return this.addPart(new BodyPart(name,contentPart));
    }

    /**
     * 添加文件part
     */
    public MultipartBuilder addFilePart(final String name,final File file) {
        return this.addBody(name, new FileBody(file, ContentType.fromFile(file)));
    }

    /**
     * 添加字符串，从addFormField的方法调用
     */
    private MultipartBuilder addTypedField(final String name, final Object text,final ContentType contentType) {
        // String.valueOf renders any object, so a null value is sent as the text "null" and the
        // number 1 as "1".
        return addBody(name, new StringBody(String.valueOf(text), contentType));
    }

    /**
     * 添加无格式要求的字符串
     */
    public MultipartBuilder addFormField(final String name, final Object text) {
        return this.addTypedField(name, text,ContentType.PLAIN_TEXT);
    }

    /**
     * 调用internal构造方法，构造对象，进行编码传输时供外层调用
     */
    public MultipartBody build() {
        // A boundary generated here is not stored back, so getBoundary still returns null
        // afterwards and two builds can differ.
        String boundary;
        if(this.boundary != null){
            boundary = this.boundary;
        }else{
            boundary = MultipartBody.generateBoundary();
        }
        // The builder's own list is handed over, not a copy, so parts added after build() also
        // appear in the body already built.
        return new MultipartBody(charset, boundary, this.parts);
    }
}
