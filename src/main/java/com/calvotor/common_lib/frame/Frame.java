package com.calvotor.common_lib.frame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 *
 * Базовый класс для фреймов.
 * <br>
 * Имеет аналогичный цикл жизни как и {@link PagerAdapter }.<br>
 * Вызов <code>onSaveInstanceState()</code> будет вызван до <code>onDestroy()</code> при
 * уничтожении Frame'а или по иным причинам.
 * 
 *
 */
public abstract class Frame {
    /** Ссылка на корневой элемент */
    protected View mRoot;
    /** Контейнер для размещения корневого элемента */
    protected ViewGroup mContainer;

    /**
     * Inflates with attachToRoot false and then adds the view, so mRoot is the inflated view
     * itself and not the container. This base version ignores savedInstanceState.
     */
    public void instantiate(ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        mRoot = inflater.inflate(getLayout(), container, false);
        container.addView(mRoot);
        this.mContainer = container;
    }

    /**
     * Вызов происходит при удалении контейнера/уничтожении фрейма.
     */
    public void onDestroy() {
        // mContainer is null if instantiate never ran, so there is nothing to remove.
        if (mContainer != null) {
            mContainer.removeView(mRoot);
        }
    }

    /**
     * Сохранение информации о состоянии фрейма
     * 
     * @param savedInstanceState
     *            Bundle
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Возвращает ссылку на корневой элемент
     * 
     * @return root view
     */
    public View getView() {
        return mRoot;
    }

    /**
     * Получение контекста
     * 
     * @return context
     */
    public Context getContext() {
        // getContext, getString, getSharedPreferences and findViewById all need instantiate to
        // have run. mRoot is null before that.
        return mRoot.getContext();
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public SharedPreferences getSharedPreferences(String name, int mode) {
        return getContext().getSharedPreferences(name, mode);
    }

    /**
     * Поиск View во фрейме
     * 
     * @param id
     *            идентификатор
     * @return View
     */
    public View findViewById(int id) {
        return mRoot.findViewById(id);
    }

    /**
     * Возвращает идентификатор лэйаута для фрейма
     * 
     * @return id layout'а
     */
    protected abstract int getLayout();

}
