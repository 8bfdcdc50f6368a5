/*
 * Stand-in for the pbs app's yes/no codes.
 */
package kd.opmc.pbs.common.enums;

public enum YesNoEnum {
    YES("1"),
    NO("0");

    private final String keyStr;

    YesNoEnum(String keyStr) {
        this.keyStr = keyStr;
    }

    public String getKeyStr() {
        return keyStr;
    }
}
