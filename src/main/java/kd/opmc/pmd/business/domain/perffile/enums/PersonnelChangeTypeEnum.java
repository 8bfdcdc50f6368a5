/*
 * Maps each personnel change kind to four fixed codes: a change-category id, an action id, a
 * change type and a detail type. The constants are the only instances, and their declaration order
 * decides which one a lookup returns. The two static lookups scan the constants in that order and
 * return the first match, or null when no constant carries the given id. Several constants share a
 * change type, and two share both a category id and a detail type, so neither code identifies a
 * single constant on its own.
 */
package kd.opmc.pmd.business.domain.perffile.enums;

import java.util.Arrays;

public enum  PersonnelChangeTypeEnum {

    /** 入职入司  **/
    ONBRD_HIRE(1010L, 1010L, "1", "10"),

    /** 离职离司  **/
    QUIT_HIRE(1020L, 1020L, "3", "20"),
    /** 入职实习  **/
    ONBRD_PRACTICE(1030L, 1030L, "1", "30"),
    /** 调动调职  **/
    INTRA_TRANS(1050L, 1050L, "2", "40"),
    /** 跨公司调动  **/
    CROSS_TRANS(1060L, 1060L, "2", "50"),
    /** 结束实习  **/
    QUIT_PRACTICE(1180L, 1180L, "3", "60"),
    /** 借调（停职）  **/
    TERM_ASSIGN(1140L, 1140L, "4", "70"),
    /** 变更借调（变更停职）  **/
    CHANGE_ASSIGN(1260L, 1260L, "4", "75"),
    /** 借调（复职）  **/
    ASSIGN(1130L, 1130L, "4", "80"),

    /** 兼职(保留兼职)->兼职(调整兼职)  **/
    PART_TIME(1070L, 1070L, "6", "85"),

    /** 兼职(停止兼职)->兼职(结束兼职)  **/
    TERM_PART_TIME(1100L, 1100L, "6", "90"),


    /** 外派注册  **/
    BEAREG_HIRE(1090L, 1090L, "5", "95"),

    /** 人员异动->变更员工信息  **/
    CHANGE_EMP_INFO(1240L, 1240L, "7", "96"),


    /** 个人异动  **/
    CHANGE_PERSON_INFO(101240L, 101240L, "8", "11"),


    /** 履历经历变更  **/
    CHANGE_WORK_EXPERIENCE(103000L, 103000L, "9", "12"),

    /** 履历经历变更 修正  **/
    REVISE_WORK_EXPERIENCE(103000L, 1929790259239996416L, "9", "12"),

    /** 归属公司变更  **/
    BELONGING_COMPANY_CHANGE(103117L, 103117L, "10", "13"),

    /**  撤销入职  **/
    WITHDRAW_ONBRD(1210L, 1210L, "1", "14"),

    /**  离职还原  **/
    WITHDRAW_QUIT(1110L, 1110L, "3", "15"),

    /** 职级职等调整 **/
    RANK_AND_GRADE_ADJUSTMENT(102030L, 101360L, "11", "16"),

    /** 职业信息变更  **/
    REVISION_OF_OCCUPATIONAL_INFORMATION(1929790108270218240L, 1929790108270218240L, "12", "17");


    /** 异动单的变动类型 **/
    private final Long chgCategoryId;

    /** 入离转调 **/
    private final Long action;

    /**
     * Change-category id of the change document. For every constant except
     * RANK_AND_GRADE_ADJUSTMENT and REVISE_WORK_EXPERIENCE it is equal to the action id.
     */
    public Long getChgCategoryId() {
        return chgCategoryId;
    }

    /** 变动类型 **/
    private final String changeType;

    /** 变动明细类型 **/
    private final String detailType;

    public String getChangeType() {
        return changeType;
    }

    public String getDetailType() {
        return detailType;
    }

    /**
     * Every constant passes all four values, and none of them is null, so the unboxing in the
     * lookups never meets null.
     */
    PersonnelChangeTypeEnum(Long chgCategoryId, Long action, String changeType, String detailType) {
        this.chgCategoryId = chgCategoryId;
        this.action = action;
        this.changeType = changeType;
        this.detailType = detailType;
    }

    /**
     * Action id. It differs from the category id only on RANK_AND_GRADE_ADJUSTMENT and
     * REVISE_WORK_EXPERIENCE, so getAction is the lookup that can tell those constants apart.
     */
    public Long getAction() {
        return action;
    }

    /**
     * Static lookup by category id, not the instance getter of the same name, which returns the
     * change-type string. The stored Long is compared through longValue, so values of any size
     * match by value. Because CHANGE_WORK_EXPERIENCE is declared before REVISE_WORK_EXPERIENCE and
     * both use 103000, passing 103000 always returns CHANGE_WORK_EXPERIENCE.
     */
    public static PersonnelChangeTypeEnum getChangeType(long chgCategoryId) {
        return Arrays.stream(values())
                .filter(typeEnum -> typeEnum.getChgCategoryId().longValue() == chgCategoryId)
                .findFirst()
                .orElse(null);
    }

    /**
     * Matches on the action id in declaration order. Passing 1929790259239996416 is the only way
     * to obtain REVISE_WORK_EXPERIENCE, and passing 101360 returns RANK_AND_GRADE_ADJUSTMENT even
     * though that constant's category id is 102030.
     */
    public static PersonnelChangeTypeEnum getAction(long actionId) {
        return Arrays.stream(values())
                .filter(typeEnum -> typeEnum.getAction().longValue() == actionId)
                .findFirst()
                .orElse(null);
    }
}
