/*
 * Calls onFirstUserVisible once, the first time setUserVisibleHint reports the fragment visible to
 * the user; later visibility changes never call it again.
 */
package com.quanotra.skxwy.fragment;

public abstract class BaseLazyFragment extends BaseFragmet {
    private boolean isFirstResume = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            if (isFirstResume) {
                isFirstResume = false;
                onFirstUserVisible();
            }
        }
    }

    /**
     * 第一次fragment可见（进行初始化工作）
     */
    abstract protected void onFirstUserVisible();

}
