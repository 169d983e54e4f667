package com.obmevia.diary.widget.topbar;

/** 顶部自定义bar的空实现 */
public abstract class SimpleTBListener implements TopBarListener {
    /** 默认返回按钮的响应函数 */
    @Override
    public void onRetBtnClick() {
    }

    /** 默认取消按钮的响应函数 */
    @Override
    public void onCancelBtnClick() {
    }

    /** 默认右侧按钮响应的函数 */
    @Override
    public void onRightBtnClick() {
    }

    /** 默认完成按钮响应的函数 */
    @Override
    public void onDoneBtnClick() {
    }
}
