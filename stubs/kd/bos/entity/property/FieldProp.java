// Stand-in for the platform's field property: a field name, its must-input flag and its default.
package kd.bos.entity.property;

public class FieldProp {

    private final String name;

    private final boolean mustInput;

    private final Object defValue;

    public FieldProp(String name, boolean mustInput, Object defValue) {
        this.name = name;
        this.mustInput = mustInput;
        this.defValue = defValue;
    }

    public String getName() {
        return name;
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public Object getDefValue() {
        return defValue;
    }
}
