/*
 * Stand-in for the pbs app's values of the perf-file maintain parameter.
 */
package kd.opmc.pbs.business.domain.param.enums;

public enum PerffileMaintainParamEnum {
    /** files are maintained per performance management organization */
    BY_ORGANIZATION("1");

    private final String value;

    PerffileMaintainParamEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
