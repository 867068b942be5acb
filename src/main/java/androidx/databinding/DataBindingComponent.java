package androidx.databinding;

/**
 * The binding-adapter component that the data-binding compiler writes for an app in a Gradle
 * build; the app's bindings use no instance binding adapters, so it has no getters.
 */
public interface DataBindingComponent {
}
