/*
 * Custom dislike dialog for banner ads. It flattens the DislikeInfo filter words into one list and
 * shows each as a centered text row in the list view named by getTTDislikeListViewIds. On a tap it
 * dismisses itself and passes the chosen word to the FilterSelectListener. AdManager attaches it
 * with a listener that empties the banner container.
 */
package com.music.editor.diy.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract;
import com.bytedance.sdk.openadsdk.dislike.TTDislikeListView;
import com.music.editor.diy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义 Dislike 对话框，继承{@link TTDislikeDialogAbstract} 抽象父类
 */
public class DislikeDialog extends TTDislikeDialogAbstract {
    
    /**
     * 传递进来的 DislikeInfo，其中包含dislike弹出框的数据
     */
    final DislikeInfo dislikeInfo;
    /**
     * Holds only leaf words, and is never null after construction, since flattenFilterWords
     * returns an empty list for null input.
     */
    final List<FilterWord> filterWords;
    final PersonalizationPrompt personalizationPrompt;
    
    public DislikeDialog(Context context, DislikeInfo dislikeInfo) {
        super(context);
        this.dislikeInfo = dislikeInfo;
        // 将嵌套的 FilterWord 展开为单层列表
        this.filterWords = flattenFilterWords(dislikeInfo.getFilterWords());
        personalizationPrompt = dislikeInfo.getPersonalizationPrompt();
    }
    
    // 将任意嵌套的 FilterWord 集合递归到单层，
    private List<FilterWord> flattenFilterWords(List<FilterWord> srcList) {
        // Works depth-first: a word with second options is replaced by its leaves in order, so [A,
        // B{C, D{E}}] becomes [A, C, E]. A word that has options is never kept itself.
        List<FilterWord> outList = new ArrayList<>();
        if (srcList == null) {
            return outList;
        }
        for (FilterWord word : srcList) {
            if (word.hasSecondOptions()) {
                outList.addAll(flattenFilterWords(word.getOptions()));
            } else {
                outList.add(word);
            }
        }
        return outList;
    }
    
    private void onFilterItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismisses before notifying, so the dialog closes even when no listener is set.
        dismiss();
        if (listener != null) {
            FilterWord word = null;
            // Any failure while reading the item leaves word null, and the listener is still
            // called with null.
            try {
                word = (FilterWord) parent.getAdapter().getItem(position);
            } catch (Throwable ignore) {
            
            }
            listener.onFilterWordSelected(word);
        }
    }
    
    /** load dislike布局 */
    @Override
    public int getLayoutId() {
        // The layout must contain a TTDislikeListView with the id lv_dislike_custom, matching both
        // getTTDislikeListViewIds and onCreate.
        return R.layout.login_dialog_dislike;
    }
    
    /**
     * 需要将原先的Dislike ListView ID 返回给框架 用于填充数据。
     */
    @Override
    public int[] getTTDislikeListViewIds() {
        // 这里的id 请用layoutId 中的 TTDislikeListView的ID
        return new int[]{
                R.id.lv_dislike_custom
        };
    }
    
    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        return null;
    }
    
    public interface FilterSelectListener {
        void onFilterWordSelected(FilterWord word);
    }
    
    private FilterSelectListener listener;
    
    public void setOnFilterSelectedListener(FilterSelectListener listener) {
        this.listener = listener;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取在{@link #getTTDislikeListViewIds}() 里面提供的ID 对应的ListView,接下来设置Adapter
        TTDislikeListView listView = findViewById(R.id.lv_dislike_custom);
        // The rows come from the flattened filterWords, not from the nested list in dislikeInfo.
        listView.setAdapter(new FilterWordAdapter());
        // 设置ListView条目点击事件监听
        listView.setOnItemClickListener((parent, view, position, id)
                -> onFilterItemClick(parent, view, position, id)
        );
    }
    
    // 自定义实现 Dislike ListView 条目的 Adapter
    class FilterWordAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            // An empty list gives zero rows; the constructor always assigns a non-null list.
            return filterWords == null ? 0 : filterWords.size();
        }
        
        @Override
        public Object getItem(int position) {
            return filterWords == null ? null : filterWords.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            // The position also serves as the row id.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            // getItem 取出 filterWords 中的条目
            FilterWord item = (FilterWord) getItem(position);
            
            // A new TextView is built for every row, ignoring convertView, with black centered
            // text and 40 px padding on each side.
            TextView textView = new TextView(getContext());
            textView.setPadding(40, 40, 40, 40);
            textView.setTextColor(Color.BLACK);
            textView.setGravity(Gravity.CENTER);
            textView.setText(item.getName());
            
            return textView;
        }
    }
}
