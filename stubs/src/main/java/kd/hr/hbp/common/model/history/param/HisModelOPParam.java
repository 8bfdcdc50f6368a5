/*
 * Stand-in for the HR platform's history-model operation parameter.
 */
package kd.hr.hbp.common.model.history.param;

public class HisModelOPParam {
    private boolean boChange;
    private boolean reviseSave;

    public boolean isBoChange() {
        return boChange;
    }

    public void setBoChange(boolean boChange) {
        this.boChange = boChange;
    }

    public boolean isReviseSave() {
        return reviseSave;
    }

    public void setReviseSave(boolean reviseSave) {
        this.reviseSave = reviseSave;
    }
}
