// Stand-in for the platform's operation result: the count of objects that passed and the errors.
package kd.bos.entity.operate.result;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

    private final int billCount;

    private final List<OperateErrorInfo> errors;

    public OperationResult(int billCount, List<OperateErrorInfo> errors) {
        this.billCount = billCount;
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public int getBillCount() {
        return billCount;
    }

    public String getMessage() {
        return errors.stream().map(OperateErrorInfo::getMessage).collect(Collectors.joining("; "));
    }

    public ValidateResultCollection getValidateResult() {
        return new ValidateResultCollection(Collections.singletonList(new ValidateResult(errors)));
    }

    @Override
    public String toString() {
        return "OperationResult{billCount=" + billCount + ", message=" + getMessage() + "}";
    }
}
