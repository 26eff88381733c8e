/*
 * A mutable box for one float, which is zero until set.
 */
package app.settings;

public class FloatHolder {

    private float value;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
