// Stand-in for the platform's validator results of one operation.
package kd.bos.entity.validate;

import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors;

    public ValidateResultCollection(List<ValidateResult> validateErrors) {
        this.validateErrors = validateErrors;
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
