// Stand-in for BaseRecyclerViewAdapterHelper's data binding mapper (generated, not in its AAR):
// it maps no layouts.
package com.chad.library;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
