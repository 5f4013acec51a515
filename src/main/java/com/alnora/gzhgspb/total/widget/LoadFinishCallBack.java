package com.alnora.gzhgspb.total.widget;

/**
 *
 * 加载完毕回调类
 * <p/>
 * <p/>
 */
public interface LoadFinishCallBack {
    /**
     * 回报完毕操作
     *
     * @param loadFinishObject 返回对象
     */
    public void loadFinish(Object loadFinishObject);
}
