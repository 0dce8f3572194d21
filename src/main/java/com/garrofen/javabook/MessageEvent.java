/*
 * Wraps an int event code together with a generic data slot; toString renders both fields as one
 * string.
 */
package com.garrofen.javabook;

public class MessageEvent<T> {

    //事件消息类型
    private int code;
    //数据内容
    private T data;

    public MessageEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "EventMessage{" +
                "code=" + code +
                ", data=" + data +
                '}';
    }
}
