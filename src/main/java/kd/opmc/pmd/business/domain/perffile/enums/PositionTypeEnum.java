/*
 * Defines three position kinds, each holding a fixed numeric string code that getNumber reads
 * back.
 */
package kd.opmc.pmd.business.domain.perffile.enums;

public enum PositionTypeEnum {

    /** 标准岗位 **/
    STANDARD_POSITION("0"),

    /** 岗位 **/
    POSITION("1"),

    /** 职务 **/
    JOB("2");

    private final String number;

    PositionTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
