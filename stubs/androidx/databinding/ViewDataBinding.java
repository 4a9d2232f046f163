// Stand-in for the data-binding runtime (androidx.databinding), which the registries here do not
// serve: the base of every generated binding, holding the root view that it was made for.
package androidx.databinding;

import android.view.View;

public abstract class ViewDataBinding {
    private final View root;

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root) {
        this.root = root;
    }

    public View getRoot() {
        return root;
    }
}
