/* Stand-in for ShareSDK (cn.sharesdk, not served by any registry): the QQ app is not installed. */
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
    public QQClientNotExistException() {
        super("QQ client is not installed");
    }
}
