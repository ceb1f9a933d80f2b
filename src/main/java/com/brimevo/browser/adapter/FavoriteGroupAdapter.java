/*
 * Shows favorite groups as a flat, indented list with one radio selection. setData builds a tree
 * of groups under a synthetic root, then flattens it depth-first so every group's tag holds its
 * depth. The tag chooses both the view type and the layout. Taps and setSelected update the shared
 * checked flags on the models, and a tap also reports the chosen group through
 * OnCheckItemListener.
 */
package com.brimevo.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brimevo.browser.R;
import com.brimevo.browser.model.FavoriteGroupModel;
import com.brimevo.browser.model.FavoriteModel;
import com.brimevo.sync.AccountGeneral;
import com.calvotor.common_lib.listener.OnSingleClickListener;
import com.calvotor.common_lib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteGroupAdapter extends CustomListAdapter
{
    /**
     * Receives the group the user picked by tapping a row or its radio button; setSelected does
     * not call it.
     */
    public interface OnCheckItemListener
    {
        void onCheck(FavoriteGroupModel model);
    }

    /**
     * Flattened groups in display order, each tagged with its depth (0 for top level); the
     * synthetic root is not kept.
     */
    private ArrayList<FavoriteGroupModel> mModels = new ArrayList<>();
    private OnCheckItemListener mListener;
    private static class ViewHolder
    {
        TextView textView;
        RadioButton radioButton;
        FavoriteGroupModel model;
    }

    public void setData(Context context, ArrayList<FavoriteGroupModel> models)
    {
        // The caller's groups are placed under a synthetic root: its id is the account's root
        // parent id when an account is ready, otherwise 0.
        mModels = new ArrayList<FavoriteGroupModel>(models.size() + 1);
        FavoriteGroupModel root = new FavoriteGroupModel();
        root.setTitle(context.getResources().getString(R.string.favorite_sync_root));
        if (AccountGeneral.isAccountExistAndReady(context))
        {
            root.setId(FavoriteModel.getRootParentId(context));
        }
        else
        {
            root.setId(0);
        }

        // Функция формирует дерево объектов FavoriteGroupModel
        class TreeNode {
            FavoriteGroupModel model;
            ArrayList<TreeNode> children;
            // Построить дочерние ноды по рутовой и списку возможных нод
            // создается массив моделей, в которых рут является родительской группой
            // total - список всех групп
            // и каждой новой ноде передается список моделей, исключая моделей-рут
            public TreeNode(FavoriteGroupModel root, ArrayList<FavoriteGroupModel> total) {
                // Each constructor call takes its direct children out of total before recursing,
                // so every group is placed at most once. Groups whose parent chain never reaches
                // the root are left in total and are not shown. Total is the caller's list, so
                // that list loses every group placed in the tree.
                model = root;
                // Собрать список рутовых моделей
                ArrayList<FavoriteGroupModel> models = new ArrayList<>();
                for (FavoriteGroupModel submodel : total)
                    if (submodel.getParent() == root.getId().intValue())
                        models.add(submodel);
                // Удалить рутовые
                for (FavoriteGroupModel rootmodel : models)
                    total.remove(rootmodel);
                // Сортировать модели
                Collections.sort(models, new Comparator<FavoriteGroupModel>() {
                    @Override
                    public int compare(FavoriteGroupModel lhs, FavoriteGroupModel rhs) {
                        return Utils.compareStringIgnoreCase(lhs.getTitle(), rhs.getTitle());
                    }
                });

                // Children are built in the sorted order, so siblings appear alphabetically by
                // title, ignoring case.
                children = new ArrayList<>(models.size());
                for (FavoriteGroupModel submodel : models) {
                    TreeNode nn = new TreeNode(submodel, total);
                    children.add(nn);
                }
            }
            // Вставить текущую в список
            public void insert(int tag) {
                // Pre-order walk: a parent is added before its children, and the tag is the depth.
                // Starting the root at -1 gives top-level groups 0. Example: A under the root and
                // B under A yield [A tag 0, B tag 1].
                mModels.add(model);
                model.setTag(tag);
                for (TreeNode node : children) {
                    node.insert(tag + 1);
                }
            }
        }

        // Создаем рут
        TreeNode tree = new TreeNode(root, models);
        // И добавляем все модели
        tree.insert(-1);
        // Убираем рутовую
        mModels.remove(0);
        notifyDataSetChanged();
    }

    public void setOnCheckItemListener(OnCheckItemListener listener)
    {
        mListener = listener;
    }

    @Override
    public int getCount()
    {
        return mModels.size();
    }

    @Override
    public Object getItem(int i)
    {
        return mModels.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public int getViewTypeCount()
    {
        return 5;
    }

    @Override
    public boolean isEmpty()
    {
        return mModels.isEmpty();
    }

    @Override
    public int getItemViewType(int i)
    {
        // One view type per depth, capped at 4, which matches getViewTypeCount. A group at depth 6
        // gets type 4 and the group4 layout, like depth 4.
        int type = (int)((FavoriteGroupModel)getItem(i)).getTag();
        if (type >= 5)
            type = 4;
        return type;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup)
    {
        ViewHolder holder;
        FavoriteGroupModel model = (FavoriteGroupModel)getItem(i);
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            // The layout follows the depth tag, and the default case covers depth 4 and deeper.
            // Recycled views come only from rows of the same view type, so an inflated layout
            // always matches its depth.
            int type = (int)model.getTag();
            switch (type)
            {
                case 0:
                    convertView = inflater.inflate(R.layout.item_favorite_group0, viewGroup, false);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_favorite_group1, viewGroup, false);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_favorite_group2, viewGroup, false);
                    break;
                case 3:
                    convertView = inflater.inflate(R.layout.item_favorite_group3, viewGroup, false);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.item_favorite_group4, viewGroup, false);
                    break;
            }

            holder = new ViewHolder();
            holder.textView = (TextView)convertView.findViewById(R.id.text_view);

            holder.radioButton = (RadioButton)convertView.findViewById(R.id.radio_button);
            // A tap on the button or the row goes through onItemClick. The checked-change listener
            // acts only while setSelected holds the lock.
            holder.radioButton.setOnCheckedChangeListener(onChecked);
            holder.radioButton.setOnClickListener(onItemClick);

            convertView.setOnClickListener(onItemClick);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.model = model;
        // Both click paths read the ViewHolder from the clicked view's tag: the row stores it
        // once, and the radio button is retagged on every bind.
        holder.radioButton.setTag(holder);
        holder.textView.setText(model.getTitle());
        // setChecked fires onChecked while binding, but the lock is false then, so binding never
        // reports a selection.
        holder.radioButton.setChecked(model.isChecked());

        return convertView;
    }

    private View.OnClickListener onItemClick = new OnSingleClickListener()
    {
        @Override
        public void onSingleClick(View v) {
            setCheckedStates(v);
        }
    };

    /**
     * Set only while setSelected runs. The checked-change listener is ignored outside that window.
     */
    private boolean onCheckedLock = false;

    private CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // Only a change to checked is forwarded; unchecking the previous button is ignored.
            if (onCheckedLock && isChecked)
                setCheckedStates(buttonView);
        }
    };

    private void setCheckedStates(View v)
    {
        ViewHolder holder = (ViewHolder)v.getTag();

        // Exactly the tapped group (by equals) becomes checked and all others are cleared, giving
        // single selection across the whole list.
        for (FavoriteGroupModel s : mModels)
            s.setIsChecked(s.equals(holder.model));

        notifyDataSetChanged();
        if (mListener != null)
            mListener.onCheck(holder.model);
    }

    public void setSelected(int id)
    {
        onCheckedLock = true;
        // Groups are matched by id. If no id matches, nothing stays checked. The listener is not
        // notified here.
        for (FavoriteGroupModel model : mModels)
            model.setIsChecked(model.getId().intValue() == id);
        notifyDataSetChanged();
        onCheckedLock = false;
    }
}
