// Stand-in for the platform's result of one validator.
package kd.bos.entity.validate;

import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {

    private final List<OperateErrorInfo> errors;

    public ValidateResult(List<OperateErrorInfo> errors) {
        this.errors = errors;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return errors;
    }
}
