/*
 * A plain holder for the title, body, two button labels, two click links and the touch-outside
 * setting of a two-button dialog. Unset strings stay null and the int starts at 0.
 */
package com.plugin.commonlibrary;

public class CloudBean {

    private String dialogTitle;
    private String dialogContent;
    /**
     * GameCloudTest expects an empty string here to hide the cancel button.
     */
    private String dialogCancelStr;
    /**
     * GameCloudTest expects a link here to make the cancel button download and install, as the
     * confirm link does.
     */
    private String dialogCancelClickLink;
    private String dialogConfirmStr;
    /**
     * With null, confirm is expected only to dismiss; a URL is downloaded as the APK to install.
     */
    private String dialogConfirmClickLink;
    /**
     * This is an int, not a flag: GameCloudTest expects 1 to make the dialog non-cancelable and
     * the default 0 to leave it cancelable.
     */
    private int canceledOnTouchOutsideState;

    public String getDialogTitle() {
        return dialogTitle;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    public String getDialogContent() {
        return dialogContent;
    }

    public void setDialogContent(String dialogContent) {
        this.dialogContent = dialogContent;
    }

    public String getDialogCancelStr() {
        return dialogCancelStr;
    }

    public void setDialogCancelStr(String dialogCancelStr) {
        this.dialogCancelStr = dialogCancelStr;
    }

    public String getDialogCancelClickLink() {
        return dialogCancelClickLink;
    }

    public void setDialogCancelClickLink(String dialogCancelClickLink) {
        this.dialogCancelClickLink = dialogCancelClickLink;
    }

    public String getDialogConfirmStr() {
        return dialogConfirmStr;
    }

    public void setDialogConfirmStr(String dialogConfirmStr) {
        this.dialogConfirmStr = dialogConfirmStr;
    }

    public String getDialogConfirmClickLink() {
        return dialogConfirmClickLink;
    }

    public void setDialogConfirmClickLink(String dialogConfirmClickLink) {
        this.dialogConfirmClickLink = dialogConfirmClickLink;
    }

    public int getCanceledOnTouchOutsideState() {
        return canceledOnTouchOutsideState;
    }

    public void setCanceledOnTouchOutsideState(int canceledOnTouchOutsideState) {
        this.canceledOnTouchOutsideState = canceledOnTouchOutsideState;
    }
}
