/*
 * Declares build() and reset(), taking no arguments and returning nothing.
 */
package app.layout.builders;

public interface LayoutBuilder {

    void build();
    void reset();
}
