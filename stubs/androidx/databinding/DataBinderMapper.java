// Stand-in for androidx data binding's DataBinderMapper (databinding-runtime is not served): a
// mapper and the mappers it chains. No layout here is data-bound.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Unlike androidx, this stub declares no abstract getDataBinder or getLayoutId lookups.
 */
public abstract class DataBinderMapper {

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
