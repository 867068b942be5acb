package androidx.databinding;

/**
 * The app's mapper that DataBindingUtil looks up by this name (the data-binding compiler writes it
 * in a Gradle build): the app's bound layouts (app.resources.AppDataBinderMapper) and their
 * dependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new app.resources.AppDataBinderMapper());
    }
}
