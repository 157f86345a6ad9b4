/*
 * Stores one chat message as its text, sender name and a side flag, none of which can change after
 * construction; MsgAdapter puts TYPE_SENT on the right and any other type value, not only
 * TYPE_RECEIVED, on the left.
 */
package com.garmelix.app.Moudle.until;

// 聊天消息: type 1 = 我发的, 0 = 对方发的
public class Msg {
    public static final int TYPE_RECEIVED = 0;
    public static final int TYPE_SENT = 1;
    private String content;
    private int type;
    private String name;

    public Msg(String content, int type, String name) {
        this.content = content;
        this.type = type;
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
