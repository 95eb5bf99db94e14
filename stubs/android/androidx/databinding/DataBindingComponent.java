// Stand-in for the data-binding runtime (not served here): the component type binding classes are handed.
package androidx.databinding;

public interface DataBindingComponent {
}
