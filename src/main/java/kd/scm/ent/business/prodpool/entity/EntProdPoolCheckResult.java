/*
 * Reports a pool check: a checker sets success false and a message on failure; errorMsg stays null
 * when only success is changed.
 */
package kd.scm.ent.business.prodpool.entity;

/**
 * 商品池校验结果，未设置失败前为成功
 */
public class EntProdPoolCheckResult {

    private boolean success = true;

    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
