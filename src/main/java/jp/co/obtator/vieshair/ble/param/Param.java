/*
 * A base send parameter whose makeParam throws UnsupportedOperationException unless a subclass
 * overrides it.
 */
package jp.co.obtator.vieshair.ble.param;

/**
 * Paramは送信パラメータの基底クラスです
 * サブクラスでmakeParamを実装します
 */
public class Param {

    /**
     * 送信パラメータのバイトデータを作成
     *
     * @return パラメータバイトデータ
     */
    public byte[] makeParam() {
        throw new UnsupportedOperationException("Must override this method");
    }
}
