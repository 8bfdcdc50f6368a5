/*
 * Stand-in for the platform's form view, which the host hands in: only the tip it can show.
 */
package kd.bos.form;

public interface IFormView {
    void showTipNotification(String message);
}
