package com.obmevia.diary.widget.topbar;

/** 顶部自定义bar的点击事件. 若不需要重写某些事件, 可继承这个类的一个实现{@link SimpleTBListener} */
public interface TopBarListener {
    /** 返回按钮的响应函数 */
    void onRetBtnClick();

    /** 取消按钮响应函数 */
    void onCancelBtnClick();

    /** 右侧按钮响应函数 */
    void onRightBtnClick();

    /** 完成按钮响应函数 */
    void onDoneBtnClick();
}
