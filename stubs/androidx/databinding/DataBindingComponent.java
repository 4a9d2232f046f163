// Stand-in for the data-binding runtime (androidx.databinding), which the registries here do not
// serve: the component that generated bindings are built with. It has no members of its own.
package androidx.databinding;

public interface DataBindingComponent {
}
