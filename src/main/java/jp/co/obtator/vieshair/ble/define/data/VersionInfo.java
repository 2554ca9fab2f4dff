/*
 * Holds a three-part version and converts it to one integer (major × 100 + minor × 10 + revision)
 * and back, or to a dotted string. isNewerThan compares two versions by that integer.
 */
package jp.co.obtator.vieshair.ble.define.data;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public int mMajor;
    public int mMinor;
    public int mRevision;

    public int getVersionNumber() {
        int version =
            mMajor * 100
                + mMinor * 10
                + mRevision;
        return version;
    }

    public String getVersionString() {
        String version =
            mMajor
                + "."
                + mMinor
                + "."
                + mRevision;
        return version;
    }

    /**
     * This is the inverse of getVersionNumber only for minor and revision 0–9: 123 gives 1, 2, 3.
     * Larger parts overlap, so 1.10.0 encodes as 200, the same as 2.0.0.
     */
    public void setVersionNumber(int version) {
        mMajor = (version / 100);
        mMinor = (version / 10) % 10;
        mRevision = (version / 1) % 10;
    }

    /**
     * 対象のバージョンよりバージョン番号が上かどうかを確認
     *
     * @param dst 比較対象のバージョン情報
     * @return true:対象のバージョンより上位 / false:対象のバージョンより下位（同一含む）
     */
    public boolean isNewerThan(VersionInfo dst) {
        return (this.getVersionNumber() > dst.getVersionNumber());
    }
}
