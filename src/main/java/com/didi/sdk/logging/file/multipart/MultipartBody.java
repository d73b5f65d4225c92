/*
 * Serializes a list of BodyParts into a multipart/form-data byte stream. Each part is opened by
 * "--" plus the boundary, then its headers, a blank line and its content, and the stream ends with
 * the boundary followed by "--". The charset only affects how the boundary itself is encoded;
 * header lines and delimiters are written as US-ASCII.
 */
package com.didi.sdk.logging.file.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

public class MultipartBody  {

    /**
     * 随机生成boundary
     */
    private static final char[] ALPHABET = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    // 参数
    private  final List<BodyPart> parts;
    // 编码
    private  final Charset charset;
    // 用于分隔不同的post字段
    private  final String boundary;

    /**
     * 产生Boundary值
     */
    public static String generateBoundary(){
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        // nextInt(11) returns 0..10, so boundaries are 30 to 40 characters drawn from the
        // 64-symbol ALPHABET.
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buffer.append(ALPHABET[rand.nextInt(ALPHABET.length)]);
        }
        return buffer.toString();
    }
    /**
     * 对字符进行相应编码
     */
    private byte[] encode(final Charset charset, final String string){
        // The encoder's backing array can be larger than the encoded text, so only the remaining
        // bytes are copied out, not the whole array.
        ByteBuffer b = charset.encode(CharBuffer.wrap(string));
        byte[] bytes = new byte[b.remaining()];
        System.arraycopy(b.array(), 0, bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * 写二进制数据
     */
    private void writeBytes(final byte[] b, final OutputStream out) throws IOException {
        out.write(b, 0, b.length);
    }

    /**
     *写字符串，在这按照ASCII编码查询
     */
    private void writeString(final String s, final OutputStream out) throws IOException {
        out.write(encode(Charsets.US_ASCII, s));
    }

    /**
     * 通过internal构造方法调用
     */
    public MultipartBody(Charset charset, String boundary, List<BodyPart> parts) {
        super();
        this.boundary = boundary;
        this.charset = charset;
        this.parts = parts;
    }

    /**
     * Example with boundary "abc" and one field api=1: "--abc" CRLF, the three headers each
     * followed by CRLF, an empty CRLF line, "1", CRLF, then "--abc--" CRLF. With no parts only the
     * closing delimiter is written.
     */
    public void writeTo(final OutputStream outstream) throws IOException {
        // Without a charset the boundary falls back to US-ASCII; the generated alphabet is plain
        // ASCII, so either choice gives the same bytes for it.
        final byte[] boundary = encode(charset != null ? charset : Charsets.US_ASCII, this.boundary);
        //按照 formdata 格式写入字节流数据
        for (final BodyPart part : this.parts) {
            writeString("--", outstream);
            writeBytes(boundary, outstream);
            writeString("\r\n", outstream);
            for (final Header header: part.getHeaders()) {
                writeString(header.toString(), outstream);
                writeString("\r\n", outstream);
            }
            writeString("\r\n", outstream);
            part.getBody().writeTo(outstream);
            writeString("\r\n",outstream);
        }
        writeString("--",outstream);
        writeBytes(boundary, outstream);
        writeString("--", outstream);
        writeString("\r\n", outstream);
    }

}
