package app.layout.builders;

/**
 * Builds one map element (a module grid, a string column, an inverter or a meter) and adds its
 * view to the map container.
 */
public interface ModuleBuilder {

    void build();
}
