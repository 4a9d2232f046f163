package androidx.databinding;

/**
 * The app's merged mapper, which DataBindingUtil reads: it registers the app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Registers the app module's mapper, so DataBindingUtil can find the bindings of that module's
     * layouts.
     */
    DataBinderMapperImpl() {
        addMapper(new com.zebra.jamesswinton.boxsizedemo.DataBinderMapperImpl());
    }
}
