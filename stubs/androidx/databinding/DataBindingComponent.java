/*
 * Stand-in for the data-binding runtime's DataBindingComponent, which no registry here serves.
 * The app's bindings pass none, so it declares nothing.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
