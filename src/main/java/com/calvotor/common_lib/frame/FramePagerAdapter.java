/*
 * Lets a ViewPager page through Frame objects instead of fragments, keeping a saved-state Bundle
 * for each page position. instantiateItem creates and inflates a frame with its saved bundle.
 * destroyItem saves the frame's state into that bundle before destroying it. saveState and
 * restoreState write and read all the bundles, so pages keep their state when the adapter is
 * recreated.
 */
package com.calvotor.common_lib.frame;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * 
 * 
 * Базовый класс для PagerAdapter'а для фреймов
 * 
 *
 */
public abstract class FramePagerAdapter extends PagerAdapter {
    /**
     * Ссылки на активные фреймы
     */
    protected SparseArray<Frame> mFrames;
    /**
     * Saved state by position, kept after the page's frame is destroyed.
     */
    private SparseArray<Bundle> mBundles;

    /**
     * Конструктор
     */
    public FramePagerAdapter() {
        this.mFrames = new SparseArray<Frame>();
        this.mBundles = new SparseArray<Bundle>();
    }

    /**
     * Создать фрейм для определенной вкладки.
     * 
     * @param container
     *            Контейнер
     * @param position
     *            Позиция вкладки
     * @return созданный фрейм.
     */
    protected abstract Frame createFrame(ViewGroup container, int position);

    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();

        int size = 0;

        // пересохраняем бандлы всех активных фреймов
        for (int i = 0; i < mFrames.size(); ++i) {
            // Each active frame gets a fresh bundle, replacing any older one for that position.
            final int key = mFrames.keyAt(i);
            Bundle bundle = new Bundle();
            mFrames.get(key).onSaveInstanceState(bundle);
            mBundles.put(key, bundle);
        }

        // бандлы фреймов для сохранения
        size = mBundles.size();
        if (size > 0) {

            // Each bundle is stored under "bundle_" plus its position, and the positions are
            // listed under "keys": pages 0 and 2 give keys [0, 2] with bundle_0 and bundle_2.
            ArrayList<Integer> keys = new ArrayList<Integer>(size);
            for (int i = 0; i < size; ++i) {
                int key = mBundles.keyAt(i);
                keys.add(key);
                state.putBundle("bundle_" + key, mBundles.get(key));
            }
            state.putIntegerArrayList("keys", keys);

        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

        // Previous bundles are dropped even when the given state holds none.
        mBundles = new SparseArray<Bundle>();

        if (state instanceof Bundle) {

            Bundle bundle = (Bundle) state;

            if (bundle.containsKey("keys")) {

                ArrayList<Integer> keys = bundle.getIntegerArrayList("keys");
                for (Integer key : keys) {
                    mBundles.put(key, bundle.getBundle("bundle_" + key));
                }
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Frame frame = createFrame(container, position);
        mFrames.put(position, frame);
        // The bundle is null for a page with no saved state.
        frame.instantiate(container, mBundles.get(position));
        return frame;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Bundle bundle = mBundles.get(position);
        if (bundle == null) {
            bundle = new Bundle();
            mBundles.put(position, bundle);
        }

        Frame frame = ((Frame) object);
        // State is saved before onDestroy removes the view, the order Frame documents.
        frame.onSaveInstanceState(bundle);
        frame.onDestroy();
        mFrames.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page view matches the frame whose root view it is.
        return ((Frame) object).getView() == view;
    }

}
