package com.alnora.gzhgspb.pay.object;

/**
 * 支付宝订单串中 biz_content 的内容（Gson 解析），以及本地补充的订单串、产品名和有效天数
 */
public class Biz_content {
    private String body = "";
    private String total_amount = "";
    private String total_amount_label = "";

    public String orderString = "";
    public String productName = "";
    public int period;

    public String getBody() {
        return body;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    /**
     * 显示用的金额文字，没有时为 ""
     */
    public String getTotal_amount_label() {
        return total_amount_label == null ? "" : total_amount_label;
    }
}
